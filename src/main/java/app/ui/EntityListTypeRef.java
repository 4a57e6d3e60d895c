/*
 * Jackson type token that keeps the ArrayList<EntityJDO> element type for deserialization.
 */
package app.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

final class EntityListTypeRef extends TypeReference<ArrayList<EntityJDO>> {
    EntityListTypeRef() {
    }
}
