package com.adobe.internal.xmp;

import android.app.Dialog;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

import app.media.NetworkUtils;
import app.util2.CallDialogs;

/**
 * The app's own screen helpers that the login, password and profile screens call: the progress
 * dialog of a view, toasts, and avatar image URLs. Not part of any XMP library.
 */
public final class ScreenHelpers {
    /** The progress dialog that each view has open, if any. */
    private static final Map<Object, Dialog> DIALOGS = new WeakHashMap<>();

    private ScreenHelpers() {
    }

    /** Shows the view's progress dialog ("Please wait...") or dismisses it. */
    public static void showProgress(Object view, boolean show, Context context) {
        if (show) {
            showProgressDialog(view, "Please wait...", context);
        } else {
            Dialog dialog = DIALOGS.remove(view);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /** Opens a progress dialog with the given text for the view, closing the one it had. */
    public static Dialog showProgressDialog(Object view, String progressText, Context context) {
        showProgress(view, false, context);
        Dialog dialog = CallDialogs.showMessageDialog(context, progressText);
        DIALOGS.put(view, dialog);
        return dialog;
    }

    public static void showToast(String message, Context context) {
        CallDialogs.showToast(context, message);
    }

    /**
     * The URL of an avatar image with the access token that its size kind needs: AW avatars are
     * AnywhereWorks files (the file access token), any other kind a branding file.
     */
    public static String avatarUrl(Context context, String photoId, Enum<?> size) {
        int appType = size != null && "AW".equals(size.name()) ? 2 : 1;
        return NetworkUtils.buildAuthUrl(context, photoId, appType);
    }
}
