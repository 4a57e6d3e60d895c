/*
 * Jackson type token for a HashMap of String keys to EntityJDO values.
 */
package app.util2;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

final class EntityMapType extends TypeReference<HashMap<String, EntityJDO>> {
}
