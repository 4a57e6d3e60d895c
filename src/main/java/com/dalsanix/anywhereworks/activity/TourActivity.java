/*
 * Runs a five-page app tour in a swipeable pager with a row of indicator dots, then routes the
 * user onward. onCreate builds the pages and one dot per page, and the page-change listener keeps
 * currentPage, the dots and the two buttons in step with the shown page. The static onNextClicked
 * and onSkipClicked advance the pager or end the tour through finishTour. finishTour either just
 * closes when opened from settings, or records that the tour was shown and picks the next screen
 * from the sync flag and the stored country code.
 */
package com.dalsanix.anywhereworks.activity;

import app.adapter.TabPagerAdapter;
import app.ui.AppPromoFragment;
import app.util2.AnalyticsTracker;
import app.util2.PreferenceStore;
import app.util2.ChatUtils;
import app.listeners.ContextMenuClickListener;
import app.listeners.FragmentActivityClickListener;
import app.cache.WebSocketManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.CustomViewPager;
import com.dalsanix.anywhereworks.service.InitialSyncService;
import com.dalsanix.voiceclientsdk.BusinessLineManager;

import java.util.ArrayList;

public class TourActivity extends AppCompatActivity {

    private CustomViewPager viewPager;
    private TextView nextButton, skipButton;
    private SharedPreferences preferences;

    /**
     * Read from the "fromSettings" extra in onCreate; when true, ending the tour only closes this
     * screen and skips all routing.
     */
    private boolean fromSettings = false;

    /**
     * Pager order; its size gives the last index checked by the next logic and the page listener,
     * and the dot count.
     */
    private ArrayList<AppPromoFragment> pageFragments = new ArrayList<>();

    private String brandPackage;
    /**
     * One dot per page, in page order, so index i of dotViews matches pager position i.
     */
    private ArrayList<View> dotViews = new ArrayList<>();
    /**
     * Mirrors the pager position; assigned only in onPageSelected.
     */
    private int currentPage = 0;
    private AppPromoFragment inboxPage, messagePage, connectPage, togetherPage, getStartedPage;

    /**
     * Advances one page while not on the last one; with five pages, currentPage 3 moves to 4 with
     * a smooth scroll, and at 4 the tour ends.
     */
    public static void onNextClicked(TourActivity tourActivity) {
        AnalyticsTracker.getInstance(tourActivity).trackEvent("App Tour Page", "Next", "");
        if (tourActivity.currentPage != tourActivity.pageFragments.size() - 1){
            tourActivity.viewPager.setCurrentItem(tourActivity.currentPage + 1, true);
        } else {
            tourActivity.finishTour();
        }
    }

    /**
     * Ends the tour before logging the analytics event; the event is still logged because
     * finishing an activity does not stop this method.
     */
    public static void onSkipClicked(TourActivity tourActivity) {
        tourActivity.finishTour();
        AnalyticsTracker.getInstance(tourActivity).trackEvent("App Tour Page", "Skip", "");
    }

    /**
     * Every branch ends this activity through finish or finishAffinity, so the tour does not stay
     * on screen after this call.
     */
    private void finishTour() {

        if (fromSettings) {
            finish();
        } else {

            PreferenceStore preferenceStore = new PreferenceStore(this);
            // commit writes the flag synchronously, so it is stored before the next screen starts;
            // it goes to the app preferences, not to the preferences field read below.
            preferenceStore.getAppPreferences().edit().putBoolean("tour_shown", true).commit();

            //if sync is completed only go to navigation activity
            if (preferences.getBoolean("sync_completed", false)) {
                WebSocketManager.getInstance(this).refreshConnection(true);
                String selectedCountryCode = null;
                // A failure in getCountryCode is only logged and leaves selectedCountryCode null,
                // which leads to NavigationActivity.
                try {
                    selectedCountryCode = BusinessLineManager.getInstance().getCountryCode(TourActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any non-null code here, including an empty string, goes to
                // PhoneNumberVerificationActivity with is_sync_done set.
                if (selectedCountryCode != null) {
                    Intent intent1 = new Intent(TourActivity.this, PhoneNumberVerificationActivity.class);
                    intent1.putExtra("is_sync_done", true);
                    startActivity(intent1);
                    finishAffinity();
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    Intent splashDo = new Intent(TourActivity.this, NavigationActivity.class);
                    startActivity(splashDo);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    finishAffinity();
                }
            } else {
                String countryCode;
                try {
                    countryCode = BusinessLineManager.getInstance().getCountryCode(TourActivity.this);
                    // Without a country code the user goes to SyncActivity; should_start_service
                    // is true only when isServiceRunning finds no running InitialSyncService, so
                    // SyncActivity does not start a second copy.
                    if (countryCode == null || countryCode.isEmpty()) {
                        boolean startSyncService = false;
                        ChatUtils commonClass = new ChatUtils();
                        //if the service is not running then only start the service
                        if (!commonClass.isServiceRunning(TourActivity.this, InitialSyncService.class.getCanonicalName())) {
                            startSyncService = true;
                        }
                        Intent intent1 = new Intent(TourActivity.this, SyncActivity.class);
                        intent1.putExtra("should_start_service", startSyncService);
                        startActivity(intent1);
                        finishAffinity();
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    } else {
                        Intent intent1 = new Intent(TourActivity.this, PhoneNumberVerificationActivity.class);
                        intent1.putExtra("is_sync_need", true);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // redirect from sync activity

                    boolean startSyncService = false;
                    ChatUtils commonClass = new ChatUtils();
                    //if the service is not running then only start the service
                    if (!commonClass.isServiceRunning(TourActivity.this, InitialSyncService.class.getCanonicalName())) {
                        startSyncService = true;
                    }
                    Intent intent1 = new Intent(TourActivity.this, SyncActivity.class);
                    intent1.putExtra("should_start_service", startSyncService);
                    startActivity(intent1);
                    finishAffinity();
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        }
    }

    /**
     * Packs one page's content into the Bundle keys handed to AppPromoFragment as arguments; the
     * fourth page passes 0 as contentImage.
     */
    private static Bundle createPageArguments(int contentImage, int image, String title, String description) {
        Bundle args = new Bundle();
        args.putInt("content_image", contentImage);
        args.putInt("image", image);
        args.putString("title", title);
        args.putString("description", description);
        return args;
    }

    /**
     * Gives the dot at position current a highlight drawable chosen by brandPackage and every
     * other dot the inactive drawable. Only the listed package values pick a highlight; for any
     * other value the switch sets nothing and the current dot keeps its previous background.
     */
    public final void updateDots(int current) {
        for (int i = 0; i < dotViews.size(); i++) {
            if (i == current) {
                switch (brandPackage) {
                    case "com.brandone.mobile":
                        (dotViews.get(i)).setBackgroundResource(R.drawable.circle_current_brand_one);
                        break;
                    case "com.brandtwo.mobile":
                        (dotViews.get(i)).setBackgroundResource(R.drawable.circle_current_brand_two);
                        break;
                    case "com.brandthree":
                        (dotViews.get(i)).setBackgroundResource(R.drawable.circle_current);
                        break;
                    case "com.brandfour":
                        (dotViews.get(i)).setBackgroundResource(R.drawable.circle_current);
                        break;
                    case "com.brandfive.mobile":
                        (dotViews.get(i)).setBackgroundResource(R.drawable.circle_current_local);
                        break;
                    case "com.brandsix.mobile":
                        (dotViews.get(i)).setBackgroundResource(R.drawable.circle_current);
                        break;
                    case "com.brandseven.mobile":
                        (dotViews.get(i)).setBackgroundResource(R.drawable.circle_current_abs);
                        break;
                }
            } else {
                (dotViews.get(i)).setBackgroundResource(R.drawable.circle_inactive);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        nextButton.performClick();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_tour);

        viewPager = findViewById(R.id.pager);
        nextButton = findViewById(R.id.btn_next);
        skipButton = findViewById(R.id.btn_skip);
        LinearLayout dots = findViewById(R.id.dots);

        // Fixed package value passed to every page fragment and used by updateDots to pick the
        // highlight drawable.
        brandPackage = "com.examplebrand.mobile";

        inboxPage = new AppPromoFragment(brandPackage);
        inboxPage.setArguments(createPageArguments(R.drawable.promotion_01, R.drawable.simple_2, "Inbox", "Access all your messages\nin one place, Anywhere."));
        pageFragments.add(inboxPage);

        messagePage = new AppPromoFragment(brandPackage);
        messagePage.setArguments(createPageArguments(R.drawable.promotion_02, R.drawable.simple_3, "Message details", "Easily view, forward or add notes to \nyour messages."));
        pageFragments.add(messagePage);

        connectPage = new AppPromoFragment(brandPackage);
        connectPage.setArguments(createPageArguments(R.drawable.promotion_03, R.drawable.simple_1, "Connect", "Chat one-to-one with your customers\nand team, or collaborate in a group."));
        pageFragments.add(connectPage);

        togetherPage = new AppPromoFragment(brandPackage);
        togetherPage.setArguments(createPageArguments(0, R.drawable.simple_4, "Together we can go Anywhere", "Work and connect with customers\nwherever you are"));
        pageFragments.add(togetherPage);

        getStartedPage = new AppPromoFragment(brandPackage);
        getStartedPage.setArguments(createPageArguments(R.drawable.promotion_04, R.drawable.wearing_helmet, "", ""));
        pageFragments.add(getStartedPage);

        // Builds one 8 by 8 dp dot per page with 4 dp left and right margins, all starting
        // inactive; sizes go through ChatUtils.dpToPx.
        for (int i = 0; i < pageFragments.size(); i++) {
            View dot = new View(this);
            dot.setBackgroundResource(R.drawable.circle_inactive);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(ChatUtils.dpToPx(8), ChatUtils.dpToPx(8));
            dotParams.setMargins(ChatUtils.dpToPx(4), 0, ChatUtils.dpToPx(4), 0);
            dots.addView(dot, dotParams);
            dotViews.add(dot);
        }

        viewPager.setScrollable(true);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), pageFragments);
        viewPager.setAdapter(tabPagerAdapter);

        PreferenceStore preferenceStore = new PreferenceStore(this);
        preferences = preferenceStore.getPreferences();

        // If the intent has no extras, getExtras returns null and the call throws; the catch then
        // leaves fromSettings false, so the tour routes as on first launch.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            int version = info.versionCode;
            fromSettings = getIntent().getExtras().getBoolean("fromSettings", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is not attached yet and ViewPager does not call onPageSelected for the
        // initial page, so the first dot is set here.
        updateDots(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                currentPage = position;
                updateDots(position);
                // On the last page the next button hides and the skip button reads Get started;
                // other pages show next and label skip as Next, e.g. position 4 of 5 gives Get
                // started.
                if (currentPage == pageFragments.size() - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                    skipButton.setText("Get started");
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    skipButton.setText("Next");
                }
            }
        });
        nextButton.setOnClickListener(new FragmentActivityClickListener(this, 14));
        skipButton.setOnClickListener(new ContextMenuClickListener(this, 15));
    }
}
