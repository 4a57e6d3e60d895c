/*
 * A click listener that captures, at construction, everything a confirmation step needs, and on
 * each click hands all of it unchanged to CallDialogs.confirmBusinessCall. It keeps no other
 * state.
 */
package app.util2;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

public final class AdminToggleClickListener implements View.OnClickListener {
    public final SharedPreferences prefs;
    public final Context context;
    public final CheckBox checkBox;
    public final int index;
    public final String key;
    public final Dialog dialog;
    public final CallDialogs settingsHelper;

    public AdminToggleClickListener(final CallDialogs pSettingsHelper, final SharedPreferences pPrefs, final CheckBox pCheckBox,
                                    final Context pContext, final int pIndex, final String pKey, final Dialog pDialog) {

        this.settingsHelper = pSettingsHelper;
        this.prefs = pPrefs;
        this.checkBox = pCheckBox;
        this.context = pContext;
        this.index = pIndex;
        this.key = pKey;
        this.dialog = pDialog;
    }


    @Override
    public final void onClick(final View pV) {
        // The helper instance is passed as the first argument to the static method rather than
        // being the receiver, followed by the stored fields in constructor order.
        CallDialogs.confirmBusinessCall(this.settingsHelper, this.prefs, this.checkBox, this.context
        , this.index, this.key, this.dialog);
    }
}
