/*
 * Holds the game's SharedPreferences store and resource root path, and works out at startup
 * whether this is a first run or a newer install. setupData must run first: it calls initPrefs,
 * which sets dataDir and opens the preferences file named by the activity's custom tag. It then
 * sets firstRun and versionChanged and seeds default values. Every save method writes through the
 * one shared editor and commits at once. After reset, the save methods and getUserLanguage throw
 * NullPointerException until setupData runs again.
 */
package com.minelor.engine.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.common.LocaleUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.platformsdk.AnalyticsUtils;

import java.util.Locale;

public class DataUtils
{
    /**
     * SharedPreferences
     */
    private static SharedPreferences prefs;
    /**
     * Created in initPrefs and shared by the save methods and setupData; null before setup and
     * after reset.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Root path of the game's resource data
     */
    public static String dataDir = "";

    interface Keys
    {
        final static String KEY_CURRENT_VERSION_CODE = "KEY_CURRENT_VERSION_CODE";
        final static String KEY_HAS_UNZIP_DATA = "KEY_HAS_UNZIP_DATA";
        final static String KEY_USER_SET_LANGUAGE = "KEY_USER_SET_LANGUAGE";
    }
    
    /**
     * Set by checkVersion; it keeps its earlier value, 0 at first, when the package lookup fails.
     */
    private static int currentVersionCode = 0;
    /**
     * Both are written only by setupData.
     */
    private static boolean firstRun = false;
    private static boolean versionChanged = false;

    private static void initPrefs()
    {
        {
            // init data dir path
            DataUtils.dataDir = CommonUtils.getGameRootPath() + AnalyticsUtils.APP_SUB_PATH;
            DebugUtil.LogDebug("TFF-DataUtils", "fuck resource dir: " + DataUtils.dataDir);
        }

        // GameActivity.instance must already exist; MODE_PRIVATE keeps the file private to this
        // app.
        DataUtils.prefs = GameActivity.instance.getSharedPreferences(GameActivity.instance.getCustomTag(), Context.MODE_PRIVATE);
        DataUtils.editor = prefs.edit();
    }

    public static SharedPreferences getPrefs()
    {
        return DataUtils.prefs;
    }

    public static void saveBoolean(String key, boolean value)
    {
        DataUtils.editor.putBoolean(key, value);
        // commit writes synchronously, so the value is stored before the method returns.
        DataUtils.editor.commit();
    }

    public static void saveInt(String key, int value)
    {
        DataUtils.editor.putInt(key, value);
        DataUtils.editor.commit();
    }

    public static void saveString(String key, String value)
    {
        DataUtils.editor.putString(key, value);
        DataUtils.editor.commit();
    }

    public static void setupData()
    {
        DataUtils.initPrefs();

        {
            // check whether first run
            if (DataUtils.getPrefs().getInt(Keys.KEY_CURRENT_VERSION_CODE, -1) == -1)
            {
                DataUtils.firstRun = true;
            }

            // check whether version changed
            DataUtils.versionChanged = DataUtils.checkVersion();

            // Runs whenever KEY_HAS_UNZIP_DATA is absent or false, and each time it overwrites
            // BUILD, COMBAT and the saved language with defaults.
            if (!DataUtils.prefs.getBoolean(DataUtils.Keys.KEY_HAS_UNZIP_DATA, false))
            {
                DataUtils.editor.putBoolean("BUILD", true);
                DataUtils.editor.putBoolean("COMBAT", true);
                DataUtils.editor.putString(DataUtils.Keys.KEY_USER_SET_LANGUAGE, DataUtils.getSystemLanguage());
                DataUtils.editor.commit();
            }
        }

    }

    /**
     * whether external storage mounted
     * 
     * @return true if external storage is mounted
     */
    public static boolean isExternalStorageMounted()
    {
        final String state = Environment.getExternalStorageState();
        // compareTo returning 0 means the state string equals MEDIA_MOUNTED.
        return state.compareTo(Environment.MEDIA_MOUNTED) == 0;
    }

    /**
     * check whether version changed
     * 
     * @return true if the installed version code is newer than the saved one
     */
    public static boolean checkVersion()
    {
        boolean versionChanged = false;

        // get current version code
        PackageManager packageManager = GameActivity.instance.getPackageManager();
        try
        {
            currentVersionCode = packageManager.getPackageInfo(GameActivity.instance.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            DebugUtil.LogException("TFF-DataUtils", e);
        }

        // Example: saved 5 and installed 7 saves 7 and returns true; saved 7 and installed 7
        // returns false; with nothing saved, -1 is below any installed code, so the first run
        // counts as changed. A lower installed code returns false and leaves the saved value
        // alone.
        if (DataUtils.getPrefs().getInt(DataUtils.Keys.KEY_CURRENT_VERSION_CODE, -1) < currentVersionCode)
        {
            DataUtils.saveInt(DataUtils.Keys.KEY_CURRENT_VERSION_CODE, currentVersionCode);
            versionChanged = true;
        }

        return versionChanged;
    }

    public static String getSystemLanguage()
    {
        // The default locale's language code is passed through LocaleUtils.localizeLanguage before
        // use.
        return LocaleUtils.localizeLanguage(Locale.getDefault().getLanguage());
    }

    public static String getUserLanguage()
    {
        // Falls back to the current system language when the user has never picked one.
        String language = DataUtils.prefs.getString(Keys.KEY_USER_SET_LANGUAGE, DataUtils.getSystemLanguage());
        
        DebugUtil.LogInfo("TFF-DataUtils", "getCurrentLanguageCode: " + language);
        return language;
    }

    public static void reset()
    {
        // Does not clear dataDir, firstRun or versionChanged.
        DataUtils.prefs = null;
        DataUtils.editor = null;
    }
}
