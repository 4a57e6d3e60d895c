/*
 * Shows a compact player for a remote recording: play/pause, ten-second skips, a seek bar and a
 * playback-speed sheet, all around one MediaPlayer. When the play button is tapped without a ready
 * player, togglePlayback either fetches the recording URL in RecordingUrlTask or reuses audioUri.
 * setSongUri then builds a fresh MediaPlayer, attaches the listener objects and schedules
 * preparation, and handlePrepared records the duration, applies any pending seek and starts
 * playback. The flags isPrepared and seekOnPrepare, with seekPosition, carry state between the
 * seek bar, the error path and preparation. startPlayback requests audio focus, starts
 * AudioPlayerService when it is not running and posts the progress runnable; play state, progress
 * and completion go out as local broadcasts.
 */
package com.dalsanix.anywhereworks.customviews;

import app.chat.share.ClickDispatcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import audioplayer.BufferingListener;
import audioplayer.CompletionListener;
import audioplayer.ErrorListener;
import audioplayer.InfoListener;
import audioplayer.LoadingClickListener;
import audioplayer.PreparedListener;
import audioplayer.SeekBarTouchListener;
import audioplayer.SeekCompleteListener;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.service.AudioPlayerService;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;

import app.api.ApiRequests2;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.media.NetworkUtils;
import app.util2.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAudioPlayer extends LinearLayout {

    public static final int DEFAULT_POSITION = 0;
    private AppCompatImageView playButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private MediaPlayer mediaPlayer;
    /**
     * True from handlePrepared until resetPlayerState, resetPlayerOnError or releasePlayer;
     * togglePlayback plays or pauses the existing player only while it is true, and otherwise
     * loads the audio again.
     */
    private boolean isPrepared = false;
    /**
     * Set by resetPlayerOnError so the next handlePrepared seeks back to seekPosition;
     * handlePrepared and handleCompletion clear it.
     */
    private boolean seekOnPrepare = false;
    private Handler handler;
    private Runnable progressUpdater;
    private int duration;
    /**
     * Last seek-bar progress in milliseconds. onProgressChanged stores every change, including
     * those made by progressUpdater and seekTenSeconds, not only user drags.
     */
    private int seekPosition;
    private String audioUri;
    /**
     * Starts true and is cleared only by startPlayback; setPlaybackSpeed reads it to decide
     * whether to pause again after changing speed.
     */
    private Boolean isPaused = true;
    private String interactionTitle, recordingId, callId;
    private Context context;
    /**
     * Set to the construction time, so a setSongUri call within 500 ms of building the view is
     * dropped by the debounce check.
     */
    private long lastSongUriTime;
    private AppCompatImageView rewindButton, forwardButton;
    private ProgressBar loadingProgress;
    private LatoTextView speedLabel, speedOptionNormal, speedOptionOneAndHalf, speedOptionDouble;
    private BottomSheetDialog speedDialog;
    private CallDialogs toastHelper;
    private NetworkUtils networkUtils;
    /**
     * Cleared when the user pauses through togglePlayback, so that regaining focus later does not
     * restart audio the user stopped.
     */
    private boolean resumeOnFocusGain = false;
    /**
     * Both transient and permanent focus loss pause playback; regaining focus resumes it through
     * startPlayback, which requests focus again, only if it was playing when focus was lost.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            try {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    // Read before pausePlayback, which pauses the player and would make isPlaying
                    // report false.
                    resumeOnFocusGain = mediaPlayer != null && mediaPlayer.isPlaying();
                    pausePlayback();
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    resumeOnFocusGain = mediaPlayer != null && mediaPlayer.isPlaying();
                    pausePlayback();
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && resumeOnFocusGain) {
                    // Cleared first so that a later focus gain with nothing to resume does not
                    // start playback.
                    resumeOnFocusGain = false;
                    startPlayback();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public CustomAudioPlayer(Context context) {
        super(context);
        initView(context);
    }

    public CustomAudioPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomAudioPlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        lastSongUriTime = System.currentTimeMillis();
        // Inflated without a parent and attached below with addView, so the layout becomes a child
        // of this LinearLayout.
        View view = inflate(this.context, R.layout.custom_audio_player, null);
        playButton = view.findViewById(R.id.play_button);
        seekBar = view.findViewById(R.id.seek_bar);
        currentTimeText = view.findViewById(R.id.current_time);
        totalTimeText = view.findViewById(R.id.total_time);
        rewindButton = view.findViewById(R.id.rewind_button);
        forwardButton = view.findViewById(R.id.forward_button);
        loadingProgress = view.findViewById(R.id.loading_progress);
        speedLabel = view.findViewById(R.id.speed_label);
        seekBar.setProgress(0);

        toastHelper = new CallDialogs();
        // The speed sheet is built once per view and reused; the three option views are looked up
        // inside it.
        speedDialog = new BottomSheetDialog(this.context);
        speedDialog.setContentView(R.layout.playback_dialog);
        speedDialog.setCanceledOnTouchOutside(true);
        speedOptionNormal = speedDialog.findViewById(R.id.speed_normal);
        speedOptionOneAndHalf = speedDialog.findViewById(R.id.speed_1_5x);
        speedOptionDouble = speedDialog.findViewById(R.id.speed_2x);
        addView(view);

        // MediaPlayer.setPlaybackParams exists only from API 23, so the speed control is hidden on
        // older releases, and each option also checks the version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            speedLabel.setVisibility(GONE);
        }

        playButton.setOnClickListener(new ClickDispatcher(this, 2));

        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // FALSE means not a rewind, so this button skips ahead ten seconds.
                seekTenSeconds(Boolean.FALSE);
            }
        });
        rewindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekTenSeconds(Boolean.TRUE);
            }
        });
        speedLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet opens only for a prepared player, because setPlaybackSpeed reads the
                // player's current playback params.
                if (mediaPlayer != null && isPrepared && speedDialog != null) {
                    speedDialog.show();
                }
            }
        });
        speedOptionNormal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setPlaybackSpeed(CustomAudioPlayer.this, 1.0f, "1x");
                }
            }
        });
        speedOptionOneAndHalf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setPlaybackSpeed(CustomAudioPlayer.this, 1.5f, "1.5x");
                }
            }
        });
        speedOptionDouble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setPlaybackSpeed(CustomAudioPlayer.this, 2.0f, "2x");
                }
            }
        });
        loadingProgress.setOnClickListener(new LoadingClickListener());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekPosition = progress;
                currentTimeText.setVisibility(View.VISIBLE);
                // Milliseconds become m:ss; for example 75500 gives 75 seconds, shown as 1:15.
                currentTimeText.setText((progress / 1000 / 60) + ":" + String.format("%02d", (progress / 1000) % 60));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Progress ticks stop while the thumb is dragged, so the updater does not move it
                // under the finger.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent only to a prepared player; a seek waiting for preparation is
                // applied from seekPosition when preparation finishes.
                if (mediaPlayer != null && isPrepared) {
                    mediaPlayer.seekTo(seekPosition);
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Removing first keeps just one self-rescheduling progress chain alive after
                    // the restart.
                    handler.removeCallbacks(progressUpdater);
                    startProgressUpdates(CustomAudioPlayer.this);
                }
            }
        });
        seekBar.setOnTouchListener(new SeekBarTouchListener(this));
    }

    /**
     * Returns the controls and flags to the unprepared state without touching the MediaPlayer;
     * afterwards isIdle reports true.
     */
    private void resetPlayerState() {
        playButton.setImageResource(R.drawable.play_gradient_icon);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        currentTimeText.setText("");
        isPrepared = false;
        seekOnPrepare = false;
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
    }

    private void broadcastPlayState(boolean isPlaying) {
        Intent intent = new Intent();
        intent.setAction(isPlaying ? "audio_playing" : "audio_paused");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void attachPlayerListeners() {
        if (mediaPlayer != null) {
            // Called from setSongUri on a new player before its data source is set and before
            // preparation; every listener gets this view so it can call the static handlers here.
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            mediaPlayer.setOnErrorListener(new ErrorListener(this));
            mediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this));
            mediaPlayer.setOnInfoListener(new InfoListener(this));
            mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
        }
    }

    /**
     * After the player is reset to idle, isPrepared is false, so the next tap in togglePlayback
     * reloads audioUri through setSongUri. setSongUri leaves seekOnPrepare set, so handlePrepared
     * then seeks back to seekPosition.
     */
    public static void resetPlayerOnError(CustomAudioPlayer customAudioPlayer, MediaPlayer mediaPlayer) {
        mediaPlayer.reset();
        customAudioPlayer.seekOnPrepare = true;
        customAudioPlayer.isPrepared = false;
        customAudioPlayer.playButton.setImageResource(R.drawable.play_gradient_icon);
    }

    public static void handlePrepared(CustomAudioPlayer customAudioPlayer) {
        // Duration is in milliseconds, for example 125000, which is shown as 2:05 and also used as
        // the seek bar maximum.
        customAudioPlayer.duration = customAudioPlayer.mediaPlayer.getDuration();
        customAudioPlayer.seekBar.setMax(customAudioPlayer.duration);
        customAudioPlayer.totalTimeText.setText((customAudioPlayer.duration / 1000 / 60) + ":" + String.format("%02d", ((customAudioPlayer.duration / 1000) % 60)));
        // The pending seek is applied before isPrepared is set and before playback starts, so
        // resumed audio begins at the saved position.
        if (customAudioPlayer.seekOnPrepare) {
            customAudioPlayer.mediaPlayer.seekTo(customAudioPlayer.seekPosition);
            customAudioPlayer.seekOnPrepare = false;
        }
        customAudioPlayer.isPrepared = true;
        customAudioPlayer.showLoading(false);
        Intent intent = new Intent();
        intent.setAction("audio_prepared");
        LocalBroadcastManager.getInstance(customAudioPlayer.context).sendBroadcast(intent);
        // Preparation always ends in playback, so preparing acts as the start of play.
        customAudioPlayer.startPlayback();
    }

    public static boolean isIdle(CustomAudioPlayer customAudioPlayer) {
        // True only when the player is neither prepared nor waiting to re-seek after an error.
        return !customAudioPlayer.isPrepared && !customAudioPlayer.seekOnPrepare;
    }

    public static void prepareIfConnected(CustomAudioPlayer customAudioPlayer) {
        // Reads networkUtils, which setSongUri and togglePlayback assign; offline, nothing is
        // prepared and the loading state stays as it was.
        if (customAudioPlayer.networkUtils.isNetworkAvailable(customAudioPlayer.context)) {
            try {
                if (customAudioPlayer.mediaPlayer != null)
                    customAudioPlayer.mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.getMessage();
                customAudioPlayer.resetPlayerState();
                if (customAudioPlayer.mediaPlayer != null)
                    customAudioPlayer.mediaPlayer.reset();
                e.printStackTrace();
            }
        }
    }

    public static void handleCompletion(CustomAudioPlayer customAudioPlayer) {
        try {
            // isPrepared stays true, so the next tap goes straight to startPlayback on the same
            // player; after completion MediaPlayer.start plays from the beginning.
            customAudioPlayer.seekOnPrepare = false;
            customAudioPlayer.isPaused = true;
            customAudioPlayer.seekBar.setProgress(0);
            customAudioPlayer.currentTimeText.setText("0:00");
            customAudioPlayer.playButton.setImageResource(R.drawable.play_gradient_icon);
            LocalBroadcastManager.getInstance(customAudioPlayer.context).sendBroadcast(new Intent("dismiss_notification"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateBuffer(CustomAudioPlayer customAudioPlayer, int percent) {
        // percent runs from 0 to 100; for duration 90500 and 40 percent, 90500 / 100 gives 905 and
        // 905 * 40 gives 36200 ms of secondary progress.
        customAudioPlayer.seekBar.setSecondaryProgress(customAudioPlayer.duration / 100 * percent);
    }

    public static void togglePlayback(CustomAudioPlayer customAudioPlayer) {
        try {
            // Taps are ignored while showLoading has hidden the play button, so the player is not
            // rebuilt while it is loading.
            if (customAudioPlayer.playButton.getVisibility() == View.VISIBLE) {
                if (customAudioPlayer.audioUri != null && customAudioPlayer.isPrepared) {
                    if (customAudioPlayer.mediaPlayer != null && customAudioPlayer.mediaPlayer.isPlaying()) {
                        customAudioPlayer.pausePlayback();
                        // The resume flag is cleared and focus given up so that another app's
                        // playback is not interrupted by this one resuming.
                        customAudioPlayer.resumeOnFocusGain = false;
                        ((AudioManager) customAudioPlayer.context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(customAudioPlayer.audioFocusListener);
                    } else {
                        customAudioPlayer.startPlayback();
                    }
                } else {
                    if (customAudioPlayer.networkUtils == null) {
                        customAudioPlayer.networkUtils = new NetworkUtils();
                    }
                    if (customAudioPlayer.networkUtils.isNetworkAvailable(customAudioPlayer.context)) {
                        // Without a URL, the URL is fetched first, using the ids from
                        // setRecordingInfo; with one, from setVoicemailUri or an earlier fetch,
                        // the player is rebuilt directly.
                        if (customAudioPlayer.audioUri == null) {
                            customAudioPlayer.new RecordingUrlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            customAudioPlayer.showLoading(true);
                            customAudioPlayer.setSongUri(customAudioPlayer.audioUri);
                        }
                    } else {
                        if (customAudioPlayer.toastHelper == null) {
                            customAudioPlayer.toastHelper = new CallDialogs();
                        }
                        // Offline taps only show a toast; no player is created.
                        CallDialogs.showToast(customAudioPlayer.context, "There is no internet connection");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showLoading(boolean isLoading) {
        loadingProgress.setVisibility(isLoading ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // the spinner shows.
        playButton.setVisibility(isLoading ? INVISIBLE : VISIBLE);
    }

    /**
     * recordingId and callId are sent by RecordingUrlTask; interactionTitle goes out with each
     * progress broadcast.
     */
    public final void setRecordingInfo(String recordingId, String callId, String interactionTitle) {
        this.recordingId = recordingId;
        this.callId = callId;
        this.interactionTitle = interactionTitle;
    }

    public final void pausePlayback() {
        // Does nothing unless the player is playing, so repeated calls send no further broadcasts.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            isPaused = true;
            broadcastPlayState(false);
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.play_gradient_icon);
            // Besides audio_paused, a separate action_audio_player broadcast with "pause" is sent
            // for listeners of that action.
            Intent intent = new Intent("action_audio_player");
            intent.putExtra("action_play_or_pause", "pause");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Sent on each progressUpdater tick with the position, duration and interactionTitle.
     */
    static void broadcastProgress(CustomAudioPlayer customAudioPlayer, int currentPosition) {
        Intent progressintent = new Intent("action_progress");
        progressintent.putExtra("current_audio_position", currentPosition);
        progressintent.putExtra("total_duration", customAudioPlayer.duration);
        progressintent.putExtra("interaction_title_name", customAudioPlayer.interactionTitle);
        LocalBroadcastManager.getInstance(customAudioPlayer.context).sendBroadcast(progressintent);
    }

    static void setPlaybackSpeed(CustomAudioPlayer customAudioPlayer, float speed, String label) {
        if (customAudioPlayer.mediaPlayer != null) {
            customAudioPlayer.speedLabel.setText(label);
            // The speed is applied to the current params, so a choice of 1.5f shows the label
            // "1.5x" and plays at one and a half times speed.
            customAudioPlayer.mediaPlayer.setPlaybackParams(customAudioPlayer.mediaPlayer.getPlaybackParams().setSpeed(speed));
            // If the user had paused, pausePlayback runs after the change; it acts only if the
            // player is now playing.
            if (customAudioPlayer.isPaused) {
                customAudioPlayer.pausePlayback();
            }
        }
        // The sheet is dismissed even when there is no player.
        customAudioPlayer.speedDialog.dismiss();
    }

    static void startProgressUpdates(CustomAudioPlayer customAudioPlayer) {
        // handler is null until the first setSongUri, so a drag before any audio loads posts
        // nothing.
        if (customAudioPlayer.handler != null) {
            customAudioPlayer.handler.post(customAudioPlayer.progressUpdater);
        }
    }

    public final void startPlayback() {
        ChatUtils chatUtils = new ChatUtils();
        // The service is started with "play" only when it is not already running; later state
        // changes reach it through local broadcasts.
        boolean isServiceRunning = chatUtils.isServiceRunning(context, AudioPlayerService.class.getCanonicalName());
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested on every call, even when mediaPlayer is null.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (mediaPlayer != null) {
            isPaused = false;
            if (!isServiceRunning) {
                Intent intent = new Intent(context, AudioPlayerService.class);
                intent.putExtra("action_play_or_pause", "play");
                context.startService(intent);
            }
            broadcastPlayState(true);
            mediaPlayer.start();
            playButton.setImageResource(R.drawable.pause_gradient_icon);
            if (handler != null) {
                handler.post(progressUpdater);
            }
        }
    }

    /**
     * Unprepared state and focus are cleared first; the finally block nulls the player and
     * dismisses the notification even if stop throws, for example on a player that never started.
     */
    public final void releasePlayer() {
        resetPlayerState();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        try {
            if (mediaPlayer != null) {
                isPaused = true;
                broadcastPlayState(false);
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaPlayer = null;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("dismiss_notification"));
        }
    }

    public synchronized void setSongUri(String songUri) {
        if (TextUtils.isEmpty(songUri)) {
            CallDialogs.showToast(context, "Song URL can't be empty");
        } else if (System.currentTimeMillis() - lastSongUriTime > 500) {
            lastSongUriTime = System.currentTimeMillis();
            try {
                if (mediaPlayer != null) {
                    // Every accepted call releases the old player and builds a new player, handler
                    // and runnable, so listeners from the old player cannot reach this view.
                    mediaPlayer.release();
                }
                networkUtils = new NetworkUtils();
                mediaPlayer = new MediaPlayer();
                // new Handler() binds to the calling thread's Looper, so this method has to run on
                // a thread with a Looper, such as the main thread that onPostExecute uses.
                handler = new Handler();
                audioUri = songUri;
                attachPlayerListeners();
                mediaPlayer.setDataSource(songUri);
                // The runnable reschedules itself only while the player is playing, so the chain
                // stops on its own after a pause or completion.
                progressUpdater = new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            int currentPosition = mediaPlayer.getCurrentPosition();
                            if (duration != currentPosition) {
                                seekBar.setProgress(currentPosition);
                            }
                            handler.postDelayed(this, 1000); // Update every second
                            broadcastProgress(CustomAudioPlayer.this, currentPosition);
                        }
                    }
                };
                // Preparation is not started here; a runnable given this view is posted to run
                // 1000 ms later.
                new Handler().postDelayed(new androidx.room.AudioPrepareRunnable(this, 3), 1000);
            } catch (IOException e) {
                e.getMessage();
                // If setDataSource fails, the spinner is hidden and the play button shown again so
                // the user can retry.
                showLoading(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the URI and title without building a player; setting audioUri makes togglePlayback
     * skip RecordingUrlTask and call setSongUri with it.
     */
    public synchronized void setVoicemailUri(String convoUri, String interactionTitle) {
        this.audioUri = convoUri;
        this.interactionTitle = interactionTitle;
    }

    /**
     * TRUE rewinds and FALSE skips ahead; at 25000 ms a rewind seeks to 15000, and the seek bar,
     * through onProgressChanged, shows 0:15.
     */
    public final void seekTenSeconds(Boolean isRewind) {
        if (mediaPlayer != null && isRewind) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            int newPosition = currentPosition - 10000; // 10 seconds in milliseconds
            mediaPlayer.seekTo(newPosition);
            seekBar.setProgress(newPosition);
        } else if (mediaPlayer != null && !isRewind) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            int newPosition = currentPosition + 10000; // 10 seconds in milliseconds
            mediaPlayer.seekTo(newPosition);
            seekBar.setProgress(newPosition);
        }
    }

    /**
     * Credentials are read from preferences when the task is built on the calling thread,
     * defaulting to empty strings; the task runs on THREAD_POOL_EXECUTOR, so it is not queued
     * behind other AsyncTasks.
     */
    private final class RecordingUrlTask extends AsyncTask<Void, Void, String> {
        SharedPreferences prefs = new PreferenceStore(context).getPreferences();
        String accessToken = prefs.getString("fullAuth_accessToken", "");
        String accountId = prefs.getString("account_id", "");

        RecordingUrlTask() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                HttpHelper httpHelper = new ApiRequests2().fetchCallRecording(accessToken, accountId, recordingId, callId);
                // The URL is returned only for HTTP 200 or 201 with status true and a data field;
                // every other outcome, including JSON or IO errors, returns null.
                if (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201) {
                    JSONObject jsonObject = new JSONObject(httpHelper.getResponseData());
                    if (jsonObject.getBoolean("status") && jsonObject.has("data")) {
                        return jsonObject.getString("data");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String recordingUrl) {
            super.onPostExecute(recordingUrl);
            Log.d("CustomAudioPlayer", "onPostExecute getCallRecordingUrl: " + recordingUrl);
            if (recordingUrl != null) {
                Log.d("CustomAudioPlayer", "onPostExecute getCallRecordingUrl: " + recordingUrl);
                setSongUri(recordingUrl);
            } else {
                showLoading(false);
                CallDialogs.showToast(context, "Something went wrong");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(true);
        }
    }
}
