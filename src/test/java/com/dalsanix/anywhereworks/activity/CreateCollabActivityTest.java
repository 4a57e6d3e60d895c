package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.EntityJDO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** New collab: the chosen person goes to the form; the create button turns active only with a name; offline it says so. */
@RunWith(AppTestRunner.class)
public class CreateCollabActivityTest {

  @Test
  public void createButtonIsActiveOnlyWithANameAndOfflineCreateSaysSo() {
    Application app = RuntimeEnvironment.getApplication();
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    EntityJDO ann = new EntityJDO();
    ann.setID("u2");
    ann.setName("Ann Lee");
    ann.setFirstName("Ann");
    ann.setType(EntityJDO.EntityType.CONTACT);
    ann.setUserType(EntityJDO.ContactType.STAFF);
    Bundle bundle = new Bundle();
    bundle.putParcelable("entity_jdo", ann);
    CreateCollabActivity activity = Robolectric.buildActivity(CreateCollabActivity.class,
        new Intent(app, CreateCollabActivity.class).putExtra("bundle_detail", bundle)).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    activity.findViewById(R.id.button_done).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("1 People", ((TextView) activity.findViewById(R.id.people_count_lbl)).getText().toString());

    EditText name = activity.findViewById(R.id.enter_collab_name_ev);
    TextView create = activity.findViewById(R.id.create_collab_btn);
    name.setText("Launch");
    assertEquals(0xFF00B8D4, create.getCurrentTextColor());
    name.setText("   ");
    assertEquals(0xFFD3D3D3, create.getCurrentTextColor());
    create.performClick();
    assertEquals(null, ShadowToast.getTextOfLatestToast());

    name.setText("Launch");
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    create.performClick();
    assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
  }
}
