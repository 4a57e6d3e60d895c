package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase;
import com.dalsanix.anywhereworks.object.AssetAccount;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Notes to the receptionist, first step: the business lines stored in Room are listed and one is chosen. */
@RunWith(AppTestRunner.class)
public class ChooseAssetAccountActivityTest {

  static AssetAccount account(String id, String number, String title, String type, boolean active) {
    AssetAccount account = new AssetAccount();
    account.setAssetAccountId(id);
    account.setAccountNo(number);
    account.setTitle(title);
    account.setType(type);
    account.setAssetActive(active);
    account.setTimeZone("UTC");
    return account;
  }

  @Test
  public void theActiveStoredLinesAreListedAndAChosenOneOpensItsNote() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ArrayList<AssetAccount> stored = new ArrayList<>();
    stored.add(account("a1", "+14155550100", "Front Desk", "eightX", true));
    stored.add(account("a2", "914155550123", "Night Line", "ivr", true));
    stored.add(account("a3", "+14155550199", "Old Line", "eightX", false));
    Thread writer = new Thread(() -> AWRoomDatabase.getDatabase(app).assetAccountDao().insertAll(stored));
    writer.start();
    writer.join(); // Room refuses the main thread, as on the phone

    ChooseAssetAccountActivity activity = Robolectric.buildActivity(ChooseAssetAccountActivity.class).setup().get();
    RecyclerView list = activity.findViewById(R.id.account_list);
    for (int i = 0; i < 500 && list.getChildCount() < 2; i++) { // Room reads on its own thread
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Map<String, View> rows = new HashMap<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      rows.put(((TextView) row.findViewById(R.id.title_text)).getText().toString(), row);
    }
    assertEquals(2, rows.size()); // the inactive line is left out
    assertEquals("+14155550100", ((TextView) rows.get("Front Desk").findViewById(R.id.account_no_text)).getText().toString());
    assertEquals("4155550123", ((TextView) rows.get("Night Line").findViewById(R.id.account_no_text)).getText().toString());

    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    android.net.NetworkInfo online = cm.getActiveNetworkInfo();
    shadowOf(cm).setActiveNetworkInfo(null);
    rows.get("Night Line").performClick();
    assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivity());

    shadowOf(cm).setActiveNetworkInfo(online);
    rows.get("Night Line").performClick();
    Intent note = shadowOf(activity).getNextStartedActivity();
    assertEquals(NoteToReceptionistActivity.class.getName(), note.getComponent().getClassName());
    AssetAccount chosen = note.getParcelableExtra("asset_account");
    assertEquals("a2", chosen.getAssetAccountId());

    // The note screen names the line; the note server cannot be reached, so it closes with an error.
    NoteToReceptionistActivity noteScreen = Robolectric.buildActivity(NoteToReceptionistActivity.class, note).setup().get();
    assertEquals("Night Line", ((TextView) noteScreen.findViewById(R.id.account_name)).getText().toString());
    for (int i = 0; i < 500 && !noteScreen.isFinishing(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(noteScreen.isFinishing());
    assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
  }
}
