package com.dalsanix.anywhereworks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The bar at the top of the status page: a notification toggle at its end with a badge that
 * shows the number of unread notifications. The page sets it up in this order:
 * {@link #setToggleBackroudImage(int)}, {@link #setWidthAndHeight()}, {@link #initViews()},
 * {@link #initListeners()}; a tap on the toggle goes to the listener given to
 * {@link #setOnOptionClickListener(View.OnClickListener)}.
 */
public class NavigationToolbar extends FrameLayout {

    private static final int TOGGLE_SIZE_DP = 40;
    private static final int BADGE_SIZE_DP = 18;

    private int toggleBackgroundRes;
    private int toggleSize;
    private int badgeSize;
    private ImageView toggleView;
    private TextView unreadCountView;
    private View.OnClickListener optionClickListener;
    private int unreadCount;

    public NavigationToolbar(Context context) {
        super(context);
    }

    public NavigationToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The drawable resource drawn behind the notification toggle. */
    public void setToggleBackroudImage(int drawableRes) {
        toggleBackgroundRes = drawableRes;
        if (toggleView != null) {
            toggleView.setBackgroundResource(drawableRes);
        }
    }

    /** Works out the toggle's and the badge's sizes in pixels for this screen's density. */
    public void setWidthAndHeight() {
        toggleSize = dp(TOGGLE_SIZE_DP);
        badgeSize = dp(BADGE_SIZE_DP);
    }

    /** Adds the toggle and its unread badge to the bar. */
    public void initViews() {
        if (toggleSize == 0) {
            setWidthAndHeight();
        }
        removeAllViews();
        FrameLayout toggleFrame = new FrameLayout(getContext());
        LayoutParams frameParams = new LayoutParams(toggleSize + badgeSize / 2, toggleSize + badgeSize / 2,
                Gravity.END | Gravity.CENTER_VERTICAL);
        frameParams.setMarginEnd(dp(8));
        addView(toggleFrame, frameParams);

        toggleView = new ImageView(getContext());
        toggleView.setContentDescription("Notifications");
        if (toggleBackgroundRes != 0) {
            toggleView.setBackgroundResource(toggleBackgroundRes);
        }
        toggleFrame.addView(toggleView, new LayoutParams(toggleSize, toggleSize, Gravity.START | Gravity.BOTTOM));

        unreadCountView = new TextView(getContext());
        unreadCountView.setGravity(Gravity.CENTER);
        unreadCountView.setTextColor(Color.WHITE);
        unreadCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(Color.RED);
        unreadCountView.setBackground(badge);
        toggleFrame.addView(unreadCountView, new LayoutParams(badgeSize, badgeSize, Gravity.END | Gravity.TOP));
        showUnreadCount();
    }

    /** Sends taps on the toggle to the option click listener. */
    public void initListeners() {
        if (toggleView == null) {
            initViews();
        }
        toggleView.setOnClickListener(view -> {
            if (optionClickListener != null) {
                optionClickListener.onClick(view);
            }
        });
    }

    public void setOnOptionClickListener(View.OnClickListener listener) {
        optionClickListener = listener;
    }

    /** Shows the number of unread notifications on the badge; no badge when there are none. */
    public void setUnreadCount(int count) {
        unreadCount = Math.max(count, 0);
        showUnreadCount();
    }

    private void showUnreadCount() {
        if (unreadCountView == null) {
            return;
        }
        if (unreadCount > 0) {
            unreadCountView.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
            unreadCountView.setVisibility(View.VISIBLE);
        } else {
            unreadCountView.setVisibility(View.GONE);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
