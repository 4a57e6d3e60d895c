package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.EntityJDO;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The people screen: contacts stored on the phone are listed on their tabs, and the search filters them. */
@RunWith(AppTestRunner.class)
public class ContactsActivityTest {

  @Test
  public void storedContactsAreListedAndSearchFindsEveryMatch() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    List<Contact> stored = new ArrayList<>(Arrays.asList(
        contact("t1", "Ann", "Lee", EntityJDO.ContactType.STAFF),
        contact("t2", "Bob", "Stone", EntityJDO.ContactType.STAFF)));
    // Fifteen customers: the searched one sorts last, past the tenth range of the search's chunks.
    for (int i = 1; i <= 14; i++) {
      stored.add(contact("c" + i, "Customer", String.format("%02d", i), EntityJDO.ContactType.CUSTOMER));
    }
    stored.add(contact("c15", "Zoe", "Quinn", EntityJDO.ContactType.CUSTOMER));
    new VoiceStorage(app).insertContacts(stored);

    ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class,
        new Intent(app, ContactsActivity.class).putExtra("contact", "contact")).setup().get();
    ViewPager pager = activity.findViewById(R.id.pager);
    EditText search = activity.findViewById(R.id.searchField);

    pager.setCurrentItem(1, false);
    RecyclerView team = activity.findViewById(R.id.contacts_recycler_view);
    waitFor(() -> texts(team).contains("Bob Stone"));
    assertEquals(Arrays.asList("Ann Lee", "Bob Stone"), names(texts(team), "Ann Lee", "Bob Stone"));
    search.setText("bob");
    waitFor(() -> !texts(team).contains("Ann Lee"));
    assertEquals(Arrays.asList("Bob Stone"), names(texts(team), "Ann Lee", "Bob Stone"));

    pager.setCurrentItem(2, false);
    RecyclerView customers = activity.findViewById(R.id.contact_list);
    waitFor(() -> texts(customers).contains("Customer 01"));
    search.setText("zoe");
    waitFor(() -> texts(customers).contains("Zoe Quinn"));
    assertEquals(Arrays.asList("Zoe Quinn"), names(texts(customers), "Customer 01", "Zoe Quinn"));
  }

  private static Contact contact(String id, String first, String last, EntityJDO.ContactType type) {
    Contact contact = new Contact();
    contact.setId(id);
    contact.setFirstName(first);
    contact.setLastName(last);
    contact.setLogin(id + "@company.example");
    contact.setStatus("ACTIVE");
    contact.setUserType(type);
    return contact;
  }

  /** Which of the given names the list shows, in the given order. */
  private static List<String> names(List<String> shown, String... candidates) {
    List<String> found = new ArrayList<>();
    for (String name : candidates) if (shown.contains(name)) found.add(name);
    return found;
  }

  private static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    collect(view, texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) texts.add(((TextView) view).getText().toString().trim());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
  }

  /** Lets the background loads and the main thread run until done holds, for at most ten seconds. */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
    }
  }
}
