/*
 * Jackson type token that makes readValue return a HashMap of String to EntityJDO.
 */
package app.util2;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

 final class EntityMapType2 extends TypeReference<HashMap<String, EntityJDO>> {
}
