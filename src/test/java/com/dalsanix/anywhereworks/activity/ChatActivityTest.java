package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A chat shows the stored messages of its conversation; a message sent offline is shown and kept as pending. */
@RunWith(AppTestRunner.class)
public class ChatActivityTest {

  @Test
  public void showsStoredMessagesAndKeepsASentOneAsPending() {
    Application app = RuntimeEnvironment.getApplication();
    // A signed-in user after the first sync: the app then starts its chat socket manager on the first screen.
    app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
        .putString("id", "me").putBoolean("user_logged_in", true).putBoolean("sync_completed", true).commit();
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    ChatMessageJDO hello = new ChatMessageJDO();
    hello.setMessageID("m1");
    hello.setSenderId("u2");
    hello.setReceiverID("me");
    hello.setConversationId("me,u2");
    hello.setMessage("Hello from Ann");
    hello.setType("chat");
    hello.setDeliveryStatus("sent");
    hello.setDateAdded(System.currentTimeMillis() - 60_000);
    hello.setUserOrStream(EntityJDO.EntityType.CONTACT);
    new ChatMessageDao(app).saveMessages(Collections.singletonList(hello));

    EntityJDO ann = new EntityJDO();
    ann.setID("u2");
    ann.setName("Ann Lee");
    ann.setFirstName("Ann");
    ann.setType(EntityJDO.EntityType.CONTACT);
    ann.setUserType(EntityJDO.ContactType.STAFF);
    ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
        new Intent(app, ChatActivity.class).putExtra("entity", ann)).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Ann Lee", ((TextView) chat.findViewById(R.id.chatTitle)).getText().toString());
    assertTrue(texts(chat.findViewById(R.id.chatRecycler)).contains("Hello from Ann"));

    ((EditText) chat.findViewById(R.id.chatMessageInput)).setText("See you at noon");
    chat.findViewById(R.id.chatSendButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(texts(chat.findViewById(R.id.chatRecycler)).contains("See you at noon"));
    ArrayList<?> stored = new ChatMessageDao(app).getConversationMessages("me,u2");
    assertEquals(2, stored.size());
    ChatMessageJDO sent = (ChatMessageJDO) stored.get(1);
    assertEquals("See you at noon", sent.getMessage());
    assertEquals("pending", sent.getDeliveryStatus());
  }

  private static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    collect(view, texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    if (view instanceof TextView) texts.add(((TextView) view).getText().toString().trim());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
  }
}
