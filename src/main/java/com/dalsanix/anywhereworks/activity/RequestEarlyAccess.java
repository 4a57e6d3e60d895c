package com.dalsanix.anywhereworks.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.FrameLayout;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import app.listeners.ContextMenuClickListener;
import app.ui.EarlyAccessFragment;
import com.dalsanix.anywhereworks.R;

/**
 * The early-access request for SMS chat, shown when a customer chat is opened without the SMS
 * service (ChatActivity's extra need_early_access). It holds EarlyAccessFragment, which sends the
 * request; back is ContextMenuClickListener 14.
 */
public class RequestEarlyAccess extends AppCompatActivity {

    /** Request code ChatActivity starts this screen with. */
    public static int defaultCode = 4004;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView back = new ImageView(this);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        back.setContentDescription(getString(R.string.screens_b_back));
        back.setOnClickListener(new ContextMenuClickListener(this, 14));
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.early_access_container);
        root.addView(back, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.early_access_container, new EarlyAccessFragment()).commit();
        }
    }
}
