/*
 * Routes a list item click by a type code fixed at construction. Type 0 treats the target as a
 * CollabInfoActivity and opens the profile of the participant at the clicked position. Any other
 * type treats the target as a ShareMessageSheet and toggles that user's selection.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.EntityJDO;

import app.listener.OnItemClickListener;
import app.chat.share.ShareMessageSheet;

public final class ClickDispatcher implements OnItemClickListener {
    public final int type;
    public final Object target;

    /**
     * The target must be of the class its type selects, or the cast in onItemClick fails.
     */
    public ClickDispatcher(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public void onItemClick(int position, View view) {
        int i2 = this.type;
        Object obj = this.target;
        switch (i2) {
            case 0:
                CollabInfoActivity collabInfoActivity = (CollabInfoActivity) obj;
                EntityJDO entityJDO = collabInfoActivity.participants.get(position);
                Intent intent = new Intent(collabInfoActivity, ViewProfileActivity.class);
                Bundle bundle = new Bundle();
                // The profile screen gets the participant and the source screen name inside one
                // bundle stored under bundle_detail.
                bundle.putParcelable("entity_jdo", entityJDO);
                bundle.putString("source_activity", "CollabInfoActivity");
                intent.putExtra("bundle_detail", bundle);
                collabInfoActivity.startActivity(intent);
                collabInfoActivity.overridePendingTransition(R.anim.stay, R.anim.left_out);
                return;
            default:
                ((ShareMessageSheet) obj).toggleUserSelection(position);
                return;
        }
    }
}
