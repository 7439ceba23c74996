/*
 * Singleton that reads an SDK config from the app's assets, builds one plugin object for each
 * enabled entry by reflection, and passes every lifecycle, tracking and user-setting call on to
 * those plugins. onCreate triggers the one-time load. Calls made before it reach no plugins, and
 * setEnvironment must come before it to pick the test key table. Loaded plugins live in the
 * analytics map, keyed by simple class name, and each forwarding method walks that map in HashMap
 * order. Event calls respect each plugin's customer-event or purchase flag, and the Amazon plugin
 * gets parameters reduced to an allowed key set.
 */
package com.minelor.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.minelor.platformsdk.plugins.AdjustAttributionCallback;
import com.minelor.platformsdk.plugins.AdjustDeeplinkResponseCallback;
import com.minelor.platformsdk.plugins.AnalyticsAdjust;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;

public class AnalyticsManager extends AnalyticsBase {
  /**
   * Created eagerly when the class loads; getInstance always returns this object.
   */
  private static final AnalyticsManager instance = new AnalyticsManager();
  /**
   * Config keys are upper-cased before lookup, so "adjust" and "Adjust" both match here. Each
   * value is a simple class name under com.minelor.platformsdk.plugins.
   */
  private static HashMap<String, String> prodClassNames = new HashMap();
  /**
   * Used only when environment is "test". Keys carry a _TEST suffix, except REYUN, which is listed
   * both plain and suffixed, so a plain "REYUN" config entry loads that plugin in either
   * environment.
   */
  private static HashMap<String, String> testClassNames = new HashMap();

  static {
    prodClassNames.put("FACEBOOK", "AnalyticsFacebook");
    prodClassNames.put("TUNE", "AnalyticsTune");
    // TUNE and MAT lead to the same class. Because loaded plugins are stored by class name, a
    // config listing both ends up with a single instance, whose info comes from whichever key is
    // iterated last.
    prodClassNames.put("MAT", "AnalyticsTune");
    prodClassNames.put("TAPJOY", "AnalyticsTapjoy");
    prodClassNames.put("INMOBI", "AnalyticsInmobi");
    prodClassNames.put("GOOGLE_ANALYTICS", "AnalyticsGoogle");
    prodClassNames.put("FLURRY", "AnalyticsFlurry");
    prodClassNames.put("UMENG", "AnalyticsUmeng");
    prodClassNames.put("APPSFLYER", "AnalyticsAppsflyer");
    prodClassNames.put("AMAZON", "AnalyticsAmazon");
    prodClassNames.put("TALKINGDATA", "AnalyticsTalkingdata");
    prodClassNames.put("ADJUST", "AnalyticsAdjust");
    prodClassNames.put("ADWORDS", "AnalyticsAdwords");
    prodClassNames.put("BUGLY", "AnalyticsBugly");
    prodClassNames.put("FIREBASE", "AnalyticsFireBase");
    prodClassNames.put("TEAAGENT", "AnalyticsTeaAgent");
    prodClassNames.put("REYUN", "AnalyticsReYun");

    testClassNames.put("FACEBOOK_TEST", "AnalyticsFacebook");
    testClassNames.put("TUNE_TEST", "AnalyticsTune");
    testClassNames.put("MAT_TEST", "AnalyticsTune");
    testClassNames.put("TAPJOY_TEST", "AnalyticsTapjoy");
    testClassNames.put("INMOBI_TEST", "AnalyticsInmobi");
    testClassNames.put("GOOGLE_ANALYTICS_TEST", "AnalyticsGoogle");
    testClassNames.put("FLURRY_TEST", "AnalyticsFlurry");
    testClassNames.put("UMENG_TEST", "AnalyticsUmeng");
    testClassNames.put("APPSFLYER_TEST", "AnalyticsAppsflyer");
    testClassNames.put("AMAZON_TEST", "AnalyticsAmazon");
    testClassNames.put("TALKINGDATA_TEST", "AnalyticsTalkingdata");
    testClassNames.put("ADJUST_TEST", "AnalyticsAdjust");
    testClassNames.put("ADWORDS_TEST", "AnalyticsAdwords");
    testClassNames.put("BUGLY_TEST", "AnalyticsBugly");
    testClassNames.put("FIREBASE_TEST", "AnalyticsFireBase");
    testClassNames.put("TEAAGENT_TEST", "AnalyticsTeaAgent");
    testClassNames.put("REYUN", "AnalyticsReYun");
    testClassNames.put("REYUN_TEST", "AnalyticsReYun");
  }

  /**
   * Filled once by loadAnalytics, keyed by the simple class name (for example "AnalyticsAdjust").
   * getAnalytics hands out this same map object, so a caller's changes affect every later
   * forwarding call.
   */
  private HashMap<String, AnalyticsBase> analytics = new HashMap();
  /**
   * Changed only through setCustomerUID with a non-empty value, and handed to each plugin during
   * onCreate.
   */
  private String customerUid = "";

  /**
   * Only the exact value "test" selects testClassNames; any other value uses prodClassNames. It is
   * read only while loading, so it must be set before onCreate.
   */
  private String environment = "product";

  /**
   * Allowed keys for filterParams: value keys must hold numbers, while attribute keys pass with
   * any value.
   */
  private static HashSet<String> eventValueKeys = new HashSet();
  private static HashSet<String> eventAttributeKeys = new HashSet();

  static {
    eventValueKeys.add("event_value");
    eventValueKeys.add("event_value1");
    eventValueKeys.add("event_value2");
    eventValueKeys.add("event_value3");
    eventValueKeys.add("event_value4");
    eventValueKeys.add("event_value5");
    eventValueKeys.add("event_value6");
    eventValueKeys.add("event_value7");
    eventValueKeys.add("event_value8");
    eventValueKeys.add("event_value9");
    eventValueKeys.add("event_value10");

    eventAttributeKeys.add("event_attribute");
    eventAttributeKeys.add("event_attribute1");
    eventAttributeKeys.add("event_attribute2");
    eventAttributeKeys.add("event_attribute3");
    eventAttributeKeys.add("event_attribute4");
    eventAttributeKeys.add("event_attribute5");
  }

  /**
   * Copies the stream in 4096-byte chunks until read returns -1, so an empty stream gives an empty
   * array. It does not close the stream; callers do that.
   */
  private static byte[] readStream(InputStream in) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    int bufferSize = 4096;
    byte[] buffer = new byte[bufferSize];

    int length;
    while ((length = in.read(buffer, 0, bufferSize)) != -1) {
      bos.write(buffer, 0, length);
    }

    return bos.toByteArray();
  }

  /**
   * Wraps the decrypted bytes so the keys.txt path ends in the same readStream step below as
   * keys.json.
   */
  private static InputStream bytesToStream(byte[] decrypt) throws Exception {
    return new ByteArrayInputStream(decrypt);
  }

  public HashMap<String, AnalyticsBase> getAnalytics() {
    return this.analytics;
  }

  private void loadAnalytics() {
    // Acts as a load-once guard. If a load stored no plugins, a later onCreate tries again. If an
    // exception stopped a load partway through, the plugins already stored stay in place and no
    // retry happens.
    if (this.analytics.isEmpty()) {
      InputStream is;
      byte[] buffer;

      try {
        SAXParserFactory.newInstance().newSAXParser();
        new PlistParser();
        Log.i("TGTS", "[AnalyticsManager] Load all analytics from \"keys.json\"");
        try {
          long startTime = System.currentTimeMillis();
          is = getActivity().getAssets().open("keys.json");
          Log.d("TGTS", "loadAllAnalytics: is is [" + is + "]");
          Log.d("TGTS", "loadAllAnalytics: time cscaped [" + (System.currentTimeMillis() - startTime) + "]ms");

        } catch (IOException e) {
          Log.e("TGTS", "loadAllAnalytics: keys.json file not found!");

          Log.i("TGTS", "[AnalyticsManager] Load all analytics from \"keys.txt\"");
          InputStream isTxt = getActivity().getAssets().open("keys.txt");
          buffer = readStream(isTxt);
          isTxt.close();

          ConfigDecryptor configDecryptor = new ConfigDecryptor();
          // ConfigDecryptor's output must be JSON text laid out like keys.json, because the same
          // parsing follows.
          byte[] decrypt = configDecryptor.decrypt(buffer);
          is = bytesToStream(decrypt);
        }


        buffer = readStream(is);
        is.close();
        // Uses the platform default charset, which is UTF-8 on Android.
        String jsonString = new String(buffer);
        JSONObject allAnalytics = new JSONObject(jsonString);

        //channel
        String channel = allAnalytics.optString("Channel");

        // Required. If it is missing or not an object, getJSONObject throws JSONException, the
        // outer catch logs it, and no plugin loads.
        JSONObject sdks = allAnalytics.getJSONObject("SDKs");
        Iterator<String> it = sdks.keys();

        // "_Debug" and "_LogLevel" override the manager's current values only when present. These
        // values are then copied into each plugin below, and the debug flag also switches
        // AnalyticsLogger.
        this._debugMode = allAnalytics.optBoolean("_Debug", this.isDebugMode());
        AnalyticsLogger.setDebugEnabled(this._debugMode);

        this._logLevel = allAnalytics.optInt("_LogLevel", this.getLogLevel());

        // Get each analytics
        while (it.hasNext()) {
          String name = it.next();
          JSONObject info = sdks.getJSONObject(name);

          Log.i("TGTS", "Env[" + this.environment + "]");
          String analyticName;
          if ("test".equals(this.environment)) {
            // Keys are upper-cased first. For example, config key "adjust" becomes "ADJUST", maps
            // to AnalyticsAdjust in product, and gives class
            // com.minelor.platformsdk.plugins.AnalyticsAdjust. In test, only "ADJUST_TEST" would
            // match.
            analyticName = testClassNames.get(name.toUpperCase());
          } else {
            analyticName = prodClassNames.get(name.toUpperCase());
          }


          // Unknown keys and keys belonging to the other environment (such as "ADJUST_TEST" in
          // product) are skipped with a log line.
          if (analyticName == null) {
            Log.i("TGTS", "ENV[" + this.environment + "], key[" + name + "] disable");
          } else {
            // Create analytics instance and save in memory
            String className = "com.minelor.platformsdk.plugins." + analyticName;
            Log.i("TGTS", className);

            // Needs an accessible no-argument constructor. A missing class or a constructor
            // failure throws into the outer catch, which ends the whole loop, so SDK entries not
            // yet reached are not loaded.
            Object instance = Class.forName(className).newInstance();
            Log.i("TGTS", "[AnalyticsManager] instance " + instance.getClass().getName());

            // An object that does not extend AnalyticsBase is dropped without a log line.
            if (instance instanceof AnalyticsBase) {
              AnalyticsBase instanceBase = (AnalyticsBase) instance;
              // The plugin takes the manager's debug flag and log level, which the config may
              // already have overridden above.
              instanceBase._debugMode = this.isDebugMode();

              instanceBase._logLevel = this.getLogLevel();

              instanceBase.setInfo(info);
              instanceBase.setChannel(channel);
              analytics.put(analyticName, instanceBase);
              Log.i("TGTS", "[AnalyticsManager] Successfully load analytics: " + analyticName);
            }
          }
        }
      } catch (Exception e) {
        Log.e("TGTS", "[AnalyticsManager] Load analytics error", e);
      }
    }

  }

  public static AnalyticsManager getInstance() {
    return instance;
  }

  /**
   * Joins plugin versions with "|" in HashMap order, which is unspecified. For example, versions
   * "4.1" and "2.0" give "4.1|2.0" or "2.0|4.1". With no plugins the result is "".
   */
  public String getVersions() {
    String versions = "";

    for (Map.Entry entry : this.analytics.entrySet()) {
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      if (versions.isEmpty()) {
        versions = analytics.getVersion();
      } else {
        versions = versions + "|" + analytics.getVersion();
      }
    }

    return versions;
  }

  /**
   * Whole-string match; e.g. "7", "12" and "-3.5" pass, "abc" and "1x2" fail.
   */
  private boolean isNumeric(String str) {
    // Compiled on each call. Forms such as "1.", ".5" and "+3" fail because the pattern needs
    // digits on both sides of a dot and allows only a leading minus.
    Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
    return pattern.matcher(str).matches();
  }

  /**
   * Returns a new map and leaves params unchanged; null gives an empty map. For example,
   * {"event_value":"12", "event_value1":"abc", "level":3} becomes {"event_value":"12"}, with a
   * warning logged for each of the other two entries.
   */
  private HashMap<String, Object> filterParams(HashMap<String, Object> params) {
    HashMap<String, Object> newParams = new HashMap();
    if (params == null) {
      return newParams;
    }
    Iterator it = params.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry _entry = (Map.Entry) it.next();
      String key = (String) _entry.getKey();
      if (eventAttributeKeys.contains(key)) {
        newParams.put(key, params.get(key));
      } else if (eventValueKeys.contains(key)) {
        Object value = params.get(key);
        // Only String values are checked. A number, any other type, or a null value is copied
        // without the numeric test.
        if ((value instanceof String)) {
          if (isNumeric((String) value)) {
            newParams.put(key, params.get(key));
          } else {
            AnalyticsLogger.logWarn("Discard invalid parameter \"" +
                    key + ":" + params.get(key) + "\", value should be digital");
          }
        } else {
          newParams.put(key, params.get(key));
        }
      } else {
        AnalyticsLogger.logWarn("Discard invalid parameter \"" +
                key + ":" + params.get(key) + "\", key should be event_value[num] or event_attribute[num]");
      }
    }

    return newParams;
  }

  @Override
  public void trackEvent(String name) {
    // Only plugins whose customer-event flag is on get the call; the others are logged at verbose
    // level.
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();

      if (analytics.isTrackCustomerEventEnabled()) {
        analytics.trackEvent(name);
      } else {
        AnalyticsLogger.logVerbose(analytics.getName() + " disabled customer event!");
      }
    }
  }

  @Override
  public void trackCustomEvent(String name, HashMap<String, Object> params) {
    // Unlike the trackEvent overloads, this passes the call to every plugin without checking the
    // customer-event flag, and sends params unfiltered even to the Amazon plugin.
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();

      analytics.trackCustomEvent(name, params);
    }
  }

  @Override
  public void trackEvent(String name, HashMap<String, Object> params) {
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();

      if (analytics.isTrackCustomerEventEnabled()) {
        // The Amazon plugin is recognised by its getName() text and is the only one that gets the
        // filtered copy; every other plugin gets the caller's map as is.
        if (analytics.getName().equals("AnalyticsAmazon")) {
          analytics.trackEvent(name, filterParams(params));
        } else {
          analytics.trackEvent(name, params);
        }
      } else {
        AnalyticsLogger.logVerbose(analytics.getName() + " disabled customer event!");
      }
    }
  }

  @Override
  public void trackEvent(String name, HashMap<String, Object> params, double timed) {
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();

      if (analytics.isTrackCustomerEventEnabled()) {
        if (analytics.getName().equals("AnalyticsAmazon")) {
          // Same split as the two-argument overload, with timed passed through unchanged.
          analytics.trackEvent(name, filterParams(params), timed);
        } else {
          analytics.trackEvent(name, params, timed);
        }
      } else {
        AnalyticsLogger.logVerbose(analytics.getName() + " disabled customer event!");
      }
    }
  }

  @Override
  public void trackTimedEventBegin(String name) {
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();

      if (analytics.isTrackCustomerEventEnabled()) {
        analytics.trackTimedEventBegin(name);
      } else {
        AnalyticsLogger.logVerbose(analytics.getName() + " disabled customer event!");
      }
    }
  }

  @Override
  public void trackTimedEventBegin(String name, HashMap<String, Object> params) {
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();

      if (analytics.isTrackCustomerEventEnabled()) {
        analytics.trackTimedEventBegin(name, params);
      } else {
        AnalyticsLogger.logVerbose(analytics.getName() + " disabled customer event!");
      }
    }
  }

  @Override
  public void trackTimedEventEnd(String name) {
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();

      if (analytics.isTrackCustomerEventEnabled()) {
        analytics.trackTimedEventEnd(name);
      } else {
        AnalyticsLogger.logVerbose(analytics.getName() + " disabled customer event!");
      }
    }
  }

  @Override
  public void trackTimedEventEnd(String name, HashMap<String, Object> params) {
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();

      if (analytics.isTrackCustomerEventEnabled()) {
        analytics.trackTimedEventEnd(name, params);
      } else {
        AnalyticsLogger.logVerbose(analytics.getName() + " disabled customer event!");
      }
    }
  }

  @Override
  public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID) {
    // Gated by the purchase flag rather than the customer-event flag.
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();

      if (analytics.isTrackPurchaseEnabled()) {
        analytics.trackPurchase(productID, productName, unitPrice, quantity, transactionID);
      } else {
        AnalyticsLogger.logVerbose(analytics.getName() + " disabled purchase!");
      }
    }
  }

  @Override
  public void onCreate(Activity activity) {
    // super.onCreate runs before loadAnalytics, which opens assets through getActivity().
    super.onCreate(activity);
    this.loadAnalytics();
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      // Device id data comes from the base class's stored values, so setAndroidIDData and
      // setAndroidImeiData take effect on plugins only if called before onCreate.
      analytics.setAndroidIDData(super.getAndroidIdData());
      analytics.setAndroidImeiData(super.getAndroidImeiData());
      analytics.onCreate(activity);
      // Pushes the id stored by an earlier setCustomerUID. A later setCustomerUID only updates
      // this field and does not reach plugins.
      analytics.setCustomerUID("", this.customerUid);

      // Sends each plugin's own current debug flag and log level back through its setters, so
      // whatever those setters do runs after the plugin's onCreate.
      analytics.setDebugMode(analytics.isDebugMode());
      analytics.setLogLevel(analytics.getLogLevel());

      Log.d("TGTS", "onCreate: analytics is [" + analytics.getName() + "], version is [" + analytics.getVersion() + "].");
    }

    AnalyticsLogger.logDebugInfo("TGTS Version 1.2.3");
  }

  @Override
  public void onResume() {
    // Like the other lifecycle methods below, it calls every plugin in HashMap order, with no
    // defined order between plugins.
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.onResume();
    }

  }

  @Override
  public void onPause() {
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.onPause();
    }

  }

  @Override
  public void onStart() {
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.onStart();
    }

  }

  @Override
  public void onStop() {
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.onStop();
    }

  }

  @Override
  public void onDestroy() {
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.onDestroy();
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.onActivityResult(requestCode, resultCode, data);
    }

  }

  @Override
  public boolean onBackPressed() {
    // Every plugin is called and its answer ignored; the manager always reports the back press as
    // not handled.
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.onBackPressed();
    }

    return false;
  }

  @Override
  public void setUserID(String uid) {
    // Setters that call super first keep the value in the base class as well as forwarding it.
    // setExistingUser and setUserProperty skip that step and only forward.
    super.setUserID(uid);
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.setUserID(uid);
    }

  }

  @Override
  public void setExistingUser(boolean existing) {
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.setExistingUser(existing);
    }

  }

  @Override
  public void setGender(String gender) {
    super.setGender(gender);
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.setGender(gender);
    }

  }

  @Override
  public void setAge(int age) {
    super.setAge(age);
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.setAge(age);
    }

  }

  @Override
  public void setLevel(int level) {
    super.setLevel(level);
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.setLevel(level);
    }

  }

  @Override
  public void setDebugMode(boolean debug) {
    super.setDebugMode(debug);
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.setDebugMode(debug);
    }

  }

  @Override
  public void setCurrency(String currency) {
    super.setCurrency(currency);
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.setCurrency(currency);
    }

  }

  @Override
  public void setLogLevel(int logLevel) {
    super.setLogLevel(logLevel);
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.setLogLevel(logLevel);
    }

  }

  @Override
  public void setServerID(String serverID) {
    super.setServerID(serverID);
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.setServerID(serverID);
    }

  }

  @Override
  public String getUID(String name) {
    String uid = "";
    Log.i("TGTS", "[AnalyticsManager] getUID from AnalyticsAdjust " + this.analytics);

    if (this.analytics.containsKey("AnalyticsAdjust")) {
      uid = this.analytics.get("AnalyticsAdjust").getUID("");
    }

    Log.i("TGTS", "[AnalyticsManager] getUID from AnalyticsAdjust value " + uid);
    return uid;

  }

  @Override
  public String getCustomerUID(String name) {
    return this.customerUid;
  }

  @Override
  public void setCustomerUID(String name, String value) {
    if (value != null && !"".equals(value)) {
      this.customerUid = value;
    }

  }

  @Override
  public void setAndroidImeiData(String imei) {
    // Stored in the base class only, not forwarded; plugins receive it during onCreate.
    super.setAndroidImeiData(imei);
  }

  @Override
  public void setAndroidIDData(String androidId) {
    super.setAndroidIDData(androidId);
  }

  @Override
  public void setUserProperty(String key, String value) {
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.setUserProperty(key, value);
    }

  }

  /**
   * Has an effect only before the first successful load, since the map is filled once.
   */
  public void setEnvironment(String env) {
    this.environment = env;
  }

  @Override
  public void setPushToken(String token) {
    super.setPushToken(token);
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.setPushToken(token);
    }

  }

  @Override
  public void setRegister(String registrationMethod, boolean success) {
    super.setRegister(registrationMethod, success);
    Iterator it = this.analytics.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
      analytics.setRegister(registrationMethod, success);
    }

  }

  /**
   * Finds the Adjust plugin by getName() and casts it. Before loading, or without Adjust in the
   * config, nothing is set and no error is raised.
   */
  public void setAdjustAttributionCallback(AdjustAttributionCallback callback) {
    Iterator it = this.analytics.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();

      if (analytics.getName().equals("AnalyticsAdjust")) {
        AnalyticsAdjust adjust = (AnalyticsAdjust) analytics;
        adjust.setAttributionCallback(callback);
      }
    }
  }

  /**
   * Same as setAdjustAttributionCallback: it has no effect before the Adjust plugin is loaded.
   */
  public void setAdjustDeeplinkResponseCallback(AdjustDeeplinkResponseCallback callback) {
    Iterator it = this.analytics.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      AnalyticsBase analytics = (AnalyticsBase) entry.getValue();

      if (analytics.getName().equals("AnalyticsAdjust")) {
        AnalyticsAdjust adjust = (AnalyticsAdjust) analytics;
        adjust.setDeeplinkResponseCallback(callback);
      }
    }
  }
}
