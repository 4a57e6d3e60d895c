package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the contacts, customers and collabs tests do on the screens: read them, tap by text, wait. */
final class ContactsScreens {
  private ContactsScreens() {
  }

  /** From home, More's Directory row: the directory the app opens. */
  static DirectoryActivity openDirectory(NavigationActivity home) {
    home.findViewById(R.id.tv_directory_user_settings).performClick();
    DirectoryActivity directory = AppDriver.next(home, DirectoryActivity.class);
    until(() -> directory.getTabLayout().getTabCount() == 3);
    return directory;
  }

  /** The texts that the view shows, trimmed, in order. */
  static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    collect(view, texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    if (view == null || view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) texts.add(((TextView) view).getText().toString().replaceAll("\\s+", " ").trim());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
  }

  /** Taps the shown text in view, as a finger does: the text's first clickable view, itself or a parent. */
  static void tap(View view, String text) {
    settle(); // the list laid out after its last change, as a finger meets it
    View target = find(view, text);
    assertTrue(text + " not shown in " + texts(view), target != null);
    while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
    target.performClick();
    settle();
  }

  /** Taps the view of this id in the list's row that shows the text. */
  static void tapInRow(View list, String text, int id) {
    settle();
    View target = find(list, text);
    assertTrue(text + " not shown in " + texts(list), target != null);
    while (target.getParent() != list) target = (View) target.getParent();
    target.findViewById(id).performClick();
    settle();
  }

  private static View find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) return null;
    if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The screen's content view. */
  static View screen(Activity activity) {
    return activity.findViewById(android.R.id.content);
  }

  /** Runs the main looper (its clock too, for delayed posts) until the condition holds. */
  static void until(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
      settle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  static void settle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }
}
