/*
 * Collects device, app, screen, memory and storage facts for analytics, caches most of them in
 * static fields, and exposes them through static getters. init must run once with an Activity
 * before most other calls: it stores the activity, builds the file paths, then fills the caches in
 * a fixed order. The advertising IDs arrive later from background threads, so their getters return
 * an empty string until those threads finish. Some methods query live state on every call, such as
 * available memory, network type, Android ID and IMSI. Helpers also cover AES-GCM encryption with
 * a password-derived key, UTC timestamps, byte-size formatting, an MD5-based device ID and a
 * 15-day regular-user check.
 */
package com.minelor.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.common.ConnectionResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AnalyticsUtils {

    /**
     * Public preference-file name; getAppFirstOpenDate here stores its value in a different file,
     * "setting".
     */
    public static final String SHAREDPREFERENCES_NAME = "gl_sp";

    private final static String CLASS_NAME = "AnalyticsUtils";
    private final static String TAG = CLASS_NAME;

    /**
     * Day window shared by both isRegularUser overloads; differences are whole days, truncated
     * toward zero.
     */
    private final static int DATE_INTERVAL = 15;
    /**
     * Salt plus IV form a 28-byte header at the front of every buffer that aesEncryptToBytes
     * produces and aesDecryptByBytes reads.
     */
    private final static int AES_SALT_SIZE = 16;
    private final static int AES_IV_SIZE = 12;

    private static Handler deviceHandler = new Handler();
    /**
     * Set only by init. Methods that dereference it outside a try, such as getPackageName, throw
     * before init has run; the others catch the failure and return their default.
     */
    private static Activity mActivity = null;

    /**
     * init appends these to the files directory, so they must be assigned before init. With the
     * default empty values, appPath, docPath and cachePath all equal homePath.
     */
    public static String APP_SUB_PATH = "";
    public static String DOC_SUB_PATH = "";
    public static String AUTOUP_SUB_PATH = "";

    private static ActivityManager activityManager = null;
    private static ConnectivityManager connectManager = null;
    /**
     * Created once when the class loads, so every caller in the same process sees the same session
     * ID.
     */
    private static final String sessionID = UUID.randomUUID().toString();
    private static String osVersion = "";
    private static String deviceVersion = "";
    private static long cpuMaxFreq = 0;
    private static String cpuVendor = "";
    private static String cpuArchitecture = "";
    private static String cpuModelName = "";
    /**
     * Filled by the background thread that initPhoneInfo starts; it reads as an empty string until
     * that thread finishes.
     */
    private static String adid = "";
    private static String deviceid = "";
    private static double totalMemoryMB = 0.0;
    private static int heapSize = 0;
    private static long threshold = 0;
    private static double availableSpaceMB = 0.0;
    private static double totalSpaceMB = 0.0;

    /**
     * Stay at 1 until initScreenInfo computes them against the chosen design size.
     */
    private static float heightScale = 1.0f;
    private static float widthScale = 1.0f;
    private static int screenHeight;
    private static int screenWidth;

    private static String language = "";
    private static String country = "";
    private static String timeZone = "";

    private static String versionName = "";
    private static int versionCode = 0;
    private static String appName = "";
    private static String docPath = "";
    private static String appPath = "";
    private static String cachePath = "";
    private static String homePath = "";
    private static String tempPath = "";
    private static String externalPath = "";

    /**
     * Written under the class lock by the task in initGoogleAID and read through the synchronized
     * getGoogleAid.
     */
    private static String googleAid = "";

    private static String phone = "";
    private static String gpuVendor = "";
    private static String gpuModel = "";
    private static String fullName = "";

    private static final AnalyticsUtils sharedInstance = new AnalyticsUtils();

    public static ActivityManager getActivityManager() {
        return activityManager;
    }
    public static ConnectivityManager getConnectManager() {
        return connectManager;
    }

    public static String getSessionID() { return sessionID; }

    public static long getCpuMaxFreq() { return cpuMaxFreq; }
    public static String getCpuVendor() { return cpuVendor; }
    public static String getCpuArchitecture() { return cpuArchitecture; }
    public static String getCpuModelName() { return cpuModelName; }

    public static int getCpuProcessorCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getPhoneInfo() {
        // Joins the three values with a trailing pipe: an empty phone, vendor "V" and model "M"
        // give "|V|M|".
        return phone + "|" + gpuVendor + "|" + gpuModel + "|";
    }

    public static int getHeapSize() {
        return heapSize;
    }

    public static double getRunningAppMemoryMB() {
        double res = 0.0;
        try {
            // Only a process whose name equals the package name is measured. If several processes
            // match, the last match in the list wins.
            List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                if (appProcess.processName.equals(AnalyticsUtils.getPackageName())) {
                    int[] pids = new int[1];
                    pids[0] = appProcess.pid;
                    android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
                    // getTotalPrivateDirty reports kilobytes, so dividing by 1024 gives MB. Any
                    // failure, including init not having run, leaves the result at 0.0.
                    res = memoryInfo[0].getTotalPrivateDirty() / 1024.0;
                }
            }
        }catch (Exception e) {}
        return res;
    }
    /**
     * Queried live on every call, unlike getTotalMemoryMB, which returns the value cached during
     * init.
     */
    public static double getAvailableMemoryMB() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info.availMem / (1024.0 * 1024.0);
    }
    public static double getTotalMemoryMB() { return totalMemoryMB; }
    public static long getThreshold() { return threshold; }

    public static double getAvailableSpaceMB() { return availableSpaceMB; }
    public static double getTotalSpaceMB() { return totalSpaceMB; }

    public static String getAppName() { return appName; }
    public static String getVersionName() { return versionName; }
    public static int getVersionCode() { return versionCode; }

    public static String getDeviceFullName() { return fullName; }

    public static String getLanguage() { return language; }
    public static String getCountry() { return country; }
    public static String getTimeZone() { return timeZone; }
    public static String getOsVersion() { return osVersion; }
    public static String getDeviceVersion() { return deviceVersion; }
    public static String getGpuVendor() { return gpuVendor; }
    public static String getGpuModel() { return gpuModel; }
    public static void setGpuVendor(String vendor) {
        AnalyticsLogger.logDebug("AnalyticsUtils.setGpuVender:" + vendor);
        gpuVendor = vendor;
    }
    public static void setGpuModel(String model) {
        AnalyticsLogger.logDebug("AnalyticsUtils.setGpuModel:" + model);
        gpuModel = model;
    }

    public static String getLocaleCountry() { return Locale.getDefault().getCountry(); }
    public static String getLocaleLanguage() { return Locale.getDefault().getLanguage(); }
    public static String getPlatform() { return "Android"; }
    public static String getPackageName() { return mActivity.getPackageName(); }

    public static long getPackageSize() {
        long size = 0;
        try {
            // The size in bytes of the installed package file at sourceDir; 0 when the lookup or
            // file access fails.
            size = new File(mActivity.getPackageManager().getApplicationInfo(getPackageName(), 0).sourceDir).length();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return size;
    }
    public static String getMarketType() {
        // 0 means Google Play services are available
        if (googlePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS) return "Google Play";
        else return "Unknown";
    }

    public static String getDocPath() { return docPath; }
    public static String getCachePath() { return cachePath; }
    public static String getAppPath() { return appPath; }
    public static String getHomePath() { return homePath; }
    public static String getTempPath() { return tempPath; }
    public static String getExternalPath() { return externalPath; }
    public static String getAdid() { return adid; }
    public static String getThirdPartyID() { return AnalyticsManager.getInstance().getUID(""); }
    /** Seconds since the epoch at which the app was first installed, 0 when unknown. */
    public static int getFirstInstallTime() {
        try {
            // firstInstallTime is in milliseconds; dividing by 1000 and casting to int gives whole
            // seconds.
            return (int) (mActivity.getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime / 1000);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
    /** Offset of the local time zone from UTC now, in seconds. */
    public static int getTimeZoneDiff() { return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000; }
    /** Total and available memory in MB. */
    public static long getTotalMem() { return (long) totalMemoryMB; }
    public static long getAvailMem() { return (long) getAvailableMemoryMB(); }

    //----------------- Screen -----------------
    public static float getWidthScale() { return widthScale; }
    public static float getHeightScale() { return heightScale; }

    public static float getMinScale() {
        // The smaller of the two axis scales. For example, scales of 1.6875 and 1.69 return
        // 1.6875.
        return widthScale > heightScale ? heightScale : widthScale;
    }
    public static float getMaxScale() { return widthScale > heightScale ? widthScale : heightScale; }

    public static int getScreenWidth() { return screenWidth; }
    public static int getScreenHeight() { return screenHeight; }


    /*
     * shared instance.
     */
    public static AnalyticsUtils sharedInstance() {
        return sharedInstance;
    }


    /**
     * initialize util object.
     * @function: init
     * @param activity
     * @return void
     */
    public void init(Activity activity) {
        // The activity must be stored first because every init step below reads mActivity,
        // directly or through getPackageName.
        mActivity = activity;
        homePath = activity.getFilesDir().getAbsolutePath();
        // Paths are plain string concatenation, so a sub-path needs its own leading separator to
        // form a child directory.
        appPath = homePath + APP_SUB_PATH;
        docPath = homePath + DOC_SUB_PATH;
        cachePath = homePath + AUTOUP_SUB_PATH;
        tempPath = activity.getCacheDir().getAbsolutePath();
        File external = activity.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the path is then an
        // empty string.
        externalPath = external != null ? external.getAbsolutePath() : "";
        activityManager = (ActivityManager) mActivity.getSystemService(Activity.ACTIVITY_SERVICE);
        connectManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // initMemInfo must follow the activityManager assignment above because it dereferences
        // that field. The last two steps return at once after starting background work.
        initMemInfo();
        initScreenInfo();
        initSysInfo();
        initAppInfo();
        initPhoneInfo();
        initSpaceInfo();
        initGoogleAID();
    }

    private static void initGoogleAID() {
        // The advertising-ID lookup blocks, so it runs in an AsyncTask rather than on the calling
        // thread.
        AsyncTask<Void,Void,String> aidLoader = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String id = "";
                try {
                    int resultCode = googlePlayServicesAvailable(mActivity);
                    if (resultCode == ConnectionResult.SUCCESS) {
                        // Fetched only when Play services report SUCCESS; otherwise googleAid
                        // keeps its empty default and the result code is logged.
                        id = googlePlayAdvertisingId(mActivity);
                        synchronized (AnalyticsUtils.class) { googleAid = id; }
                        AnalyticsLogger.logDebug("AnalyticsUtils acquired google advertising id:" + googleAid);
                    }
                    else {
                        AnalyticsLogger.logDebug("AnalyticsUtils failed to get google advertising id, code " + resultCode);
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
                return id;
            }
        };
        aidLoader.execute();
    }

    /**
     * Synchronized on the class, matching the lock the background writer holds, so the reader sees
     * the latest assigned value.
     */
    public synchronized static String getGoogleAid() {
        return googleAid;
    }


    private static boolean checkPermission(Context context, String permission){
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        // Returns true only when the package manager reports PERMISSION_GRANTED for this package;
        // every other answer gives false.
        if (pm.checkPermission(permission,context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            result = true;
        }
        return result;
    }

    /****** get phone info  ********/
    private static void initPhoneInfo() {
        try{
            osVersion = android.os.Build.VERSION.RELEASE;
            // Joins brand, model and product with underscores, for example "B_M_P".
            deviceVersion = String.format("%s_%s_%s", android.os.Build.BRAND, android.os.Build.MODEL,android.os.Build.PRODUCT);

            cpuMaxFreq = getCpuMaxFrequence();
            cpuVendor = getCPUValueByKey("Hardware");
            cpuArchitecture = getCPUValueByKey("CPU architecture");
            // Takes the first cpuinfo line that contains either "Processor" or "model name",
            // because the two keys name this field on different CPU families.
            cpuModelName = getCPUValueByKey("Processor", "model name");

            TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        }catch(Exception e) {
            e.printStackTrace();
        }

        // adid is fetched a second time here, on a plain thread, with the same blocking lookup
        // that initGoogleAID uses. Its value appears only once this thread finishes.
        Thread uidThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    adid = googlePlayAdvertisingId(mActivity);
                }catch (Exception e) {e.printStackTrace();}
            }
        });
        uidThread.start();

        // Manufacturer and model joined with a pipe, for example "M|X".
        fullName = Build.MANUFACTURER + "|" + android.os.Build.MODEL;
    }

    @SuppressLint("NewApi")
    private static void initSpaceInfo() {
        try {
            File externalFile = Environment.getExternalStorageDirectory();
            // Reports the shared external storage volume, not internal storage;
            // getTotalInternalMemorySize covers the data directory.
            StatFs sf = new StatFs(externalFile.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The long variants avoid int overflow on large volumes. They exist from API 18,
                // which the version check guards.
                availableSpaceMB = (sf.getAvailableBlocksLong() * sf.getBlockSizeLong() / (1024.0 * 1024.0));
                totalSpaceMB = (sf.getBlockCountLong() * sf.getBlockSizeLong() / (1024.0 * 1024.0));
            } else {
                // On older APIs, the cast to long comes before the multiply: 1,000,000 blocks of
                // 4096 bytes make 4,096,000,000, which would overflow int.
                availableSpaceMB = ((long) sf.getAvailableBlocks() * sf.getBlockSize() / (1024.0 * 1024.0));
                totalSpaceMB = ((long) sf.getBlockCount() * sf.getBlockSize() / (1024.0 * 1024.0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * use aes to encrypt key and value.
     * The result is a random 16-byte salt, a random 12-byte iv, then the AES/GCM ciphertext.
     * @function aesEncryptToBytes
     * @param content, password
     * @return byte[]
     * @throws Exception
     */
    public static byte[] aesEncryptToBytes(String content, String password) throws Exception {
        byte[] saltAndIv = new byte[AES_SALT_SIZE + AES_IV_SIZE];
        // One random draw fills both the salt and the IV, so each call yields a new key salt and
        // nonce even for the same content and password.
        new SecureRandom().nextBytes(saltAndIv);
        SecretKeySpec key = aesKey(password, saltAndIv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] byteContent = content.getBytes("utf-8");
        // The 128-bit tag length means getOutputSize is the content length plus 16. A 5-byte input
        // therefore produces 28 + 5 + 16 = 49 bytes.
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, saltAndIv, AES_SALT_SIZE, AES_IV_SIZE));
        byte[] result = Arrays.copyOf(saltAndIv, saltAndIv.length + cipher.getOutputSize(byteContent.length));
        // The ciphertext and tag are written straight after the copied header, completing the
        // salt, IV, ciphertext layout in a single array.
        cipher.doFinal(byteContent, 0, byteContent.length, result, saltAndIv.length);
        return result;
    }

    /**
     * use aes to decrypt key and value.
     * @function aesDecryptByBytes
     * @param content, password
     * @return
     * @throws Exception
     */
    public static String aesDecryptByBytes(byte[] content, String password) throws Exception {
        // The key is rebuilt from the first 16 bytes of the buffer, which must be the salt that
        // aesEncryptToBytes wrote, and from the same password.
        SecretKeySpec key = aesKey(password, content);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is read from bytes 16 to 27. A buffer shorter than that header makes this spec,
        // or the doFinal below, throw.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, content, AES_SALT_SIZE, AES_IV_SIZE));// 初始化
        int headerSize = AES_SALT_SIZE + AES_IV_SIZE;
        // doFinal checks the GCM tag, so a wrong password or altered bytes throw instead of
        // returning text. The bytes are decoded with the platform default charset.
        byte[] result = cipher.doFinal(content, headerSize, content.length - headerSize);
        return new String(result);
    }

    /** The 128-bit AES key derived with PBKDF2 from the password and the salt that data starts with. */
    private static SecretKeySpec aesKey(String password, byte[] data) throws Exception {
        // PBKDF2 with HMAC-SHA1, 10000 iterations and a 128-bit output, using only the first
        // AES_SALT_SIZE bytes of data as the salt.
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), Arrays.copyOf(data, AES_SALT_SIZE), 10000, 128);
        byte[] enCodeFormat = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec).getEncoded();
        return new SecretKeySpec(enCodeFormat, "AES");
    }

    /**
     * get current UTC date.
     * @function: getCurrentDate
     * @param no
     * @return string
     */
    public static String getCurrentDate() {
        // Uses the English locale so digits and separators do not vary with the device locale. The
        // zone is set to GMT+0, so the text is UTC with milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));

        Date date = new Date();
        String timestamp = sdf.format(date);
        return timestamp;
    }


    /**
     * get subscriber id
     * @function: getIMSI
     * @param no
     * @return string
     */
    public static String getIMSI() {
        /* IMSI */
        String res = null;
        try {
            TelephonyManager telMgr = (TelephonyManager) mActivity.getSystemService(Activity.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the lookup is skipped and null is returned. Exceptions from
            // the telephony service are caught and also give null.
            if (checkPermission(mActivity,"android.permission.READ_PHONE_STATE")){
                res = telMgr.getSubscriberId();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }


    /**
     * IMEI is not read; always returns null.
     * @function: getIMEI
     * @param no
     * @return string
     */
    public static String getIMEI() {
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) mActivity.getSystemService(Activity.TELEPHONY_SERVICE);
            checkPermission(mActivity,"android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * check if the phone is rooted.
     * @function: isRoot
     * @param no
     * @return boolean
     */
    public static boolean isRoot() {
        boolean rooted = false;
        try {
            // Reports rooted when an su binary exists at either of these two system paths; any
            // other file layout counts as not rooted.
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                rooted = false;
            } else {
                rooted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rooted;
    }


    /**
     * get android id.
     * @function: getAndroidId
     * @param no
     * @return string
     */
    public static String getAndroidId() {
        String uuid = null;
        try {
            uuid = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(TAG, "getAndroidId: android id is :  " + uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * get total internal memory size in KB.
     * @function: getTotalInternalMemorySize
     * @param no
     * @return long
     */
    public static long getTotalInternalMemorySize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // The block size is converted to whole KB before multiplying: 4096-byte blocks count as 4
        // KB each.
        return statFs.getBlockCount() * (int) (statFs.getBlockSize() / 1024.0);
    }

    /**
     * get cpu info by key.
     * @function: getCPUValueByKey
     * @param key
     * @return string, null when no line matches
     */
    private static String getCPUValueByKey(String key) {
        return getCPUValueByKey(key, null);
    }

    /**
     * Scans /proc/cpuinfo line by line and stops at the first line containing key or secKey;
     * matching is a case-sensitive substring test.
     */
    private static String getCPUValueByKey(String key, String secKey) {
        String val = "";
        File cpuinfo = new File("/proc/cpuinfo");
        if (cpuinfo.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(cpuinfo));
                while ((val = br.readLine()) != null) {
                    if (val.contains(key) || (secKey != null && val.contains(secKey))) {
                        // Keeps everything after the first colon, including its leading space, so
                        // "Hardware : X" yields " X". The value is not trimmed.
                        val = val.split(":", 2)[1];
                        break;
                    }
                }
                br.close();
            } catch (Exception e) {
            }
        }
        // A key that no line holds leaves val null at the end of the file.
        return val == null ? "" : val;
    }

    /**
     * get maximum cpu frequency.
     * @function: getCpuMaxFrequence
     * @param no
     * @return long
     */
    private static long getCpuMaxFrequence() {
        String result = "";
        ProcessBuilder cmd;
        try {
            // cpuinfo_max_freq holds the cpu0 maximum in kHz as decimal text. Only cpu0 is read.
            String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                // Each 24-byte chunk becomes a string of all 24 bytes, zero filler included; trim
                // below strips that filler and the newline before parsing.
                result = result + new String(re);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        long res = 0;
        if(result.equals("")) {
            res = 0;
        }
        else {
            try {
                // Unreadable output, empty output or text that does not parse all give 0.
                res = Long.parseLong(result.trim());
            }catch (Exception ex) {
                ex.printStackTrace();
                res = 0;
            }
        }
        return res;
    }


    /**
     * MAC address is not read; always returns an empty string.
     * @function: GetMacAddress
     * @return string
     */
    public static String getMacAddress() {
        return "";
    }


    /**
     * check if it is wifi.
     * @function: IsWifi
     * @param no
     * @return boolean
     */
    public static boolean isWifi() {
        ConnectivityManager conMan = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active network of type TYPE_WIFI gives true. No active network, or a mobile one,
        // gives false.
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        if ((netInfo != null) && (netInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
            return true;
        }
        return false;
    }


    /**
     * IP address is not read; always returns an empty string.
     * @function: GetIpAddress
     * @param no
     * @return string
     */
    public static String getIpAddress() {
        return "";
    }


    /**
     * Format the size to let human generally easy to read.
     * @param size
     * @return
     */
    public static String formatSize(long size) {
        return formatSize(size, false);
    }

    public static String formatSize(long size, boolean lowerPrecision) {

        String type = "B";
        float size_float = size;
        // Each step divides by 1024 only while the value exceeds 900, so units change before the
        // number reaches four digits. For example, 1,500,000 bytes becomes 1464.84 KB, then 1.43
        // MB.
        if (size_float > 900) {
            size_float /= 1024;
            type = "KB";
        }
        if (size_float > 900) {
            size_float /= 1024;
            type = "MB";
        }
        if (size_float > 900) {
            size_float /= 1024;
            type = "GB";
        }
        if (size_float > 900) {
            size_float /= 1024;
            type = "TB";
        }
        if (size_float > 900) {
            size_float /= 1024;
            type = "PB"; // should be enough
        }
        String sizeStr;
        // Precision depends on magnitude: below 1 always two decimals; below 10 two, or one in
        // lowerPrecision mode; below 100 two, or none; otherwise none. So 1.43 MB prints "1.43MB",
        // or "1.4MB" in lowerPrecision mode.
        if (size_float < 1) // KB, B use 2 number on fraction
        {
            sizeStr = String.format(Locale.ENGLISH, "%.2f", size_float);
        } else if (size_float < 10) {
            if (lowerPrecision) {
                sizeStr = String.format(Locale.ENGLISH, "%.1f", size_float);
            } else {
                sizeStr = String.format(Locale.ENGLISH, "%.2f", size_float);
            }
        } else if (size_float < 100) {
            if (lowerPrecision) {
                sizeStr = String.format(Locale.ENGLISH, "%.0f", size_float);
            } else {
                sizeStr = String.format(Locale.ENGLISH, "%.2f", size_float);
            }
        } else {
            sizeStr = String.format(Locale.ENGLISH, "%.0f", size_float);
        }
        sizeStr += type;
        return sizeStr;
    }

    /**
     * convert to md5
     * @param in
     * @return
     */
    private static String md5Encode(String in) {
        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            AnalyticsLogger.logError(CLASS_NAME + e.getLocalizedMessage());
            return "";
        }
        char[] cs = in.toCharArray();
        byte[] b = new byte[cs.length];
        // Each char is narrowed to its low 8 bits, so only Latin-1 input hashes the same as its
        // UTF-8 bytes would.
        for (int i = 0; i < cs.length; i++) {
            b[i] = (byte) cs[i];
        }
        byte[] digest = digester.digest(b);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            int c = digest[i] & 0xff;
            // Pads single-digit bytes with a leading zero, so the digest always has 32 hex
            // characters before it is upper-cased.
            if (c < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(c));
        }
        String res = sb.toString().toUpperCase();
        return res;
    }

    /**
     * convert strings' hashmap to string.
     * @param map
     * @return
     */
    public static HashMap<String, String> convertToStringMap(HashMap<String, Object> map) {
        HashMap<String, String> ret = new HashMap<String, String>();
        if (map == null) {
            return ret;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            // Entries whose value is null are dropped; every other value is stored as its toString
            // text. A null map gives an empty result.
            if (value != null) {
                ret.put(key, value.toString());
            }
        }
        return ret;
    }

    public static String getUDID() {
        String uid = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            try {
                Class<?> c = Build.class;
                // Build.SERIAL is read through reflection, and a failure leaves the serial part
                // empty.
                Field field = c.getField("SERIAL");
                Object serial = field.get(null);
                uid = serial.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The Android ID comes first. A null Android ID becomes the text "null" in this
        // concatenation, and the MD5 of the combined string is the result.
        uid = getAndroidId() + uid;
        uid = md5Encode(uid);
        return uid;
    }

    public static int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a single digit number
                if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch(Exception e) {
            //Default to return 1 core
            return 1;
        }
    }

    /**
     * init memory info
     */
    @SuppressLint("NewApi")
    private void initMemInfo() {
        // getMemoryClass is the per-app heap limit in MB.
        heapSize = activityManager.getMemoryClass();

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);

        // totalMem exists from API 16. On older devices totalMemoryMB keeps its 0.0 default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            totalMemoryMB = info.totalMem / (1024.0 * 1024.0);
        }

        // threshold is the system's low-memory threshold in bytes, copied as is.
        threshold = info.threshold;
    }

    /**
     * init screen info
     */
    @SuppressWarnings("deprecation")
    private void initScreenInfo() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        boolean isLandscape = (display.getWidth() > display.getHeight());
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        float scrAspectRatio = 1.0f;
        // The ratio is always the long side over the short side, so it is at least 1 in either
        // orientation.
        if(isLandscape)scrAspectRatio = ((float) screenWidth) / ((float) screenHeight);
        else scrAspectRatio = ((float) screenHeight) / ((float) screenWidth);

        float designWidth = 640;
        float designHeight = 960;

        // The ratio picks one of three design sizes in the screen's orientation. A portrait
        // 1080x1920 screen has a ratio of about 1.78, so it takes 640x1136.
        if (scrAspectRatio > 1.6388888f) {
            // super long screen
            designWidth = isLandscape ? 1136 : 640;
            designHeight = isLandscape ? 640 : 1136;
        } else if (scrAspectRatio < 1.4166667f) {
            // ipad
            designWidth = isLandscape ? 1024 : 768;
            designHeight = isLandscape ? 768 : 1024;
        } else {
            designWidth = isLandscape ? 960 : 640;
            designHeight = isLandscape ? 640 : 960;
        }

        // Each axis is scaled on its own. In the 1080x1920 example, widthScale is 1080/640 =
        // 1.6875 and heightScale is 1920/1136, about 1.69.
        widthScale = screenWidth / designWidth;
        heightScale = screenHeight / designHeight;
    }

    /**
     * init system info
     */
    private void initSysInfo() {
        // getDisplayLanguage gives the language name, for example "English", while
        // getLocaleLanguage returns the code, for example "en".
        language = Locale.getDefault().getDisplayLanguage();
        country = Locale.getDefault().getCountry();
        timeZone = TimeZone.getDefault().getID();
    }

    private void initAppInfo() {
        String packageName = getPackageName();
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo packageInfo = null;
        ApplicationInfo appInfo = null;

        try {
            // If the package cannot be found, versionName, versionCode and appName keep their
            // defaults.
            packageInfo = pm.getPackageInfo(packageName, 0);
            appInfo = pm.getApplicationInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            appName = pm.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getNetworkType() {
        // "error" is returned when the telephony lookup throws, for example before init has run.
        String strNetworkType = "error";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telephonyManager.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    strNetworkType = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    strNetworkType = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    strNetworkType = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    strNetworkType = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    strNetworkType = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    strNetworkType = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    strNetworkType = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    strNetworkType = "EVDO rev. 0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    strNetworkType = "EVDO rev. A";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    strNetworkType = "EVDO rev. B";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    strNetworkType = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    strNetworkType = "LTE";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    strNetworkType = "HSPA+";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    strNetworkType = "iDen";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    strNetworkType = "eHRPD";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    // An unknown mobile type falls back to a Wi-Fi check, so Wi-Fi-only
                    // connections report "Wifi".
                    if(isWifi())
                        strNetworkType = "Wifi";
                    else
                        strNetworkType = "Unknown";
                    break;
                default:
                    // Network codes not listed above are reported with this generic label rather
                    // than as "Unknown".
                    strNetworkType = "New type of network";
                    break;
            }
        }
        catch (Exception e) {

        }
        return strNetworkType;
    }

    /**
     * get android device serial
     * @return
     */
    public static String getDeviceSerial() { return android.os.Build.SERIAL; }

    /**
     *
     * @return date time string of app user opened for the first time
     */
    public static String getAppFirstOpenDate() {
        Log.d(TAG, "getAppFirstOpenDate: ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SharedPreferences settings = mActivity.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        String appFirstStartTime = settings.getString("appFirstOpenDate", "");
        // The first call stores the value and later calls return it unchanged, so the date is
        // fixed at the first call, not at install.
        if (appFirstStartTime == null || "".equals(appFirstStartTime)) {
            Calendar c = Calendar.getInstance();
            // Subtracting the zone and DST offsets shifts the local time so that the default-zone
            // formatter prints UTC wall-clock text. At UTC+8, 20:00 local prints as 12:00.
            c.add(Calendar.MILLISECOND,
                    -(c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)));
            c.setTimeInMillis(c.getTimeInMillis());
            String utcDate = sdf.format(c.getTime());
            Log.d(TAG, "getAppFirstOpenDate: utc date string is " + utcDate);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("appFirstOpenDate", utcDate);
            // commit writes synchronously, so the stored date exists before this method returns.
            editor.commit();
            appFirstStartTime = utcDate;
            Log.d(TAG, "getAppFirstOpenDate: get app first open date by local time : " + appFirstStartTime);
        }
        else {
            Log.d(TAG, "getAppFirstOpenDate: app first open date is " + appFirstStartTime);
        }

        return appFirstStartTime;
    }

    /**
     * Judge user is a regular user.
     * User is a regular user whose app first open date should be 15 days after register date.
     *
     * @param registerDate user register date returned by server. The format is yyyy-MM-dd HH:mm:ss.
     * @param appFirstOpenDate
     * @return true if user is a regular user.
     */
    public static boolean isRegularUser(String registerDate, String appFirstOpenDate) {
        // The result stays true on every path except when both dates parse and fall within
        // DATE_INTERVAL days of each other. A parse failure keeps true.
        boolean isRegularUser = true;

        if (registerDate == null || registerDate.equals("")) {
            Log.d(TAG, "isRegularUser: registerDate should not be null or empty.");
            isRegularUser = true;
        }
        else {
            if (appFirstOpenDate == null || appFirstOpenDate.equals("")) {
                // When there is no first-open date, the register date is compared with the current
                // time instead.
                isRegularUser = isRegularUser(registerDate);
            }
            else {
                Log.d(TAG, "isRegularUser: \n register date is : " + registerDate
                        + "\n app first open date is " + appFirstOpenDate +"\n");

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date ordate = null;
                try {
                    ordate = formatter.parse(registerDate);
                    Date openDate = formatter.parse(appFirstOpenDate);
                    long ts = ordate.getTime() - openDate.getTime();
                    // Whole days, truncated. A gap of 15 days and 23 hours counts as 15 and gives
                    // false; 16 days gives true.
                    long dates = ts / (86400 * 1000);
                    if (Math.abs(dates) <= DATE_INTERVAL) {
                        isRegularUser = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return isRegularUser;
    }

    /**
     * Judge user is a regular user.
     * User is a regular user when current date is 15 days after his/her register date.
     *
     * @param registerDate user register date returned by server. The format is yyyy-MM-dd HH:mm:ss.
     * @return true if user is a regular user at current date.
     */
    public static boolean isRegularUser(String registerDate) {
        Log.d(TAG, "isRegularUser: ");
        boolean isRegularUser = true;

        if (registerDate == null || registerDate.equals("")) {
            Log.d(TAG, "isRegularUser: registerDate should not be null or empty.");
            isRegularUser = true;
        }
        else {
            // Same offset shift as getAppFirstOpenDate, so today is UTC wall-clock text, parsed
            // back in the default zone like registerDate.
            Calendar c = Calendar.getInstance();
            c.add(
                    Calendar.MILLISECOND,
                    -(c.get(Calendar.ZONE_OFFSET) + c
                            .get(Calendar.DST_OFFSET)));
            c.setTimeInMillis(c.getTimeInMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String todaystr = formatter.format(c.getTime());

            Date today = null;
            try {
                today = formatter.parse(todaystr);
            } catch (android.net.ParseException e1) {
                e1.printStackTrace();
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            Date ordate = null;
            try {
                ordate = formatter.parse(registerDate);
                long ts = today.getTime() - ordate.getTime();
                long dates = ts / (86400 * 1000);
                // Here true means more than DATE_INTERVAL whole days apart in either direction: 16
                // days gives true, 15 gives false.
                isRegularUser = Math.abs(dates) > DATE_INTERVAL;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return isRegularUser;
    }

    private static int googlePlayServicesAvailable(Context context) {
        // Starts at 1, a value other than ConnectionResult.SUCCESS, so any reflection failure is
        // treated as Play services being unavailable.
        int retVal = 1;
        try {
            Class clsGoogleApiAvailability = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            Method getInstMethod = clsGoogleApiAvailability.getMethod("getInstance");
            Method availMethod = clsGoogleApiAvailability.getMethod("isGooglePlayServicesAvailable", Context.class);
            Object googleApiAvailability = getInstMethod.invoke(null);
            // Classes and methods are found by name at run time. A missing library raises an
            // exception that is swallowed here rather than stopping the caller.
            retVal = (Integer) availMethod.invoke(googleApiAvailability, context);
        }
        catch (Exception ignored) {}
        return retVal;
    }

    /**
     * Blocks while it contacts Play services, which is why its callers in this class run it on
     * background threads.
     */
    private static String googlePlayAdvertisingId(Context context) {
        String retVal = "";
        try {
            Class clsAdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvIdInfoMethod = clsAdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);
            Class clsAdvertisingIdClientInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            Method getIdMethod = clsAdvertisingIdClientInfo.getMethod("getId");
            Object advertisingIdInfo = getAdvIdInfoMethod.invoke(null, context);
            retVal = (String)getIdMethod.invoke(advertisingIdInfo);
            // A null ID and any reflection or lookup failure both give an empty string, so callers
            // never receive null.
            if (retVal == null) retVal = "";
        } catch (Exception ignored) {}
        return retVal;
    }
}
