package managers;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.dalsanix.voiceclientsdk.CallActivity;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;

/**
 * Keeps the call screen's views in step with the call: caller details, dialpad or call details,
 * mute icon. The screen's own setters do the drawing.
 */
public final class CallManager {

    private final CallActivity activity;
    private boolean dialpadVisible = false;

    public CallManager(CallActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the caller's name (the number when there is no name), photo and initials. "#" stands
     * for no initials, and the screen then shows its default icon.
     */
    public void setCaller(CallerJDO caller) {
        if (caller == null) {
            return;
        }
        String firstName = caller.getFirstName() == null ? "" : caller.getFirstName().trim();
        String lastName = caller.getLastName() == null ? "" : caller.getLastName().trim();
        activity.setCallerName((firstName + " " + lastName).trim(), caller.getNumber());
        activity.loadCallerImage(caller.getPhotoId());
        String shortName = "";
        if (!firstName.isEmpty()) {
            shortName += Character.toUpperCase(firstName.charAt(0));
        }
        if (!lastName.isEmpty()) {
            shortName += Character.toUpperCase(lastName.charAt(0));
        }
        activity.setCallerShortName(shortName.isEmpty() ? "#" : shortName);
    }

    /**
     * Asks for RECORD_AUDIO; the screen's onRequestPermissionsResult (request 1212) starts the call
     * once it is granted.
     */
    public void startCall() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1212);
    }

    /**
     * The dialpad and the call details share the screen; one is shown at a time.
     */
    public void toggleDialpad() {
        dialpadVisible = !dialpadVisible;
        activity.setDialpadVisible(dialpadVisible);
        activity.setCallDetailVisible(!dialpadVisible);
    }

    /**
     * Back to the call details with the dialpad closed.
     */
    public void reset() {
        dialpadVisible = false;
        activity.setDialpadVisible(false);
        activity.setCallDetailVisible(true);
    }

    public void setMute(boolean isMicOn) {
        activity.setMicIcon(isMicOn);
    }
}
