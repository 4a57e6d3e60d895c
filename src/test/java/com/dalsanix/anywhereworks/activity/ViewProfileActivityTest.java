package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A contact's profile shows the name and the numbers of the entity it is opened with. */
@RunWith(AppTestRunner.class)
public class ViewProfileActivityTest {

  @Test
  public void showsTheNameAndNumbersOfTheGivenContact() {
    Application app = RuntimeEnvironment.getApplication();
    app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("country_code", "+1").commit();
    Contact stored = new Contact();
    stored.setId("c1");
    stored.setFirstName("Ann");
    stored.setLastName("Lee");
    stored.setStatus("ACTIVE");
    stored.setUserType(EntityJDO.ContactType.CUSTOMER);
    new VoiceStorage(app).insertContacts(Collections.singletonList(stored));

    EntityJDO ann = new EntityJDO();
    ann.setID("c1");
    ann.setFirstName("Ann");
    ann.setLastName("Lee");
    ann.setName("Ann Lee");
    ann.setType(EntityJDO.EntityType.CONTACT);
    ann.setUserType(EntityJDO.ContactType.CUSTOMER);
    ArrayList<ContactMethod> methods = new ArrayList<>();
    methods.add(method("phone", "2015550123"));
    methods.add(method("phone", "+12015550199"));
    ann.setContactMethods(methods);
    Bundle bundle = new Bundle();
    bundle.putParcelable("entity_jdo", ann);
    ViewProfileActivity profile = Robolectric.buildActivity(ViewProfileActivity.class,
        new Intent(app, ViewProfileActivity.class).putExtra("bundle_detail", bundle)).setup().get();

    assertEquals("Ann", ((TextView) profile.findViewById(R.id.name_text)).getText().toString().trim());
    assertEquals("+1 201-555-0123 +1 More",
        ((TextView) profile.findViewById(R.id.phones_text)).getText().toString().replaceAll("\\s+", " ").trim());
  }

  private static ContactMethod method(String type, String value) {
    ContactMethod method = new ContactMethod();
    method.setId(value);
    method.setContactId("c1");
    method.setType(type);
    method.setValue(value);
    method.setStatus("ACTIVE");
    return method;
  }
}
