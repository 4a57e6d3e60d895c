/*
 * Captures the EntityJDO type as a Jackson TypeReference for deserialization.
 */
package com.dalsanix.anywhereworks.fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

final class EntityTypeReference extends TypeReference<EntityJDO> {
}
