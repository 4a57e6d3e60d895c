/*
 * Places an outgoing call from a tel: intent and then closes. When a connected network exists, it
 * builds CallData from the number and the intent's name and photo extras, and hands it to the
 * CallManager singleton only if the stored user_logged_in flag, set by OnBoardingActivity's
 * LoginTask, is true; otherwise it shows a toast.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.answerconnect.mobile.R;
import com.dalsanix.anywhereworks.utils.CallManager;
import app.util2.CallDialogs;
import app.util2.PreferenceStore;
import com.dalsanix.voiceclientsdk.jdos.CallData;

public class PhoneCallActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_call);
		ConnectivityManager connMgr = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		boolean isConnected = (networkInfo != null && networkInfo.isConnected());
		if(isConnected) {
			String number = getIntent().getData().toString();
			// Example: "tel:5551234" becomes "5551234".
			number = number.replace("tel:", "");
			String first_name = getIntent().getStringExtra("first_name");
			String last_name =getIntent().getStringExtra("last_name");
			String photoId = getIntent().getStringExtra("photo_id");

			CallManager callManager = CallManager.getInstance(this);
			CallData callData = new CallData("",first_name,last_name,number,photoId);
			PreferenceStore preferenceBuilder = new PreferenceStore(this);

			// The default of false treats a missing flag as not logged in.
			if (preferenceBuilder.getPreferences().getBoolean("user_logged_in", false)) {
				callManager.startCall(callData);
			} else {
				CallDialogs.showToast(this, "Please login into the app to use this feature");
			}
		} else {
			CallDialogs.showToast(this, "There is no internet connection");
		}
		// Runs on every path, so the activity never stays open after onCreate.
		finish();
	}
}
