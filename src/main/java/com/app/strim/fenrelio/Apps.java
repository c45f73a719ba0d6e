/*
 * Application subclass that builds the process-wide singletons at startup and hands them out
 * through static and instance accessors. The constructor records the instance and builds the
 * Retrofit API clients, a fixed thread pool and an Otto event bus. attachBaseContext then installs
 * MultiDex. onCreate captures the base context, starts the ReceiverManager and runs init to open
 * the preferences store and the SQLite database, then queues a second MultiDex install on the
 * pool. Other code reaches these objects through getInstance, getContext, getHttpRequest and
 * runInBackground, so most of them are ready only after onCreate has run.
 */
package com.app.strim.fenrelio;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDex;
import com.app.strim.fenrelio.main.AppMain;

import com.app.strim.fenrelio.constant.Constants;
import com.app.strim.fenrelio.listener.BaseManagerInterface;
import com.app.strim.fenrelio.listener.BaseUIListener;
import com.app.strim.fenrelio.network.APIInterface;
import com.app.strim.fenrelio.network.APIService;
import com.app.strim.fenrelio.network.MockAPIService;
import com.app.strim.valuequest.service.ReceiverManager;
import com.app.strim.fenrelio.util.SQLUtil;
import id.co.fenrelio.strim.util.apps.SecurePreferences;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import retrofit2.Retrofit;

public class Apps extends AppMain {

  public static final boolean LOG = true;

  private static Apps instance = null;
  private static Bus eventBus;
  private static Context context = null;
  public static ReceiverManager receiverManager;

  private boolean serviceStarted;
  private boolean initialized;
  private static Handler handler = new Handler();
  private static APIInterface httpRequest;
  private static MockAPIService mockHttpRequest;
  public static ExecutorService executorService;
  public boolean isHttps = true;
  private ArrayList<Object> registeredManagers;

  private Map<Class<? extends BaseManagerInterface>, Collection<? extends BaseManagerInterface>> managerInterfaces;
  private Map<Class<? extends BaseUIListener>, Collection<? extends BaseUIListener>> uiListeners;

  public SecurePreferences secPref;
  public SQLUtil sqlutil;
  public Retrofit retroFit;
  public static InetAddress inetAddress;
  public static TimeInfo timeInfo;
  public static NTPUDPClient timeClient;

  private final static Class<?>[] modelClass = {};
  private static boolean activityVisible;

  /**
   * Because this is the simple name of Application, every log line here is tagged "Application",
   * not "Apps".
   */
  private static final String TAG = Application.class.getSimpleName();

  public Apps() {
    instance = this;
    this.setHttpRequest();
    // One worker per available core, e.g. 8 threads on an 8-core device; the field is static, so
    // building another Apps replaces the pool that earlier callers used.
    executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    this.registeredManagers = new ArrayList<>();
    this.managerInterfaces = new HashMap<>();
    // ThreadEnforcer.ANY lets events be posted and delivered on any thread, including pool
    // workers.
    eventBus               = new Bus(ThreadEnforcer.ANY);
    this.serviceStarted    = false;
    this.initialized       = false;
  }

  public Bus getEventBus() {
    return eventBus;
  }

  public static Context getContext() {
    return context;
  }

  /**
   * The constructor stores itself in instance, so this normally returns the object the framework
   * created; a fresh Apps is built only when none exists yet.
   */
  public static synchronized Apps getInstance() {
    if (instance == null) {
      instance = new Apps();
    }
    return instance;
  }

  /**
   * Exceptions thrown by the task are caught and logged inside the worker, so the caller never
   * learns of a failure, and the Future returned by submit is discarded.
   */
  public  void runInBackground(final Runnable runnable) {
    executorService.submit(new Runnable() {
      @Override
      public void run() {
        try {
          runnable.run();
        } catch (Exception e) {
          Log.e(TAG, "backgroundThread");
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * The flag is a single static boolean, not a count, so when two activities resume and pause in
   * overlapping order the last call wins.
   */
  public static boolean isActivityVisible() {
    return activityVisible;
  }

  public static void activityResumed() {
    activityVisible = true;
  }

  public static void activityPaused() {
    activityVisible = false;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Captured here rather than in the constructor because the base context is attached only after
    // construction; getContext returns null until this line runs.
    context = getBaseContext();
    receiverManager = ReceiverManager.init(getBaseContext());

    // Runs synchronously on the main thread, so the database is already open when onCreate
    // returns.
    init();

    // MultiDex was already installed in attachBaseContext; this repeats the install on a pool
    // thread, serialised by the synchronized setupMultidex.
    executorService.execute(new Runnable() {
      public void run() {
        setupMultidex();
      }
    });

  }

  public boolean isInitialized() {
    return (initialized);
  }

  private synchronized void setupMultidex() {
    MultiDex.install(this);
  }

  private void init() {
    // Rebuilds the API clients that the constructor already created.
    try {
      this.setHttpRequest();
      secPref = new SecurePreferences(this);
      // getAppVersion supplies the database version and falls back to 1 when the package lookup
      // fails; modelClass is empty, so no model classes are passed.
      sqlutil = new SQLUtil(this.getApplicationContext(), "strim_mover_vendor_db.sqllite", this.getAppVersion(), modelClass);
      sqlutil.openDb();

      Constants.enableLog = false;
    } catch (Throwable e) {
      // Any failure, Errors included, is only logged, so secPref and sqlutil may stay null or the
      // database may stay closed for the rest of the run.
      Log.e("application.setupDB()", e.getMessage(), e);
    }
  }

  public APIInterface getHttpRequest() {
    return httpRequest;
  }

  /**
   * isHttps picks the Retrofit client. In the first branch the mock service is built on that same
   * client, while in the other it comes from its own factory. Both results go into static fields
   * shared by every Apps instance.
   */
  public void setHttpRequest() {
    if (this.isHttps) {
      Retrofit httpClient = APIService.getUnsafeApiClient();
      httpRequest = httpClient.create(APIInterface.class);
      mockHttpRequest = APIService.getMockClientServiceSsl(httpClient);
    } else {
      Retrofit httpClient = APIService.getClientService();
      httpRequest = httpClient.create(APIInterface.class);
      mockHttpRequest = APIService.getMockClientService();
    }
  }

  public MockAPIService getMockHttpRequest() {
    return mockHttpRequest;
  }

  @Override
  public void onTerminate() {
    sqlutil.closeDb();
    super.onTerminate();
  }

  public int getAppVersion() {
    // This default is returned when the package lookup throws NameNotFoundException.
    int v = 1;
    try {
      PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
      v = pInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return v;
  }

  public static Application getApplication(Context context) {
    return ((Application) context.getApplicationContext());
  }

  @Override
  protected void attachBaseContext(Context base) {
    // Installs MultiDex before onCreate so that classes in secondary dex files can load once
    // onCreate runs.
    super.attachBaseContext(base);
    MultiDex.install(this);
  }
}
