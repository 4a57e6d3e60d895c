/*
 * Jackson type token describing ArrayList<RTMRecentJDO> for typed deserialization.
 */
package app.util2;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.RTMRecentJDO;

import java.util.ArrayList;

final class RecentListType extends TypeReference<ArrayList<RTMRecentJDO>> {
}
