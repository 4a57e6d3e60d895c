/*
 * Opens the launch layout, then immediately forwards to AWLoginActivityNew and finishes itself, so
 * this screen never stays on the back stack.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.answerconnect.mobile.R;

public class LaunchActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        TextView loginTextView = findViewById(R.id.login_tv);
        TextView signUpTextView = findViewById(R.id.signup_tv);

        startActivity(new Intent(this, AWLoginActivityNew.class));
        finish();
        overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);

    }
}
