/*
 * Captures the generic type ArrayList of RTMRecentJDO so Jackson can deserialize a list into it.
 */
package com.dalsanix.anywhereworks.fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.RTMRecentJDO;

import java.util.ArrayList;

final class RtmRecentListTypeReference extends TypeReference<ArrayList<RTMRecentJDO>> {
}
