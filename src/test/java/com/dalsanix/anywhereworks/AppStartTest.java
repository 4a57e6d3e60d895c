/*
 * Starts the app from SplashActivity against BackendStandIn and follows it to the login screen. It
 * checks that the sign-in domain from the remote config reached the encrypted preferences, then
 * prints the screen's visible texts. Native graphics mode lets the decor view be drawn into a
 * bitmap, which is saved as a PNG.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.util2.EncryptedPrefsProvider;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.SplashActivity;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import server.BackendStandIn;

/**
 * Starts the app as Android would, from the launcher with the Application class, against the
 * backend stand-in and its config template, and shows what is on the screen: the screen's visible
 * texts, and target/start-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

  @Test
  public void aNewInstallStartsOnTheLoginScreen() throws Exception {
    BackendStandIn backend = AppDriver.startBackend();
    BrandingLoginActivity login;
    try {
      login = AppDriver.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), BrandingLoginActivity.class);
    } finally {
      // The backend stops in finally even if the login screen never opens; the checks below need
      // only the created screen.
      backend.stop();
    }
    // The start fetched the sign-in settings from Remote Config before the login screen opened.
    assertEquals("auth.company.example",
        new EncryptedPrefsProvider(login).getEncryptedPreferences().getString("FULL_AUTH_DOMAIN", ""));
    View screen = login.getWindow().getDecorView();
    List<String> texts = new ArrayList<>();
    // Walks the whole window from its decor view, so title and dialog texts are included along
    // with the layout's.
    collectVisibleTexts(screen, texts);
    System.out.println("Screen: " + login.getClass().getSimpleName());
    for (String text : texts) System.out.println("  " + text);
    assertTrue(texts.size() > 0);

    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The path is relative to the working directory, so the target folder must already exist.
    try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private static void collectVisibleTexts(View view, List<String> texts) {
    // An invisible or gone view is skipped together with all of its children.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collectVisibleTexts(group.getChildAt(i), texts);
    }
  }
}
