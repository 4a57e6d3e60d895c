package com.dalsanix.voiceclientsdk;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the voice SDK's screens (CallActivity, IncomingCallActivity).
 */
public abstract class BaseActivity extends AppCompatActivity {
}
