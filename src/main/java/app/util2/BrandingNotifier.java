/*
 * Posts one grouped inbox-style notification listing every branding notification stored so far.
 * Each call reads the JSON list kept in app-private preferences, appends the new item, sorts the
 * list, rebuilds and reposts the notification under a fixed id, then writes the longer list back.
 * The constructor fetches the NotificationManager and, on Android O and later, registers the
 * channel that the builder names.
 */
package app.util2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.object.BrandingNotificationJDO;
import com.dalsanix.anywhereworks.receiver.CWANotificationClearReceiver;

import java.util.Collections;
import java.util.List;

public final class BrandingNotifier {
    private Context context;
    private NotificationManager notificationManager;
    /**
     * The channel id is the package name, so every instance posts to the same channel.
     */
    private String channelId;

    public BrandingNotifier(Context pContext) {
        channelId = pContext.getPackageName();
        context = pContext;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Messages Notification";
            // The platform allows creating a channel whose id already exists without adding a
            // second one, so building several notifiers does not multiply channels.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setLightColor(Color.CYAN);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public final void showNotification(final BrandingNotificationJDO pNotification) {
        pNotification.toString();

        try {
            // From Android M (API 23) the mutability flag is added; FLAG_UPDATE_CURRENT keeps one
            // PendingIntent per request code and replaces its extras with the newest ones.
            int flag = (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) ?
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                    PendingIntent.FLAG_UPDATE_CURRENT;

            //Retrieve old notifications
            SharedPreferences chatPrefs =
                    this.context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            // The "[]" default makes the first call parse an empty list, so the notification then
            // shows only the new item.
            String notificationList = chatPrefs.getString("branding_notifications_json", "[]");
            ObjectMapper mapper = new ObjectMapper();
            List<BrandingNotificationJDO> notifications = mapper.readValue(notificationList,
                    new BrandingNotificationListType());
            notifications.add(pNotification);
            // Sorting requires BrandingNotificationJDO to be Comparable, and the inbox lines
            // follow that order rather than arrival order.
            Collections.sort(notifications);

            Intent vmIntent = new Intent(this.context, NavigationActivity.class);
            vmIntent.putExtra("interactionID", pNotification.getInteractionID());
            // The count includes the new item: two stored entries plus this one gives 3.
            vmIntent.putExtra("size", notifications.size());
            vmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0,
                    vmIntent, flag);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(this.context.getString(R.string.app_display_name))
                    .setContentText(pNotification.getNotificationText())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_withcwa_small);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int color = ContextCompat.getColor(context, R.color.white_all);
                builder.setColor(color);
            }

            //Set delete intent
            Intent deleteIntent = new Intent(context, CWANotificationClearReceiver.class);
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, flag);
            builder.setDeleteIntent(deletePendingIntent);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (int i = 0 ; i < notifications.size() ; i++) {
                BrandingNotificationJDO item = notifications.get(i);
                inboxStyle.addLine(item.getNotificationText());
            }
            builder.setStyle(inboxStyle);
            // The fixed id 1 makes each call replace the previous notification instead of adding
            // another.
            notificationManager.notify(1, builder.build());

            //Save notification to prefs
            String notificationJson = mapper.writeValueAsString(notifications);

            SharedPreferences.Editor prefsEditor = context.
                    getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            prefsEditor.putString("branding_notifications_json", notificationJson);
            // commit writes synchronously, so the list is stored before the method returns.
            prefsEditor.commit();
        } catch (Exception ex) {
            // Failures such as malformed stored JSON are reported and swallowed; the caller gets
            // no signal.
            SentryReporting.Companion.logException(ex);
            ex.printStackTrace();
        }
    }
}
