/*
 * Click handler for the chat screen, where kind picks the action. Kind 0 opens a registration link
 * through a VIEW intent, and any other kind opens the reminders dialog on the activity.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import app.api.constant.BrandResolver;

public final class ChatClickListener implements View.OnClickListener {
    public final int kind;
    public final ChatActivity activity;

    public ChatClickListener(ChatActivity activity, int n) {
        this.kind = n;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Case 0 falls out of the switch into the link code below; every other kind returns right
        // after showing the dialog.
        switch (this.kind) {
            default: {
                ChatActivity.showRemindersDialog(this.activity);
                return;
            }
            case 0: 
        }
        ChatActivity activity = this.activity;
        SharedPreferences sharedPreferences = activity.prefs;
        // A stored register_link wins; otherwise the link is looked up in
        // BrandResolver.registerLinks, keyed by the stored brand_id.
        String registerLink = sharedPreferences.getString("register_link", BrandResolver.registerLinks.get(sharedPreferences.getString("brand_id", "")));
        // A null or empty link does nothing, so no intent with a blank URI is started.
        if (registerLink != null && !registerLink.isEmpty()) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(registerLink));
            activity.startActivity(intent);
        }
    }
}
