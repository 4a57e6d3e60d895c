package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity;
import com.dalsanix.anywhereworks.activity.SplashActivity;
import com.dalsanix.anywhereworks.activity.SyncActivity;
import com.dalsanix.anywhereworks.activity.TourActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalsanix.anywhereworks.service.InitialSyncService;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import server.BackendStandIn;

/**
 * Drives the app as a user does, from its start (SplashActivity, as a new install) against the
 * backend stand-in: the screens are those that the app itself opens.
 */
public final class AppDriver {
  /** The sign-in settings and module switches of the config template. */
  public static final String CREDENTIALS = "{\"FULL_AUTH_DOMAIN\":\"auth.company.example\",\"FULL_AUTH_CLIENT_ID\":\"android-client\","
      + "\"FULL_AUTH_CLIENT_SECRET\":\"\",\"WEBSOCKET_API_KEY\":\"socket-key\",\"SERVICE_ACCOUNT\":{}}";
  public static final String MODULES = "{\"inboxEnabled\":true,\"chatEnabled\":true,\"phoneEnabled\":true,\"moreEnabled\":true,"
      + "\"updateEnabled\":true,\"customerEnabled\":true,\"reminderEnabled\":true,\"invitePeopleEnabled\":true,"
      + "\"serverClientID\":\"42-web.client.example\"}";

  private AppDriver() {
  }

  /**
   * A phone online, the manifest's start-up provider created as at the app's start (it sets up
   * WorkManager), and the backend stand-in that the setting points the app at, its config template
   * holding the sign-in settings and the module switches.
   */
  public static BackendStandIn startBackend() throws Exception {
    ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
    shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
    Robolectric.setupContentProvider(InitializationProvider.class, "com.dalsanix.anywhereworks.androidx-startup");
    BackendStandIn backend = BackendStandIn.start();
    backend.pointApp();
    backend.config.setRemoteConfig("AndroidCredentials", CREDENTIALS);
    backend.config.setRemoteConfig("answerconnect", MODULES);
    return backend;
  }

  /** Starts the app from its launcher and returns the screen that it opens. */
  public static Activity startApp() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    return next(splash, Activity.class);
  }

  /** Waits for the screen that from opens, checks its type and opens it. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T next(Activity from, Class<T> type) {
    waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    Intent intent = shadowOf(from).getNextStartedActivity();
    Class<? extends Activity> opened;
    try {
      opened = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
    assertTrue(intent.getComponent().getClassName(), type.isAssignableFrom(opened));
    return (T) Robolectric.buildActivity(opened, intent).setup().get();
  }

  /** From the start as a new install: the login screen, email and password typed, Log in tapped. */
  public static BrandingLoginActivity typeLogin(String email, String password) {
    BrandingLoginActivity login = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), BrandingLoginActivity.class);
    ((EditText) login.findViewById(R.id.email_input)).setText(email);
    ((EditText) login.findViewById(R.id.password_input)).setText(password);
    login.findViewById(R.id.login_button).performClick();
    return login;
  }

  /** Logs in from the start and goes through the tour, the first sync and on to home. */
  public static NavigationActivity logInToHome(String email, String password) {
    TourActivity tour = next(typeLogin(email, password), TourActivity.class);
    // The tour's skip: btn_next (TourActivity hides it on the last page, where btn_skip reads "Get started").
    tour.findViewById(R.id.btn_next).performClick();
    SyncActivity sync = next(tour, SyncActivity.class);
    Application app = RuntimeEnvironment.getApplication();
    Intent service = shadowOf(app).getNextStartedService();
    while (service != null && !InitialSyncService.class.getName().equals(service.getComponent().getClassName())) {
      service = shadowOf(app).getNextStartedService();
    }
    assertNotNull("the first sync was not started", service);
    Robolectric.buildIntentService(InitialSyncService.class, service).create().handleIntent();
    return next(sync, NavigationActivity.class);
  }

  /** Runs the main looper until the condition holds; network calls and services run on real threads. */
  public static void waitFor(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /**
   * Starts the app again from its launcher, as after the last session was left (the screens and
   * services it started are gone), and opens the screen that it opens.
   */
  public static <T extends Activity> T restartApp(Class<T> type) {
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), type);
  }

  /** Runs the IntentService of this type that the app has started (Robolectric keeps the start). */
  public static void runStartedService(Class<? extends IntentService> type) {
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    while (service != null && !type.getName().equals(service.getComponent().getClassName())) {
      service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
    assertNotNull(type.getSimpleName() + " was not started", service);
    Robolectric.buildIntentService(type, service).create().handleIntent();
  }

  /** The proxies of the phone while its network is off. */
  private static ProxySelector proxies;

  /**
   * The phone's network off (no active network, and no connection gets out: every one goes to a
   * proxy that cannot be reached) or back on as startBackend sets it.
   */
  public static void network(boolean on) {
    ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    if (on && proxies != null) {
      shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
          NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
      NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
      shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
      shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
      ProxySelector.setDefault(proxies);
      proxies = null;
    } else if (!on && proxies == null) {
      shadowOf(network).setActiveNetworkInfo(null);
      proxies = ProxySelector.getDefault();
      ProxySelector.setDefault(new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
          return List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("no-network.invalid", 80)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
      });
    }
  }

  /**
   * From home, as a user opens a chat with a teammate: the chat tab, the teammate's row (waiting
   * for the list), the profile, its chat button.
   */
  public static ChatActivity chatWith(NavigationActivity home, String name) {
    ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_chat);
    View[] text = new View[1];
    waitFor(() -> (text[0] = findText(home.findViewById(android.R.id.content), name)) != null);
    View row = text[0];
    while (!(row.getParent() instanceof RecyclerView)) {
      row = (View) row.getParent();
    }
    row.findViewById(R.id.entity_action_icon).performClick();
    ViewProfileActivity profile = next(home, ViewProfileActivity.class);
    profile.findViewById(R.id.chat_button).performClick();
    return next(profile, ChatActivity.class);
  }

  /** The shown text view under root whose text is text (trimmed), or null. */
  public static View findText(View root, String text) {
    if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().trim().equals(text)) {
      return root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = findText(((ViewGroup) root).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Logs a user with a business line in from the start: the tour, the phone verification that it
   * opens left without a number (back), the first sync and on to home.
   */
  public static NavigationActivity logInVoiceUserToHome(String email, String password) {
    TourActivity tour = next(typeLogin(email, password), TourActivity.class);
    tour.findViewById(R.id.btn_next).performClick();
    PhoneNumberVerificationActivity verification = next(tour, PhoneNumberVerificationActivity.class);
    verification.onBackPressed();
    SyncActivity sync = next(verification, SyncActivity.class);
    runStartedService(InitialSyncService.class);
    return next(sync, NavigationActivity.class);
  }
}
