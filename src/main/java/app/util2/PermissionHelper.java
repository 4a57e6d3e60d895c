/*
 * Checks, explains and requests Android runtime permissions for one activity. ensurePermission
 * returns at once when a permission is granted; otherwise it shows a full-screen explanation
 * dialog whose button listener receives the permission and request code. showSettingsDialog covers
 * the case where the system would show no rationale. allPermissionsGranted, anyRationaleNeeded and
 * requestPermissions work on arrays of permissions. Messages name the app from the app_name string
 * resource.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

import java.util.ArrayList;
import java.util.List;

public final class PermissionHelper {
    Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the dialog only when shouldShowRequestPermissionRationale is false for the permission;
     * when a rationale is due it does nothing. The message follows the permission's group, and the
     * positive button hands this helper to AppSettingsListener.
     */
    public final void showSettingsDialog(String permission) {
        String message;
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission)) {
            switch (permission) {
                case Manifest.permission.CAMERA:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.READ_MEDIA_IMAGES:
                    message = "To " + "read or write Data to your device , allow " +
                            activity.getResources().getString(R.string.app_name) +
                            " access to your device external storage"
                            + ". Tap " + "Settings >" + " Permission" + " , and" + " turn Storage" + " on";
                    // The storage text is set first for all three permissions and replaced only
                    // for CAMERA.
                    switch (permission) {
                        case Manifest.permission.CAMERA:
                            message = "To " + "capture photos and videos," + " allow "
                                    + activity.getResources().getString(R.string.app_name) +
                                    " access to your camera" + ". Tap " + "Settings >" + " Permission" +
                                    " , and" + " turn camera" + " on";
                            break;
                    }
                    break;
                // READ_PHONE_STATE falls through and shares the call message.
                case Manifest.permission.READ_PHONE_STATE:

                case Manifest.permission.CALL_PHONE:
                    message = "To " + "make & receive calls allow " + activity.getResources().getString(R.string.app_name) +
                            " access to your phone" + ". Tap " + "Settings >" + " Permission" + " , and" + " turn phone" + " on";
                    break;
                case Manifest.permission.POST_NOTIFICATIONS:
                    message = "To " + "send & receive notifications allow " + activity.getResources().getString(R.string.app_name) +
                            " access to your phone" + ". Tap " + "Settings >" + " Permission" + " , and" + " turn notification" + " on";
                    break;
                default:
                    message = "Allow " + activity.getResources().getString(R.string.app_name) +
                            " access the permission " + ". Tap " + "Settings >" + " Permission" + " , and" + " turn on";
                    break;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
            dialog.setTitle("Permission needed").setMessage(message).setNegativeButton(R.string.cancel, new NoOpDialogListener()).setPositiveButton("SETTINGS", new AppSettingsListener(this));
            dialog.create().show();
        }
    }
    /**
     * The dialog is full-screen and non-cancelable, so it closes only through its button, whose
     * listener receives the permission, the request code and the dialog itself.
     */
    public final void showPermissionInfoDialog(int requestCode, String permissionInfo, String permission) {
        Dialog dialog = new Dialog(this.activity, R.style.DialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.interaction_lock_screen);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LatoTextView heading = dialog.findViewById(R.id.heading);
        LatoTextView message = dialog.findViewById(R.id.message);
        LatoTextView button = dialog.findViewById(R.id.ok_button);
        // The info text holds the heading and the message, separated by "|"
        heading.setText(permissionInfo.substring(0, Math.max(0, permissionInfo.indexOf("|"))));
        message.setText(permissionInfo.substring(permissionInfo.indexOf("|") + 1));
        button.setText("Okay");
        dialog.findViewById(R.id.ok_button).setOnClickListener(new PermissionRequestListener(this, permission, requestCode, dialog));
        dialog.show();
    }

    /**
     * True only when every permission is granted, and an empty array gives true; once one check
     * fails, && skips the remaining checks.
     */
    public final Boolean allPermissionsGranted(String[] permissionList) {
        Boolean allowed = true;
        for (String s : permissionList) {
            allowed = allowed && ContextCompat.checkSelfPermission(this.activity, s) == PackageManager.PERMISSION_GRANTED;
        }
        return allowed;
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it shows the info dialog
     * and returns false, so the caller must carry on after the dialog's listener acts. A
     * permission outside the switch gets an empty text, giving an empty heading and message.
     */
    public final boolean ensurePermission(int requestCode, String permission) {
        if (ContextCompat.checkSelfPermission(this.activity, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        String message = "";
        switch (permission) {
            case Manifest.permission.CAMERA:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_MEDIA_IMAGES:
                message = "Allow " + activity.getResources().getString(R.string.app_name) +
                        " to access the photo library?|This enables you to update your profile picture and share visual updates via the chats feature";

                // CAMERA shares the photo-library case and then swaps in the camera wording.
                if (permission.equals(Manifest.permission.CAMERA))
                    message = "Allow " + activity.getResources().getString(R.string.app_name) +
                            " " + " to access the camera?|This enables you to update your profile picture and share visual updates via the chats feature";
                break;
            case Manifest.permission.READ_PHONE_STATE:

            case Manifest.permission.CALL_PHONE:
                message = "Please grant permission for " + activity.getResources().getString(R.string.app_name) +
                        " to manage incoming and outgoing calls.|Your phone system’s status must be visible to dial, receive and route callers.";
                break;
            case Manifest.permission.POST_NOTIFICATIONS:
                message = "Please grant permission for " + activity.getResources().getString(R.string.app_name) +
                        " to manage notifications.|This enables you to send and receive notifications.";
                break;
        }

        showPermissionInfoDialog(requestCode, message, permission);
        return false;
    }

    /**
     * Requests only the permissions not yet granted, always with request code 10001, which the
     * activity's permission result callback receives.
     */
    public final void requestPermissions(String[] permissions) {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            Boolean alreadyGiven = ContextCompat.checkSelfPermission(this.activity, permission)
                    == PackageManager.PERMISSION_GRANTED;
            if (!alreadyGiven) permissionsToRequest.add(permission);
        }

        String[] requestList = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
        // The array is empty when every permission is already granted; it is passed on as is.
        ActivityCompat.requestPermissions(this.activity, requestList, 10001);
    }

    /**
     * True when the system would show a rationale for at least one permission; an empty array
     * gives false, and || skips checks after the first true.
     */
    public final boolean anyRationaleNeeded(String[] list) {
        boolean flag = false;
        for (String s : list) {
            flag = flag || ActivityCompat.shouldShowRequestPermissionRationale(this.activity, s);
        }
        return flag;
    }
}
