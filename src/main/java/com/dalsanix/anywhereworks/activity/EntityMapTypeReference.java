/*
 * Jackson type token that keeps the generic HashMap<String, EntityJDO> type, so JSON deserializes
 * into a map of entities.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

final class EntityMapTypeReference extends TypeReference<HashMap<String, EntityJDO>> {
}
