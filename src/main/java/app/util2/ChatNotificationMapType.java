/*
 * Captures the full generic type HashMap<String, ArrayList<ChatNotificationJDO>> by subclassing
 * TypeCapture.
 */
package app.util2;

import com.dalsanix.anywhereworks.object.ChatNotificationJDO;

import java.util.ArrayList;
import java.util.HashMap;

import typeinfo.TypeCapture;

final class ChatNotificationMapType
        extends TypeCapture<HashMap<String, ArrayList<ChatNotificationJDO>>> {
}
