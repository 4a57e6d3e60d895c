package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.dalsanix.anywhereworks.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.PlayerView;

import app.util2.CallDialogs;
import app.util2.ChatUtils;

import java.util.List;

/**
 * Full-screen player for the "file_url" extra. playWhenReady, the window index and the position
 * survive recreation through saved state, and player rebuilds through releasePlayer.
 */
public class VideoPlayerActivity extends AppCompatActivity implements com.google.android.exoplayer2.M_2.a_2 {

    private com.google.android.exoplayer2.Q_2 player;
    private String playWhenReadyKey = "play_when_ready";
    private String playWindowKey = "play_current_window";
    private String playPositionKey = "play_position";
    public static final int DEFAULT_WINDOW_INDEX = 0;
    private String fileUrl = null;
    private boolean playWhenReady = true;
    private int currentWindowIndex = DEFAULT_WINDOW_INDEX;
    private long playbackPosition = 0;


    private PlayerView playerView;
    private ProgressBar loadingBar;
    private AppCompatImageView closeButton;

    /**
     * Shows or hides the loading bar.
     *
     * @param loading true to show false otherwise
     */
    public final void setLoadingVisible(boolean loading) {
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        loadingBar = findViewById(R.id.loading_bar);
        closeButton = findViewById(R.id.close_btn);
        Intent intent = getIntent();
        // Saved values win over the defaults: play immediately, window 0, position 0.
        if (savedInstanceState != null) {
            playWhenReady = savedInstanceState.getBoolean(playWhenReadyKey, true);
            currentWindowIndex = savedInstanceState.getInt(playWindowKey, DEFAULT_WINDOW_INDEX);
            playbackPosition = savedInstanceState.getLong(playPositionKey, 0);
        }

        if (intent.hasExtra("file_url")) {
            fileUrl = intent.getStringExtra("file_url");
        }
        playerView = findViewById(R.id.video_view);
        closeButton.setOnClickListener(new ClickActionDispatcher(this, 12));
    }

    /**
     * A new intent without file_url clears fileUrl. The current player is not rebuilt here, so the
     * new URL takes effect the next time initializePlayer runs.
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("file_url")) {
            fileUrl = intent.getStringExtra("file_url");
        } else {
            fileUrl = null;
        }
    }

    private void initializePlayer() {
        // Without a URL no player is created. player stays null, and releasePlayer then does
        // nothing.
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }

        Uri uri = Uri.parse(fileUrl);

        S2.n_2 dataSourceFactory = new S2.n_2(
                this, ChatUtils.getUserAgent());
        E2.A_2 mediaSource =
                new E2.A_2.b_2(dataSourceFactory, new i2.f_2()).a(uri);

        player = com.google.android.exoplayer2.j_2.a(this);
        player.r(playWhenReady);
        //noinspection ConstantConditions
        player.f(currentWindowIndex, playbackPosition);
        player.m0(mediaSource);
        playerView.setPlayer(player);
        player.m(this);
    }

    /**
     * The lifecycle is split on the value compared with 24. At 24 or above the player lives from
     * onStart to onStop. Below 24 it lives from onResume to onPause. Each branch releases what it
     * created.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (T2.D_2.a >= 24) {
            initializePlayer();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // At 24 or above, onStart has normally created the player already. The null check keeps a
        // second one from being built.
        if (T2.D_2.a < 24 || player == null) {
            initializePlayer();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (T2.D_2.a < 24) {
            releasePlayer();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (T2.D_2.a >= 24) {
            releasePlayer();
        }
    }

    /**
     * Saves play state before releasing, so the next initializePlayer resumes at the same point.
     * Nulling player makes repeated calls harmless.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.g();
            playbackPosition = player.getCurrentPosition();
            currentWindowIndex = player.p();
            player.n0();
            player = null;
        }
    }

    // Player event callbacks

    @Override
    public final void w0() {

    }

    @Override
    public final void y(
            com.google.android.exoplayer2.U_2 timeline, int reason) {
        C4.d.c(this, timeline, reason);
    }

    @Override
    public final void N(
            E2.I_2 trackGroups, Q2.i_2 trackSelections) {
        // Do nothing.
    }

    @Override
    public final void L(boolean isLoading) {
        // Do nothing.
    }

    /**
     * Shows the loading bar only for states 2, 6 and 8. It is hidden again only by B0(true),
     * s(false) or p.
     */
    @Override
    public final void l0(int playbackState, boolean playWhenReady) {
        if (playbackState == 2 || playbackState == 6 || playbackState == 8) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void c() {
        // Do nothing.
    }

    @Override
    public final void B(int repeatMode) {
        // Do nothing.
    }

    @Override
    public final void e() {
        // Do nothing.
    }

    @Override
    public final void I() {
        // Do nothing.
    }

    @Override
    public final void B0(boolean isPlaying) {
        if (isPlaying) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the loading bar and shows a toast. The player is kept until the lifecycle releases it.
     */
    @Override
    public final void p(ExoPlaybackException error) {
        error.getMessage();
        loadingBar.setVisibility(View.GONE);
        CallDialogs.showToast(this, "Error occurred Please try again");
    }

    @Override
    public final void r(c2.p_2 videoSize) {

    }

    @Override
    public final void j(int reason) {
        // Do nothing.
    }

    @Override
    public final void i(int reason) {
        // Do nothing.
    }

    @Override
    public final void m(List cues) {

    }

    @Override
    public final void w(int value, boolean flag) {
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public final void s(boolean isLoading) {
        setLoadingVisible(isLoading);
    }

    @Override
    public final void R(com.google.android.exoplayer2.M_2.b_2 events) {

    }

    /**
     * Writes under the same keys that onCreate reads back.
     */
    @Override
    protected final void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(playWhenReadyKey, playWhenReady);
        outState.putInt(playWindowKey, currentWindowIndex);
        outState.putLong(playPositionKey, playbackPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void d0(com.google.android.exoplayer2.C_2 timeline, int reason) {
    }

    @Override
    public final void b0(int reason) {
    }

}
