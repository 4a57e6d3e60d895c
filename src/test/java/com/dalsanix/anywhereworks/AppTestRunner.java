package com.dalsanix.anywhereworks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric, with a stand-in for the phone's hardware key store ("AndroidKeyStore"), which a
 * JVM does not have: the app keeps its encrypted preferences under a key from it. Keys live in
 * memory, for the run. The phone's HttpURLConnection sends PATCH (a reminder marked done), the
 * JVM's refuses methods outside its list: PATCH takes the place of TRACE there, which the app never
 * sends. The phone has its own ANDROID_ID, which Robolectric leaves unset. Each test
 * starts as a new app process would, so the process-wide singletons (SINGLETONS) do not carry the
 * context, receivers or state of an earlier test.
 */
public class AppTestRunner extends RobolectricTestRunner {
  static {
    Security.addProvider(new AndroidKeyStoreStandIn());
    try {
      Field methods = java.net.HttpURLConnection.class.getDeclaredField("methods");
      methods.setAccessible(true);
      String[] list = (String[]) methods.get(null);
      list[java.util.Arrays.asList(list).indexOf("TRACE")] = "PATCH";
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public AppTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  /**
   * Process-wide singletons that keep a context or state of the test that made them: a new app
   * process starts without them.
   */
  private static final String[] SINGLETONS = {
      "androidx.localbroadcastmanager.content.LocalBroadcastManager#mInstance",
      "androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory#sInstance",
      "app.cache.EntityCache#instance",
      "app.cache.WebSocketManager#instance",
      "app.util2.ReminderHelper#instance",
      "app.util2.ChatUtils#dialog",
      "com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase#instance",
      "androidx.startup.AppInitializer#sInstance",
      "androidx.work.impl.WorkManagerImpl#sDefaultInstance",
      "androidx.work.impl.WorkManagerImpl#sDelegatedInstance",
      "app.feedtype.ChatSession#instance",
      "chat.websocket.ChatSocketClient#instance",
      "com.nordevio.chat_support_sdk.database.ChatDatabase#instance",
      "com.dalsanix.voiceclientsdk.BusinessLineManager#instance",
  };

  /** The phone's own id (Settings.Secure.ANDROID_ID), which every phone has and Robolectric leaves unset. */
  static final String ANDROID_ID = "5f3c9a1e0b7d2468";

  @Override
  protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
    super.beforeTest(sandbox, method, bootstrappedMethod);
    ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
    Object app = loader.loadClass("org.robolectric.RuntimeEnvironment").getMethod("getApplication").invoke(null);
    Object resolver = app.getClass().getMethod("getContentResolver").invoke(app);
    loader.loadClass("android.provider.Settings$Secure")
        .getMethod("putString", loader.loadClass("android.content.ContentResolver"), String.class, String.class)
        .invoke(null, resolver, "android_id", ANDROID_ID);
  }

  @Override
  protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
    super.afterTest(method, bootstrappedMethod);
    try {
      for (String singleton : SINGLETONS) {
        Field instance = bootstrappedMethod.getDeclaringClass().getClassLoader()
            .loadClass(singleton.substring(0, singleton.indexOf('#')))
            .getDeclaredField(singleton.substring(singleton.indexOf('#') + 1));
        instance.setAccessible(true);
        instance.set(null, null);
      }
      // The message folders' shared repos (static) start empty, for no selected account.
      Class<?> repos = bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("app.interactions.InteractionRepo$RepoFactory");
      repos.getMethod("resetAccount", String.class).invoke(repos.getField("INSTANCE").get(null), "All Accounts");
      resetFolderRepos(bootstrappedMethod.getDeclaringClass().getClassLoader());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The folder repos of app.interactions.InteractionRepo live in static final fields: a new
   * process starts them empty, with no observers (the screens of an earlier test) and no load in
   * flight.
   */
  private static void resetFolderRepos(ClassLoader loader) throws ReflectiveOperationException {
    Class<?> repoClass = loader.loadClass("app.interactions.InteractionRepo");
    for (String name : new String[] {"inboxRepo", "archiveRepo", "trashRepo"}) {
      Field field = repoClass.getDeclaredField(name);
      field.setAccessible(true);
      Object repo = field.get(null);
      repoClass.getMethod("reset").invoke(repo);
      for (String list : new String[] {"observers", "movingInteractions", "lastMovedInteractions"}) {
        Field held = repoClass.getDeclaredField(list);
        held.setAccessible(true);
        ((java.util.List<?>) held.get(repo)).clear();
      }
      for (String flag : new String[] {"loading", "needsReload"}) {
        Field state = repoClass.getDeclaredField(flag);
        state.setAccessible(true);
        state.setBoolean(repo, false);
      }
    }
  }

  /** Provides the KeyStore and the AES KeyGenerator that androidx.security.crypto asks for. */
  public static final class AndroidKeyStoreStandIn extends Provider {
    static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    AndroidKeyStoreStandIn() {
      super("AndroidKeyStore", "1.0", "in-memory stand-in for the phone's key store");
      put("KeyStore.AndroidKeyStore", Store.class.getName());
      put("KeyGenerator.AES", AesGenerator.class.getName());
    }
  }

  public static final class Store extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return AndroidKeyStoreStandIn.KEYS.get(alias); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    @Override public Date engineGetCreationDate(String alias) { return null; }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { AndroidKeyStoreStandIn.KEYS.put(alias, key); }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
    @Override public void engineDeleteEntry(String alias) { AndroidKeyStoreStandIn.KEYS.remove(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(AndroidKeyStoreStandIn.KEYS.keySet()); }
    @Override public boolean engineContainsAlias(String alias) { return AndroidKeyStoreStandIn.KEYS.containsKey(alias); }
    @Override public int engineSize() { return AndroidKeyStoreStandIn.KEYS.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return engineContainsAlias(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public void engineStore(java.io.OutputStream stream, char[] password) {}
    @Override public void engineLoad(java.io.InputStream stream, char[] password) {}
  }

  /** Makes an AES key of the spec's size and keeps it under the spec's alias. */
  public static final class AesGenerator extends KeyGeneratorSpi {
    private String alias;
    private int size = 256;

    @Override
    protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
      // KeyGenParameterSpec belongs to Robolectric's sandbox, so it is read by reflection.
      try {
        alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
        int keySize = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
        if (keySize > 0) size = keySize;
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException(e);
      }
    }

    @Override protected void engineInit(SecureRandom random) {}
    @Override protected void engineInit(int keySize, SecureRandom random) { size = keySize; }

    @Override
    protected SecretKey engineGenerateKey() {
      try {
        KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
        generator.init(size);
        SecretKey key = generator.generateKey();
        if (alias != null) AndroidKeyStoreStandIn.KEYS.put(alias, key);
        return key;
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
