/*
 * Runs the screen for one voice call. It reads the call direction, caller, access token and resume
 * flag from the launch intent. It then either binds to the running CallService to resume a call or
 * starts a new one, and passes mute, speaker, Bluetooth, dialpad and hang-up taps to that service.
 * For an outgoing call, a background task posts a dial request to the backend, and a
 * local-broadcast receiver waits first for the call invite and then for an "answered" status
 * before starting the service timer. onDestroy releases the receivers, service binding,
 * AudioSwitch, headset proxy and wake lock taken along the way.
 */
package com.dalsanix.voiceclientsdk;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.voiceclientsdk.jdos.CallDirection;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;
import com.dalsanix.voiceclientsdk.jdos.Interaction;
import com.dalsanix.voiceclientsdk.receivers.BleBroadcastReceiver;
import com.dalsanix.voiceclientsdk.receivers.CallBroadcastReceiver;
import com.dalsanix.voiceclientsdk.worker.AnswerCallWorker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.twilio.audioswitch.AudioDevice;
import com.twilio.audioswitch.AudioSwitch;
import com.twilio.voice.CallInvite;
import com.twilio.voice.Voice;

import app.util.MiscUtils;
import resources.AudioDevicesListener;
import com.dalsanix.anywhereworks.R;
import app.resource.DrawableIds;
import app.resource.ViewIds;
import http.HttpConnection;
import http.HttpRequest;
import app.media.NetworkUtils;
import config.AppInfo;
import com.dalsanix.voiceclientsdk.events.CallEvents;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import phone.PhoneNumberHelper;
import lookup.InteractionLookup;
import managers.CallManager;
import listeners.CallAudioListener;
import listeners.CallStateListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallService.CallActivityRef so the bound service can call back into this screen (it
 * is stored as callActivityRef once bound), and also implements the audio and call-state listener
 * interfaces whose resetCallState and setSpeakerOffIcon overrides appear below.
 */
public class CallActivity extends BaseActivity implements
    CallService.CallActivityRef, CallAudioListener, CallStateListener {

  /**
   * Static, so it is shared by every instance and visible to other classes: set true when a
   * DialCallTask is constructed and set false here only when that dial request fails.
   */
  public static boolean isDialing;
  /**
   * Set true in onCreate; cleared on hang-up, denied call permission, an invalid number, a failed
   * dial and in onDestroy.
   */
  static boolean isInCall;
  /**
   * Set true after the dial API reports success and set false when the outbound invite broadcast
   * arrives or the user hangs up.
   */
  static boolean isWaitingForCall;
  /**
   * Holds this same activity; the inner tasks use it for error reporting and for
   * Voice.handleMessage.
   */
  CallActivity activityContext;
  ImageView userImage;
  TextView timerTv;
  LinearLayout dialpadContainer;
  TextView dialpadTimerTv;
  private ImageView bluetoothIv;
  private ImageView backgroundImage;
  private TextView userNameTv;
  private TextView shortNameTv;
  private AppCompatImageView micIv;
  private AppCompatImageView speakerIv;
  private AudioSwitch audioSwitch;
  private AppCompatImageView disconnectIv;
  private AppCompatImageView dialpadIv;
  /**
   * Stays null until CallServiceConnection connects, and the hang-up handler sets it back to null.
   * The speaker and mic handlers return early and the dialpad skips sending digits while it is
   * null.
   */
  private CallService.CallServiceBinder serviceBinder;
  private LinearLayout callDetailContainer;
  private LinearLayout nameContainer;
  private Intent intent;
  private EditText dialpadText;
  /**
   * Taken from the "call_type" extra; INCOMING and OUTGOING choose separate paths in initiateCall
   * and onServiceConnected, and any other value only gets logged there.
   */
  private CallDirection callType;
  private CallerJDO caller;
  /**
   * Set on hang-up so that a service binding that finishes afterwards disconnects the call instead
   * of wiring this activity into it.
   */
  private boolean isDisconnectRequested = false;
  private CallServiceConnection serviceConnection = null;
  boolean isSpeakerOn = false;
  /**
   * Set when the outbound invite arrives before the service is bound; onServiceConnected then
   * hands over the stored invite.
   */
  private boolean isOutboundPending = false;
  /**
   * Sent as the Bearer token on both the dial and the hang-up requests.
   */
  private String accessToken = "";
  private AppCompatImageView backIv;
  private boolean isOngoingCall;
  private AppConfig tokenStore;
  /**
   * Comes from the launch intent for incoming calls, from the ACTION_OUT_BOUND_CALL_INVITE
   * broadcast for outgoing calls, and from the service when resuming an ongoing call.
   */
  private CallInvite callInvite;
  private CallManager callManager;
  /**
   * Last headset seen by updateAudioSources; it keeps its old value after the headset leaves the
   * device list, which is why that method checks the list with indexOf.
   */
  private AudioDevice bluetoothDevice;

  private AudioDevice speakerDevice;
  private AudioDevice earpieceDevice;
  /**
   * True while the Bluetooth icon shows the connected state; the Bluetooth tap does nothing while
   * it is true, and choosing speaker or earpiece clears it.
   */
  private boolean isAudioConnected = false;
  /**
   * Latest device list reported through updateAudioSources; selectAudioDevice only selects a
   * device found in this list.
   */
  private ArrayList<AudioDevice> audioDevices = new ArrayList<>();
  private CallStatusReceiver statusReceiver;
  private BluetoothHeadset bluetoothHeadset;
  /**
   * Receives the headset profile proxy requested in initAudioRouting. The connect callback stores
   * the proxy and tries to route audio to the headset; the disconnect callback drops the proxy and
   * resets the Bluetooth icon.
   */
  private final BluetoothProfile.ServiceListener bluetoothListener = new BluetoothProfile.ServiceListener() {

    @Override
    public void onServiceDisconnected(int profile) {
      if (profile == BluetoothProfile.HEADSET) {
        bluetoothHeadset = null;
        setAudioDisconnectedState();
        Log.e("CallActivity", "onServiceDisconnected:");
      }

    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
      if (profile == BluetoothProfile.HEADSET) {
        bluetoothHeadset = (BluetoothHeadset) proxy;
        Log.e("CallActivity", "onServiceConnected: " + bluetoothHeadset);
        // Runs as soon as the headset profile is bound, so a paired headset takes the audio
        // without a tap, subject to the BLUETOOTH_CONNECT check in activateBluetoothAudio.
        activateBluetoothAudio(CallActivity.this);
      }
    }
  };
  /**
   * Proximity wake lock: the screen blanks while the sensor is covered, for example against the
   * ear. It is acquired in onCreate and released in onDestroy.
   */
  private PowerManager.WakeLock wakeLock;
  private BluetoothAdapter bluetoothAdapter;
  private BleBroadcastReceiver bleReceiver;
  private CallBroadcastReceiver callBroadcastReceiver;
  private NetworkUtils serviceHelper;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Sets up the window and views, reads the call extras, silences ringing, and then either resumes
   * a call through the service or starts a new one. After that it wires the button handlers,
   * broadcasts STARTED and registers the headset-audio and phone-state receivers.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_call);

    Window window = getWindow();

    //clear translucent status bar
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

    //let the window manage the system bars
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

    //status bar color black
    window.setStatusBarColor(Color.parseColor("#000000"));

    MiscUtils.logInfo("CallActivity", "onCreate ");
    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, so the call screen shows
    // even if the device was asleep.
    wakeLock = powerManager.newWakeLock(
        PowerManager.ACQUIRE_CAUSES_WAKEUP |
            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
        "VoiceCall-WakeLock:TAG"
    );
    // Taken with no timeout, so it is held until onDestroy releases it.
    wakeLock.acquire();

    Window w = getWindow();
    // These flags let the call screen appear over the lock screen, switch the display on and keep
    // it on for the life of the window.
    w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    activityContext = this;
    timerTv = findViewById(ViewIds.timer_tv);
    userImage = findViewById(ViewIds.user_image);
    shortNameTv = findViewById(ViewIds.user_short_name_tv);
    userNameTv = findViewById(ViewIds.user_name_tv);
    micIv = findViewById(ViewIds.mic_tv);
    speakerIv = findViewById(ViewIds.speaker_iv);
    disconnectIv = findViewById(ViewIds.disconnect_iv);
    backIv = findViewById(ViewIds.back_iv);
    dialpadIv = findViewById(ViewIds.dialpad_iv);
    callDetailContainer = findViewById(ViewIds.call_detail_container);
    nameContainer = findViewById(ViewIds.name_containder);
    dialpadContainer = findViewById(ViewIds.dialpad_container);
    dialpadTimerTv = findViewById(ViewIds.timer_tv_dialpad);
    dialpadText = findViewById(ViewIds.dialpad_text);
    backgroundImage = findViewById(ViewIds.UserImageBacgroundIv);
    bluetoothIv = findViewById(ViewIds.bluetooth_iv);
    serviceHelper = new NetworkUtils();

    tokenStore = new AppConfig(this);

    //get intent data
    intent = getIntent();
    // A missing extra gives null here, and a missing "is_ongoing_call" gives false, which sends
    // the flow down the new-call branch.
    callType = (CallDirection) intent.getSerializableExtra("call_type");
    caller = intent.getParcelableExtra("call_jdo");
    accessToken = intent.getStringExtra("user_access_token");
    isOngoingCall = intent.getBooleanExtra("is_ongoing_call", false);

    //stop ringtone
    Uri notification = Settings.System.DEFAULT_RINGTONE_URI;
    Ringtone r = RingtoneManager.getRingtone(activityContext, notification);

    if (r != null && r.isPlaying()) {
      r.stop();
    }

    //stop ringer
    LocalBroadcastManager lc1 = LocalBroadcastManager.getInstance(this);
    // Local broadcast, so only receivers registered in this app process get the stop request.
    Intent i = new Intent("stop_ring");
    lc1.sendBroadcast(i);

    MiscUtils.logInfo("CallActivity", "mCallInvite Value mIsOngoingCall " + isOngoingCall);
    // CallManager receives this activity and is used to set the caller, toggle the dialpad, reset
    // state and set the mute icon.
    callManager = new CallManager(this);
    isInCall = true;

    // A resumed call only needs to bind to the service that already holds it; a new call goes
    // through the permission check first.
    if (isOngoingCall) {
      // CallActivity launched due to existing call in the CallService
      bindCallService();
    } else {
      // CallActivity launched and needs to initiate new call

      // Set caller on the CallManager
      callManager.setCaller(caller);

      // With RECORD_AUDIO already granted, the call starts at once; otherwise
      // CallManager.startCall takes over. A grant reported under request code 1212 comes back into
      // initiateCall.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
          == PackageManager.PERMISSION_GRANTED) {
        initiateCall();
      } else {
        callManager.startCall();
      }
    }


    dialpadIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        callManager.toggleDialpad();
      }
    });

    backIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    disconnectIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // The flag is set first so that a service binding that finishes after this tap disconnects
        // rather than resuming the call.
        isDisconnectRequested = true;
        AnswerCallWorker.clearRinging();
        isInCall = false;
        isWaitingForCall = false;

        if (callType == CallDirection.OUTGOING) {
          // The backend hang-up request is sent only for outgoing calls whose invite has already
          // arrived, because it needs the invite's call SID.
          if (callInvite != null)
            new HangupCallTask().execute();
        }
        // When bound, the service ends the call; when not bound, there is no call to end here, so
        // the task is closed directly.
        if (serviceBinder != null) {
          // disconnect call
          CallService.disconnectCall(serviceBinder.getCallService());
          serviceBinder = null;
        } else {
          finishAndRemoveTask();
        }

        LocalBroadcastManager lc = LocalBroadcastManager.getInstance(CallActivity.this);
        // Tells local listeners that the call ended, whichever of the two branches above was
        // taken.
        Intent i = new Intent("ACTION_CALL_STATE_CHANGED")
            .putExtra("call_state", CallEvents.CallStateType.ENDED);
        lc.sendBroadcast(i);

      }
    });

    speakerIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Speaker toggling needs a bound call, so taps before binding are ignored.
        if (serviceBinder == null)
          return;

        // Each tap flips the state: on routes to the speakerphone, off routes to the earpiece.
        // Both leave the headset, so the Bluetooth icon is reset to disconnected.
        isSpeakerOn = !isSpeakerOn;

        if (isSpeakerOn) {
          speakerIv.setImageResource(DrawableIds.ic_speaker_on);
          selectAudioDevice(speakerDevice);
          setAudioDisconnectedState();



        } else {
          speakerIv.setImageResource(DrawableIds.ic_speaker_off);
          selectAudioDevice(earpieceDevice);
          setAudioDisconnectedState();
        }

      }
    });

    // The tap is ignored while headset audio is already connected; otherwise the speaker state is
    // cleared and audio moves to the last known headset.
    bluetoothIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        //Check is connected or not
        if (isAudioConnected)
          return;
        //Select bluetooth device
        isSpeakerOn = false;
        speakerIv.setImageResource(DrawableIds.ic_speaker_off);
        selectAudioDevice(bluetoothDevice);

      }
    });

    micIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (serviceBinder == null)
          return;

        // toggleMute returns the new muted state; true shows the mic-off icon and false shows
        // mic-on.
        boolean isMicMuted = serviceBinder.toggleMute();
        if (isMicMuted) {
          micIv.setImageResource(DrawableIds.ic_mic_off);
        } else {
          micIv.setImageResource(DrawableIds.ic_mic_on);
        }

      }
    });

    LocalBroadcastManager lc2 = LocalBroadcastManager.getInstance(CallActivity.this);
    // Announces that the call screen has started, before the receivers below are registered.
    Intent stateIntent = new Intent("ACTION_CALL_STATE_CHANGED")
        .putExtra("call_state", CallEvents.CallStateType.STARTED);
    lc2.sendBroadcast(stateIntent);

    // bleReceiver listens for headset audio connect and disconnect, and callBroadcastReceiver
    // listens for system phone-state changes; both are unregistered in onDestroy.
    bleReceiver = new BleBroadcastReceiver(this);
    callBroadcastReceiver = new CallBroadcastReceiver(this);

    // Check SDK version for registering receivers
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // From Android 13 a runtime-registered receiver must declare whether it is exported; these
      // two take system broadcasts, so they are registered as exported.
      registerReceiver(bleReceiver, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED),
          RECEIVER_EXPORTED);
      registerReceiver(callBroadcastReceiver, new IntentFilter("android.intent.action.PHONE_STATE"),
          RECEIVER_EXPORTED);
    } else {
      registerReceiver(bleReceiver, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
      registerReceiver(callBroadcastReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
    }
  }

  /**
   * Releases resources in reverse of setup: it stops routing first, then the headset proxy and
   * receivers, then the local status receiver, the service binding and the wake lock, and finally
   * clears isInCall.
   */
  @Override
  protected void onDestroy() {

    if (audioSwitch != null) {
      audioSwitch.deactivate();
      audioSwitch.stop();
      audioSwitch = null;
    }
    if (bluetoothAdapter != null) {
      // Gives back the headset proxy obtained in initAudioRouting; the adapter is non-null only
      // after initAudioRouting has run on a device that has Bluetooth.
      bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
    }
    if (bleReceiver != null) {
      unregisterReceiver(bleReceiver);
    }
    if (callBroadcastReceiver != null) {
      unregisterReceiver(callBroadcastReceiver);
    }
    super.onDestroy();

    if (statusReceiver != null) {
      LocalBroadcastManager lc1 = LocalBroadcastManager.getInstance(this);
      lc1.unregisterReceiver(statusReceiver);
    }

    if (serviceConnection != null) {
      // Unbinding does not stop a service that was also started with startService, so the call can
      // outlive this screen.
      unbindService(serviceConnection);
    }

    // The check avoids calling release when the lock is not held, which a reference-counted wake
    // lock rejects with an exception.
    if (wakeLock.isHeld()) {
      wakeLock.release();
    }

    isInCall = false;
  }

  /**
   * Choose the appropriate audio routing option.
   */
  public void initAudioRouting() {
    // Sets the timer placeholder on whichever timer is showing, the dialpad one or the main one:
    // "00:00" for incoming and "Ringing..." for outgoing. Any other direction leaves the text
    // unchanged.
    if (dialpadContainer.getVisibility() == View.VISIBLE) {
      if (callType == CallDirection.INCOMING) {
        dialpadTimerTv.setText("00:00");
      } else if (callType == CallDirection.OUTGOING) {
        dialpadTimerTv.setText("Ringing...");
      }
    } else {
      if (callType == CallDirection.INCOMING) {
        timerTv.setText("00:00");
      } else if (callType == CallDirection.OUTGOING) {
        timerTv.setText("Ringing...");
      }
    }
    // Start listening for audio device changes.
    audioSwitch = new AudioSwitch(getApplicationContext(), true);
    audioSwitch.start(new AudioDevicesListener(this));

    // Get BluetoothAdapter, if the device has one, and connect to the headset profile
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (bluetoothAdapter != null) {
      // getProfileProxy answers asynchronously through bluetoothListener, which then tries to
      // route audio to the headset.
      bluetoothAdapter.getProfileProxy(this, bluetoothListener, BluetoothProfile.HEADSET);
    }
  }

  /**
   * Maps the tapped key's view id to its character and appends it to the field. An id that matches
   * no key leaves keydigits as "", so nothing visible is added.
   */
  public void onDialpadNumClicked(View view) {
    String keydigits = "";

    if (view.getId() == ViewIds.num_1) {
      keydigits = "1";
    } else if (view.getId() == ViewIds.num_2) {
      keydigits = "2";
    } else if (view.getId() == ViewIds.num_3) {
      keydigits = "3";
    } else if (view.getId() == ViewIds.num_4) {
      keydigits = "4";
    } else if (view.getId() == ViewIds.num_5) {
      keydigits = "5";
    } else if (view.getId() == ViewIds.num_6) {
      keydigits = "6";
    } else if (view.getId() == ViewIds.num_7) {
      keydigits = "7";
    } else if (view.getId() == ViewIds.num_8) {
      keydigits = "8";
    } else if (view.getId() == ViewIds.num_9) {
      keydigits = "9";
    } else if (view.getId() == ViewIds.num_star) {
      keydigits = "*";
    } else if (view.getId() == ViewIds.num_0) {
      keydigits = "0";
    } else if (view.getId() == ViewIds.num_hash) {
      keydigits = "#";
    }

    dialpadText.setText(dialpadText.getText() + keydigits);
    // The caret goes after the last digit (length() - 1 put it before it, and -1 on an empty field).
    dialpadText.setSelection(dialpadText.getText().length());

    // Digits are always shown, but they go to the call as DTMF tones only when the service is
    // bound and holds an active call.
    if (serviceBinder != null && serviceBinder.getCallService().call != null)
      serviceBinder.getCallService().call.sendDigits(keydigits);
  }

  /**
   * Request code 1212 covers the permissions needed to place the call; 1000 is the
   * BLUETOOTH_CONNECT request made in activateBluetoothAudio.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {

    if (requestCode == 1212) {
      // All results must be granted: for example, [GRANTED, DENIED] ends with granted false, and
      // the screen closes with a toast.
      boolean granted = true;

      for (int gr : grantResults) {

        // Check if request is granted or not
        // Every permission must be granted (a plain assignment let the last result decide).
        granted = granted && gr == PackageManager.PERMISSION_GRANTED;
      }

      if (granted) {
        initiateCall();
      } else {
        isInCall = false;
        Toast.makeText(this, "Can't connect to call without permission", Toast.LENGTH_LONG).show();
        finish();
      }
    }

    // After BLUETOOTH_CONNECT is granted, AudioSwitch is torn down and started again with a new
    // listener, so the device list is read again with the permission in place.
    if (requestCode == 1000) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        if (audioSwitch != null) {
          audioSwitch.deactivate();
          audioSwitch.stop();
          audioSwitch = null;
        }

        audioSwitch = new AudioSwitch(this.getApplicationContext(), true);
        audioSwitch.start(new AudioDevicesListener(this));

      }
    }
  }

  /**
   * Incoming calls are already running, so this only fetches the invite and binds to the service.
   * Outgoing calls check the number, post the dial request and start listening for the outbound
   * invite.
   */
  public void initiateCall() {
    if (callType == CallDirection.INCOMING) {
      // call has already started in the CallWorker, get the callInvite
      MiscUtils.logInfo("CallActivity", "mCallInvite Value " + intent.hasExtra("CallWorker"));
      callInvite = (CallInvite) intent.getParcelableExtra("intent_call_invite_object");
      bindCallService();
    } else {
      // launch new call from the app
      if (caller.getExtContactId() == null) {
        PhoneNumberHelper phoneNumberHelper = PhoneNumberHelper.getInstance();
        boolean isValidNumber;
        try {
          isValidNumber = phoneNumberHelper.isValidNumber(
              phoneNumberHelper.parse(caller.getNumber(), "US"));
        } catch (NumberParseException e) {
          e.printStackTrace();
          isValidNumber = false;
        }
        if (!isValidNumber) {

          isInCall = false;
          Toast.makeText(this, "Invalid Phone Number!", Toast.LENGTH_LONG).show();
          finish();
          return;
        }
      }

      // Make call.
      new DialCallTask(caller.getNumber(), caller.getExtContactId()).execute();

      //broadcastReciver for call status receive
      statusReceiver = new CallStatusReceiver();

      // Phase one of CallStatusReceiver: it waits for the invite that matches this dial, and the
      // receiver is later switched to the status action.
      LocalBroadcastManager lc = LocalBroadcastManager.getInstance(CallActivity.this);
      lc.registerReceiver(statusReceiver,
          new IntentFilter("ACTION_OUT_BOUND_CALL_INVITE"));
    }
  }


  /**
   * A null, blank or "Unknown" name (trimmed, any case) shows the number instead; for example "
   * unknown " shows the number.
   */
  public void setCallerName(String name, String number) {
    if ((name == null) || (name.trim().equals(""))
        || (name.trim().equalsIgnoreCase("Unknown"))) {
      userNameTv.setText(number);
    } else {
      userNameTv.setText(name);
    }
  }

  /**
   * Glide shows the placeholder while loading and the same drawable if loading fails.
   */
  public void loadCallerImage(String image) {
    int placeholder = DrawableIds.place_holder_icon;
    RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder);

    RequestOptions op = new RequestOptions();
    com.bumptech.glide.Glide.with(this).load(image)
        .apply(options)
        .into(userImage);

  }

  /**
   * "#" (after trimming) means there are no initials, so the default caller icon replaces the
   * initials and background; any other value is shown as initials over the background image.
   */
  public void setCallerShortName(String shortName) {
    if (!shortName.trim().equalsIgnoreCase("#")) {
      backgroundImage.setVisibility(View.VISIBLE);
      shortNameTv.setVisibility(View.GONE);
      shortNameTv.setVisibility(View.VISIBLE);
      shortNameTv.setText(shortName);
    } else {
      backgroundImage.setVisibility(View.GONE);
      shortNameTv.setVisibility(View.GONE);
      userImage.setVisibility(View.VISIBLE);
      userImage.setImageDrawable(
          ContextCompat.getDrawable(this, DrawableIds.ic_incom_call_default));
    }
  }

  /**
   * Also switches the dialpad button between its active and inactive icons to match.
   */
  public void setDialpadVisible(boolean visible) {
    dialpadContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    dialpadIv.setImageResource(visible ? DrawableIds.ic_dialpad_active
        : DrawableIds.ic_dialpad_inactive);
  }

  public void setCallDetailVisible(boolean visible) {
    callDetailContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    nameContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

  }

  /**
   * true shows ic_mic_on and false shows ic_mic_off; onServiceConnected passes
   * serviceBinder.isMicOn() here.
   */
  public void setMicIcon(boolean isMicMuted) {
    if (isMicMuted) {
      micIv.setImageResource(DrawableIds.ic_mic_on);
    } else {
      micIv.setImageResource(DrawableIds.ic_mic_off);
    }
  }

  /**
   * Marks headset audio as connected and fills the Bluetooth button, which also makes later
   * Bluetooth taps do nothing.
   */
  public void setAudioConnectedState() {
    // Update UI for connected state
    isAudioConnected = true;
    Log.e("CallActivity", "onActionAudioStateConnected: from ACT");
    bluetoothIv.setBackgroundResource(DrawableIds.ic_filled_circle_white);
    bluetoothIv.setColorFilter(ContextCompat.getColor(CallActivity.this, R.color.black),
        PorterDuff.Mode.MULTIPLY);
  }

  /**
   * Clears the connected flag and shows the Bluetooth button as an outline with a white tint.
   */
  public void setAudioDisconnectedState() {
    // Update UI for disconnected state
    isAudioConnected = false;
    bluetoothIv.setBackgroundResource(DrawableIds.ic_circle_outline);
    bluetoothIv.setColorFilter(ContextCompat.getColor(CallActivity.this, R.color.white),
        PorterDuff.Mode.MULTIPLY);
  }

  /**
   * Unmutes the ring stream before ending the call through the service; it needs serviceBinder to
   * be bound.
   */
  public void restoreAudioAndStop() {
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    audioManager.setStreamMute(AudioManager.STREAM_RING, false);
    CallService.disconnectCall(serviceBinder.getCallService());
  }

  public void muteAudio() {
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    audioManager.setStreamMute(AudioManager.STREAM_RING, true);
  }

  public void unmuteAudio() {
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    audioManager.setStreamMute(AudioManager.STREAM_RING, false);
  }

  /**
   * Service callback that runs only while bound: it clears the speaker flag, resets CallManager
   * and syncs the mute icon from the service's mic state.
   */
  @Override
  public void resetCallState() {
    if (serviceBinder != null) {
      // reset the isspeaker value
      isSpeakerOn = false;
      callManager.reset();
      // reset the mute icon, if the last call is mute
      callManager.setMute(serviceBinder.isMicOn());
    }

  }

  @Override
  public void setSpeakerOffIcon() {
    // reset the speaker off icon
    speakerIv.setImageResource(DrawableIds.ic_speaker_off);
  }

  /**
   * From Android 12 (SDK above R), BLUETOOTH_CONNECT must be granted at runtime. If it is missing,
   * the request goes out with code 1000 and routing waits for the result.
   */
  static void activateBluetoothAudio(CallActivity activity) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
      if (activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
          == PackageManager.PERMISSION_GRANTED) {
        activity.selectAudioDevice(activity.bluetoothDevice);
      } else {
        activity.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1000);
      }
    } else {
      activity.selectAudioDevice(activity.bluetoothDevice);
    }
  }

  /**
   * Replaces the stored device list and remembers the last device of each type. Example:
   * [Earpiece, Speakerphone] after a headset leaves keeps the old bluetoothDevice, indexOf gives
   * -1, and the Bluetooth button is hidden.
   */
  public static void updateAudioSources(CallActivity activity, List<AudioDevice> devices) {
    activity.audioDevices.clear();
    activity.audioDevices.addAll(devices);
    Log.e("CallActivity", "checkAudioSources: " + devices);

    for (AudioDevice audioDevice : devices) {
      if (audioDevice instanceof AudioDevice.BluetoothHeadset) {
        activity.bluetoothIv.setVisibility(View.VISIBLE);
        activity.bluetoothDevice = audioDevice;
      }
      if (audioDevice instanceof AudioDevice.Earpiece) {
        activity.earpieceDevice = audioDevice;
      }
      if (audioDevice instanceof AudioDevice.Speakerphone) {
        activity.speakerDevice = audioDevice;
      }

    }

    if (activity.bluetoothDevice != null) {
      // Check if it's in the updated audioDevices list
      int index = activity.audioDevices.indexOf(activity.bluetoothDevice);
      if (index != -1) {
        activity.bluetoothIv.setVisibility(View.VISIBLE);
      } else {
        activity.bluetoothIv.setVisibility(View.GONE);
      }
    } else {
      activity.bluetoothIv.setVisibility(View.GONE);
    }

  }

  /**
   * Deactivates routing, then selects the element of the current list that is equal to the
   * requested device. If no match is found, nothing is selected and routing stays deactivated.
   */
  private void selectAudioDevice(AudioDevice audioDevice) {
    // Deactivate and select the chosen audio device
    if (audioSwitch != null) {
      audioSwitch.deactivate();

      int index = audioDevices.indexOf(audioDevice);
      if (index != -1) {
        AudioDevice updatedBluetoothDevice = audioDevices.get(index);
        audioSwitch.selectDevice(updatedBluetoothDevice);
        audioSwitch.activate();
      }

    }
  }

  /**
   * The service is started only if it is not already running, so it keeps living after this
   * activity unbinds; it is then bound with BIND_IMPORTANT.
   */
  private void bindCallService() {
    // start and bind to the call service
    Intent serviceIntent = new Intent(this, CallService.class);

    // start the service only if it is not already running
    boolean isServiceRunning = false;
    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo serviceInfo
        : activityManager.getRunningServices(Integer.MAX_VALUE)) {
      if ("com.dalsanix.voiceclientsdk.CallService".equals(serviceInfo.service.getClassName())) {
        isServiceRunning = true;
        break;
      }
    }
    if (!isServiceRunning) {
      startService(serviceIntent);
    }

    serviceConnection = new CallServiceConnection();
    bindService(serviceIntent, serviceConnection, Context.BIND_IMPORTANT);
  }

  /**
   * Decides what to do once bound: disconnect if hang-up came first, hand over a pending outbound
   * invite, adopt the service's caller and invite for a resumed call, or pass in the caller (and,
   * for incoming calls, the invite) for a new call.
   */
  private final class CallServiceConnection implements ServiceConnection {

    public void onServiceConnected(ComponentName name, IBinder service) {
      serviceBinder = (CallService.CallServiceBinder) service;
      if (serviceBinder != null) {
        if (isDisconnectRequested) {
          // Call currently in progress, user wants to disconnect from it
          CallService.disconnectCall(serviceBinder.getCallService());

        } else {
          // Lets the service call back into this activity for state and icon resets.
          serviceBinder.getCallService().callActivityRef = CallActivity.this;
          if (isOutboundPending) {

            // OutBound call pending
            serviceBinder.getCallService().callType = callType;
            serviceBinder.setCallerJdo(caller);
            serviceBinder.setCallInviteAndAccept(callInvite);

          } else {
            if (isOngoingCall) {
              // activity.onCreate has been called to resume an existing call
              caller = serviceBinder.getCallService().callerJdo;
              callManager.setCaller(caller); // Set caller on CallManager to update activity views
              callInvite = serviceBinder.getCallService().callInvite;

              isSpeakerOn = false;
              setSpeakerOffIcon();
              setMicIcon(serviceBinder.isMicOn());

            } else {
              // CallActivity or Service was just created
              if (callType == CallDirection.OUTGOING) {
                serviceBinder.getCallService().callType = callType;
                serviceBinder.setCallerJdo(caller);
              } else if (callType == CallDirection.INCOMING) {
                serviceBinder.getCallService().callType = callType;
                serviceBinder.setCallerJdo(caller);
                serviceBinder.setCallInviteAndAccept(callInvite);
              } else {
                MiscUtils.logInfoTagged("CallActivity", ": CallType issue::: " + callType);
              }
            }
          }
        }
      } else {
        MiscUtils.logInfoTagged("CallActivity", ": Binder is null");
      }
    }

    public void onServiceDisconnected(ComponentName name) {

    }
  }


  /**
   * Posts the dial request on a background thread. On success it binds the service and replays a
   * matching queued push message; on failure it clears the flags and closes the task.
   */
  class DialCallTask extends AsyncTask<Void, Void, Boolean> {
    final CallActivity activity = CallActivity.this;

    String toNumber;
    String contactId;

    /**
     * Kept so onPostExecute can choose the error toast; it stays "" if the request throws before a
     * response is read.
     */
    String responseBody = "";

    public DialCallTask(String toNumber, String contactIdParam) {
      this.toNumber = toNumber;
      this.contactId = contactIdParam;
      isDialing = true;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
      boolean status;
      try {
        JSONObject message = new JSONObject();
        message.put("device", "android");
        // The contact id wins when present: for example, contactId "" with toNumber set sends
        // "to_number", while a non-empty contactId sends only "to_contact_id".
        if (!TextUtils.isEmpty(contactId)) {
          message.put("to_contact_id", contactId);
        } else {
          message.put("to_number", toNumber);
        }
        message.put("fcm_token", tokenStore.getFirebaseToken());

        InteractionLookup interactionLookup = new InteractionLookup(CallActivity.this);

        // Check if there's a current interaction for the toNumber we are trying to call, and use it.
        Interaction priorInteraction = interactionLookup.findInteraction();
        // The prior interaction id is reused only when its number matches toNumber exactly as a
        // string.
        if (priorInteraction != null && toNumber.equals(priorInteraction.getNumber())) {
          message.put("interactionId", priorInteraction.getInteractionId());
        }

        String accessToken = CallActivity.this.accessToken;
        String payload = message.toString();

        HttpRequest req = new HttpRequest();
        req.setUrl(AppInfo.DIAL_URL);
        req.setMethod(2);
        req.setPayload(payload);

        HashMap headers = new HashMap();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + accessToken);
        req.setHeaders(headers);

        // Make the HTTP request
        HttpConnection.execute(req);
        responseBody = req.getResponse();
        // Success needs both HTTP 200 and "success": true in the body; for example, a 200 with
        // {"success":false} gives false. A body that is not JSON throws JSONException, which also
        // gives false.
        status = req.getResponseCode() == HttpURLConnection.HTTP_OK &&
            new JSONObject(req.getResponse()).getBoolean("success");

        if (status) {
          // store the call sid we are trying to connect with
          String dialedCallSid = new JSONObject(req.getResponse()).getString("sid");
          // The dialed SID is stored so that onPostExecute can match a queued push message to this
          // call.
          tokenStore.preferences.saveValue(dialedCallSid, "synclio_dialed_sid");
          CallActivity.isWaitingForCall = true;
          MiscUtils.logInfoTagged("Firebase", "Api Call Done and set IsWaiting for call done");
        }

      } catch (JSONException e) {
        com.google.firebase.AppHelpers.reportError(activityContext, e);
        e.printStackTrace();
        status = false;
      } catch (IOException e) {
        com.google.firebase.AppHelpers.reportError(activityContext, e);
        e.printStackTrace();
        status = false;
      }
      return status;
    }

    @Override
    protected void onPostExecute(Boolean status) {
      super.onPostExecute(status);

      if (status) {
        bindCallService();
        //handle the fcm service in call hopping

        String callData = tokenStore.preferences.getPreferences()
            .getString("notification_queue", "");
        // The queue is a JSON array of JSON-object strings. The first entry whose "twi_call_sid"
        // matches the stored SID (ignoring case) is passed to the Voice SDK, and the whole queue
        // is then reset to "[]".
        if (!callData.equalsIgnoreCase("")) {
          try {
            JSONArray mJsonArray = new JSONArray(callData);
            for (int i = 0; i < mJsonArray.length(); i++) {
              JSONObject thisObj = new JSONObject(mJsonArray.getString(i));
              if (thisObj.has("twi_call_sid")) {

                String dialedCallSid = tokenStore.preferences.getPreferences()
                    .getString("synclio_dialed_sid", "");
                if (dialedCallSid
                    .equalsIgnoreCase(thisObj.getString("twi_call_sid"))) {

                  Map<String, String> map = new ObjectMapper()
                      .readValue(thisObj.toString(),
                          Map.class);
                  // Replays the push payload as a string map so the Voice SDK can build the call
                  // invite for this dial; the listener receives this task.
                  Voice.handleMessage(activityContext, map, new CallInviteListener(this));

                  // Delete call data
                  tokenStore.preferences
                      .saveValue("[]",
                          "notification_queue");
                  break;
                }
              }
            }
          } catch (JSONException e) {
            com.google.firebase.AppHelpers.reportError(activityContext, e);
            e.printStackTrace();
          } catch (JsonParseException e) {
            com.google.firebase.AppHelpers.reportError(activityContext, e);
            e.printStackTrace();
          } catch (JsonMappingException e) {
            com.google.firebase.AppHelpers.reportError(activityContext, e);
            e.printStackTrace();
          } catch (IOException e) {
            com.google.firebase.AppHelpers.reportError(activityContext, e);
            e.printStackTrace();
          }
        }

      } else {
        isDialing = false;
        isInCall = false;

        // A response that mentions "invalid to_number" gets the invalid-number toast; any other
        // failure, including an empty response, gets the generic one.
        if (responseBody != null && responseBody.contains("invalid to_number")) {
          Toast.makeText(CallActivity.this, "Invaild phone number", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(CallActivity.this, "Issue Occurred! Please try again", Toast.LENGTH_LONG)
              .show();
        }
        finishAndRemoveTask();
      }
    }
  }


  /**
   * Tells the backend to end the outgoing call identified by the invite's SID; the response is not
   * read, and errors are only reported.
   */
  private class HangupCallTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      JSONObject message = new JSONObject();

      try {
        message.put("call_sid", callInvite.getCallSid());
        String accessToken = CallActivity.this.accessToken;
        String payload = message.toString();

        HttpRequest req = new HttpRequest();
        req.setUrl(AppInfo.HANGUP_URL);
        req.setMethod(2);
        req.setPayload(payload);

        HashMap headers = new HashMap();
        headers.put("Authorization", "Bearer " + accessToken);
        req.setHeaders(headers);

        HttpConnection.execute(req);
      } catch (JSONException e) {
        com.google.firebase.AppHelpers.reportError(activityContext, e);
        e.printStackTrace();
      } catch (IOException e) {
        com.google.firebase.AppHelpers.reportError(activityContext, e);
        e.printStackTrace();
      }

      return null;
    }
  }

  /**
   * Works in two phases: first it takes the outbound invite and hands it to the service, or saves
   * it until binding completes. It then listens for status updates on that SID and starts the call
   * timer on "answered".
   */
  final class CallStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      switch (intent.getAction()) {

        // The invite is read from the broadcast's JSON extra with Gson.
        case "ACTION_OUT_BOUND_CALL_INVITE":
          // The invite is read from the received broadcast (it was read from this activity's
          // launch intent, which never carries it).
          callInvite = new Gson().fromJson(
              intent.getStringExtra("intent_call_invite_object"), CallInvite.class);

          if (serviceBinder != null) {
            // CallService already launched and bound, we can setCallInvite immediately
            serviceBinder.setCallInviteAndAccept(callInvite);
          } else {
            // CallService not yet launched and bound, wait for binding to complete before calling calling setCallInvite
            isOutboundPending = true;
          }
          MiscUtils.logInfo("Firebase", " Set is waiting for call made false" + serviceBinder);
          isWaitingForCall = false;
          LocalBroadcastManager lc = LocalBroadcastManager.getInstance(CallActivity.this);
          // Re-registering with a new filter stops invite delivery and starts status delivery, so
          // each phase sees only its own action.
          lc.unregisterReceiver(statusReceiver);
          // register again to receive status on call answer
          lc = LocalBroadcastManager.getInstance(CallActivity.this);
          lc.registerReceiver(statusReceiver,
              new IntentFilter("ACTION_CALL_STATUS_SYNCLIO_AW"));

          // statusReceiver stays set (it was nulled here), so phase two and onDestroy can
          // unregister it.
          break;

        // Events for another SID are ignored, as is any status other than "answered"; the receiver
        // stays registered until an answer arrives while the service is bound.
        case "ACTION_CALL_STATUS_SYNCLIO_AW":
          MiscUtils.logInfoTagged("Corvana", ": Corvana call answered Received");
          String callSid = intent.getStringExtra("call_sid");
          String call_status = intent.getStringExtra("call_status");
          if (callSid.equalsIgnoreCase(callInvite.getCallSid())) {
            // call status event received
            if (call_status.equalsIgnoreCase("answered")) {
              // is service not null
              if (serviceBinder != null) {
                LocalBroadcastManager lc1 = LocalBroadcastManager.getInstance(CallActivity.this);
                // Unregistering before starting the timer means a repeated "answered" event cannot
                // start the timer a second time.
                lc1.unregisterReceiver(statusReceiver);
                //start counter
                CallService.startTimer(serviceBinder.getCallService());
              }
            }
          }
          break;
      }
    }
  }
}
