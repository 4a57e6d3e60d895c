package com.nordevio.chat_support_sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import chat.support.model.ChatMessage;
import chat.support.prefs.ChatPreferences;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.nordevio.chat_support_sdk.database.ChatDatabase;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The support chat: the stored conversation is shown; a message typed offline is not lost. */
@RunWith(AppTestRunner.class)
public class SupportChatActivityTest {

  @Test
  public void theStoredMessagesAreShownAndSendingOfflineKeepsTheText() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    new ChatPreferences(app).putValue("Acme Support", "brand_name");
    long now = System.currentTimeMillis();
    ChatDatabase.getDatabase(app).messageDao().insert(new ChatMessage("m1", "c1", "My line is down",
        now - 60_000, "VISITOR", "CHAT", "Ann", "v1", "", "CHAT_SENT"));
    ChatDatabase.getDatabase(app).messageDao().insert(new ChatMessage("m2", "c1", "Let me check that for you",
        now - 30_000, "AGENT", "CHAT", "Sam", "s1", "", "CHAT_SENT"));
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

    SupportChatActivity chat = Robolectric.buildActivity(SupportChatActivity.class).setup().get();
    assertEquals("Acme Support", ((TextView) chat.findViewById(R.id.support_chat_brand_name)).getText().toString());
    RecyclerView list = chat.findViewById(R.id.support_chat_list);
    for (int i = 0; i < 500 && list.getChildCount() < 2; i++) { // the rows are read off the main thread
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      shown.add(((TextView) list.getChildAt(i).findViewById(R.id.chat_message_tv)).getText().toString());
    }
    assertEquals(List.of("My line is down", "Let me check that for you"), shown);

    EditText input = chat.findViewById(R.id.message_edt);
    input.setText("Is there any news?");
    chat.findViewById(R.id.support_chat_send).performClick();
    assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
    assertEquals("Is there any news?", input.getText().toString()); // was cleared and dropped
    assertEquals(2, ChatDatabase.getDatabase(app).messageDao().getMessages().size());
  }
}
