/*
 * Jackson type token that lets readValue produce a List of BrandingNotificationJDO.
 */
package app.util2;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.BrandingNotificationJDO;

import java.util.List;

final class BrandingNotificationListType extends TypeReference<List<BrandingNotificationJDO>> {
}
