/*
 * Captures the generic type HashMap of String to EntityJDO so Jackson can deserialize into it.
 */
package com.dalsanix.anywhereworks.fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

final class EntityMapTypeReference extends TypeReference<HashMap<String, EntityJDO>> {
}
