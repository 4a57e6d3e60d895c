/*
 * Plays one video from the "file_url" extra full screen with ExoPlayer and keeps its place across
 * lifecycle changes. The player is built in initializePlayer and torn down in releasePlayer, at
 * onStart and onStop on API 24 and up and at onResume and onPause below it. releasePlayer copies
 * play-when-ready, item index and position into fields, onSaveInstanceState writes those fields to
 * the Bundle, and onCreate reads them back, so a new player resumes where the old one stopped. The
 * activity is its own Player.Listener, using loading and playing callbacks to drive the loading
 * bar.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.dalsanix.anywhereworks.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.ui.PlayerView;

import app.util2.CallDialogs;
import app.util2.ChatUtils;

import java.util.List;

public class VideoPlayerActivity extends AppCompatActivity implements Player.Listener {

    private ExoPlayer player;
    /**
     * Bundle keys for the three saved playback fields; onCreate and onSaveInstanceState must use
     * the same keys.
     */
    private String playWhenReadyKey = "play_when_ready";
    private String playWindowKey = "play_current_window";
    private String playPositionKey = "play_position";
    public static final int DEFAULT_WINDOW_INDEX = 0;
    private String fileUrl = null;
    /**
     * Defaults for a first start: play as soon as ready, from item 0 at position 0.
     */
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
        // A restored Bundle overrides the defaults; missing keys fall back to the same default
        // values.
        if (savedInstanceState != null) {
            playWhenReady = savedInstanceState.getBoolean(playWhenReadyKey, true);
            currentWindowIndex = savedInstanceState.getInt(playWindowKey, DEFAULT_WINDOW_INDEX);
            playbackPosition = savedInstanceState.getLong(playPositionKey, 0);
        }

        // Without the extra, fileUrl stays null and initializePlayer builds no player.
        if (intent.hasExtra("file_url")) {
            fileUrl = intent.getStringExtra("file_url");
        }
        playerView = findViewById(R.id.video_view);
        closeButton.setOnClickListener(new ClickActionDispatcher(this, 12));
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the field changes here; the new address is played the next time initializePlayer
        // runs.
        if (intent.hasExtra("file_url")) {
            fileUrl = intent.getStringExtra("file_url");
        } else {
            fileUrl = null;
        }
    }

    private void initializePlayer() {
        // Null or empty addresses return early, so player stays null and playerView shows nothing.
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }

        Uri uri = Uri.parse(fileUrl);

        // Media is fetched through a data source factory carrying ChatUtils.getUserAgent as the
        // user agent and read as a single progressive stream.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                this, ChatUtils.getUserAgent());
        MediaSource mediaSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));

        player = new ExoPlayer.Builder(this).build();
        player.setPlayWhenReady(playWhenReady);
        //noinspection ConstantConditions
        player.seekTo(currentWindowIndex, playbackPosition);
        player.prepare(mediaSource);
        playerView.setPlayer(player);
        player.addListener(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // From API 24 the app can be visible in multi-window while paused, so the player lives
        // from onStart to onStop; older versions use onResume and onPause.
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            initializePlayer();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Hides the status and navigation bars in sticky immersive mode each time the screen
        // resumes.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // On API 24 and up a player normally already exists from onStart, so this runs there only
        // when player is null.
        if (Util.SDK_INT < Build.VERSION_CODES.N || player == null) {
            initializePlayer();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    /**
     * Saves state before release so the next initializePlayer or onSaveInstanceState sees the
     * latest values; setting player to null marks that none exists for the null checks.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindowIndex = player.getCurrentMediaItemIndex();
            player.release();
            player = null;
        }
    }

    // Player event callbacks

    @Override
    public final void onRenderedFirstFrame() {

    }

    @Override
    public final void onTimelineChanged(
            Timeline timeline, int reason) {
        // Player.Listener's default does nothing.
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    /**
     * Shows the loading bar only for states 2, 6 and 8. It is hidden again only by onIsPlayingChanged(true),
     * onIsLoadingChanged(false) or onPlayerError.
     */
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == 2 || playbackState == 6 || playbackState == 8) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
        // Do nothing.
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // Only a true value hides the bar; stopping playback leaves it as it is.
        if (isPlaying) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        error.getMessage();
        // The user sees a fixed message instead of the error text, and the bar is hidden so it
        // does not stay up after a failure.
        loadingBar.setVisibility(View.GONE);
        CallDialogs.showToast(this, "Error occurred Please try again");
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {

    }

    @Override
    public final void onPositionDiscontinuity(int reason) {
        // Do nothing.
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int reason) {
        // Do nothing.
    }

    @Override
    public final void onCues(List cues) {

    }

    @Override
    public final void onDeviceVolumeChanged(int value, boolean flag) {
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
        // The transition is set after finishing so the closing screen slides out to the right.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
        // Shows the bar while the player loads data and hides it when loading stops, alongside the
        // state and playing callbacks.
        setLoadingVisible(isLoading);
    }

    @Override
    protected final void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the fields, which hold the values last copied by releasePlayer or restored in
        // onCreate.
        outState.putBoolean(playWhenReadyKey, playWhenReady);
        outState.putInt(playWindowKey, currentWindowIndex);
        outState.putLong(playPositionKey, playbackPosition);
        super.onSaveInstanceState(outState);
    }

}
