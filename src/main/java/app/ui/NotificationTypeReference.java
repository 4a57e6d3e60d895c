/*
 * Jackson type token for reading JSON into a single NotificationJDO.
 */
package app.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.NotificationJDO;

final class NotificationTypeReference extends TypeReference<NotificationJDO> {
}
