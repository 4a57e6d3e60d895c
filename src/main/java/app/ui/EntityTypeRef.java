/*
 * Jackson type token for reading JSON into a single EntityJDO.
 */
package app.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

final class EntityTypeRef extends TypeReference<EntityJDO> {
    EntityTypeRef() {
    }
}
