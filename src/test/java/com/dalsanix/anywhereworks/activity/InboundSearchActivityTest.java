/*
 * Seeds two inbound messages an hour apart on the user's line, logs in, opens the Messages tab's
 * search screen and submits queries through the editor's search action. A blank query must leave
 * both the progress and empty views hidden. A word from one message must list only that sender. A
 * word found in neither message must show the empty view with no rows. The last match is tapped to
 * open its detail screen. Row titles and text are read with helpers from MessagesFragmentViewTest.
 */
package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.text;
import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.titles;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.BackendStandIn;

/** The Messages tab's search: the server's matches, listed and opened. */
@RunWith(AppTestRunner.class)
public class InboundSearchActivityTest {
  private BackendStandIn backend;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    long now = System.currentTimeMillis();
    // 7_200_000 ms is two hours and 3_600_000 ms is one, so the delivery message is the newer of
    // the two.
    backend.messages.addInteraction("ACC1", "5550100", "Dana Fox", "+12025550143", "Please send the quote", now - 7_200_000L);
    backend.messages.addInteraction("ACC1", "5550100", "Eli Park", "+12025550177", "Where is my delivery?", now - 3_600_000L);
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void aSearchListsTheMatchingMessages() {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    home.findViewById(R.id.msgs_search).performClick();
    InboundSearchActivity search = AppDriver.next(home, InboundSearchActivity.class);
    EditText text = search.findViewById(R.id.inbound_search_text);
    RecyclerView results = search.findViewById(R.id.inbound_search_results);

    // A blank search asks nothing.
    text.setText("   ");
    // Queries are submitted through the editor's search action, as when the search key is pressed
    // on the keyboard.
    text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // Checked immediately, without waiting: a blank query must show neither progress nor the empty
    // view.
    assertEquals(View.GONE, search.findViewById(R.id.inbound_search_progress).getVisibility());
    assertEquals(View.GONE, search.findViewById(R.id.inbound_search_empty).getVisibility());

    text.setText("quote");
    text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    AppDriver.waitFor(() -> titles(results).equals(List.of("Dana Fox")));

    text.setText("invoice");
    text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // Both conditions are required, so a result list left over from the previous query cannot
    // satisfy the wait.
    AppDriver.waitFor(() -> search.findViewById(R.id.inbound_search_empty).getVisibility() == View.VISIBLE && titles(results).isEmpty());

    text.setText("delivery");
    text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    AppDriver.waitFor(() -> titles(results).equals(List.of("Eli Park")));
    // Child 0 is the single row that matched "delivery".
    results.getChildAt(0).findViewById(R.id.container).performClick();
    MessageDetailActivityNew detail = AppDriver.next(search, MessageDetailActivityNew.class);
    assertEquals("Eli Park", text(detail.getWindow().getDecorView(), R.id.detailTitle));
  }
}
