package com.dalsanix.anywhereworks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receives the buttons of the call recording notification that AudioPlayerService shows and
 * passes them on inside the app as a local "audio_player_notification_action" broadcast whose
 * "action" extra is the player command: "pause" or "play" for the play/pause button (its action is
 * "play" while the pause icon shows, that is while the recording plays), "forward", "backward",
 * and "stop" for the close button or a swipe-away, which also closes the notification.
 */
public class AudioPlayerReceiver extends BroadcastReceiver {

    public static final String ACTION_PLAYER_COMMAND = "audio_player_notification_action";
    public static final String EXTRA_COMMAND = "action";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        String command;
        switch (action) {
            case "play":
                command = "pause";
                break;
            case "pause":
                command = "play";
                break;
            case "forward":
            case "backward":
                command = action;
                break;
            case "dismiss":
                command = "stop";
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("dismiss_notification"));
                break;
            default:
                return;
        }
        Intent commandIntent = new Intent(ACTION_PLAYER_COMMAND);
        commandIntent.putExtra(EXTRA_COMMAND, command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(commandIntent);
    }
}
