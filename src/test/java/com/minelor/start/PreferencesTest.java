/*
 * Checks the shared preferences file the game keeps. It covers what start writes on a first run,
 * how the saved version code only ever moves up, that an install already unpacked keeps the
 * player's values, and how system and chosen languages map to the codes the engine uses.
 */
package com.minelor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.minelor.GameHarness;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.data.DataUtils;

import org.junit.Test;

import java.util.Locale;

/** Job 8: preferences set up at start, the saved version, and the player's language. */
public class PreferencesTest extends GameHarness {
    private static final String VERSION = "KEY_CURRENT_VERSION_CODE";
    private static final String LANGUAGE = "KEY_USER_SET_LANGUAGE";

    private SharedPreferences prefs() {
        // Mode 0 is private. Android hands back one cached instance per file name, which lets
        // assertSame show that DataUtils works on this same file.
        return game.getSharedPreferences("minelor_game", 0);
    }

    @Test
    public void firstRunSetsUpPreferencesAndTheEngineSetsTheLanguage() {
        SharedPreferences prefs = prefs();
        assertSame(prefs, DataUtils.getPrefs());
        // A first run records version 1 and turns both BUILD and COMBAT on.
        assertEquals(1, prefs.getInt(VERSION, -1));
        assertTrue(prefs.getBoolean("BUILD", false));
        assertTrue(prefs.getBoolean("COMBAT", false));
        assertEquals("en", prefs.getString(LANGUAGE, null));
        // The engine's cn is read back as zh_Hans, and an unknown code falls back to en.
        CommonUtils.setLocale("cn");
        assertEquals("zh_Hans", DataUtils.getUserLanguage());
        CommonUtils.setLocale("klingon");
        assertEquals("en", prefs.getString(LANGUAGE, null));
    }

    @Test
    public void newerInstallRaisesTheSavedVersionButNeverLowersIt() {
        prefs().edit().putInt(VERSION, 0).commit();
        // A saved 0 is below the installed 1, so checkVersion reports true and saves 1. Once the
        // two are equal it reports false.
        assertTrue(DataUtils.checkVersion());
        assertEquals(1, prefs().getInt(VERSION, -1));
        assertFalse(DataUtils.checkVersion());
        prefs().edit().putInt(VERSION, 5).commit();
        // A saved 5 is above the installed 1, so it is left alone and reported as false.
        assertFalse(DataUtils.checkVersion());
        assertEquals(5, prefs().getInt(VERSION, -1));
    }

    @Test
    public void unpackedDataKeepsThePlayersChoices() {
        prefs().edit().putBoolean("KEY_HAS_UNZIP_DATA", true).putString(LANGUAGE, "fr").putBoolean("BUILD", false).commit();
        // With the unpacked flag set, setup keeps fr and BUILD off instead of writing the
        // first-run values.
        DataUtils.setupData();
        assertEquals("fr", DataUtils.getUserLanguage());
        assertFalse(prefs().getBoolean("BUILD", true));
    }

    @Test
    public void chineseSystemLanguageIsLocalised() {
        Locale saved = Locale.getDefault();
        // The default locale is global to the JVM, so the finally block restores it for later
        // tests.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            assertEquals("cn", DataUtils.getSystemLanguage());
            prefs().edit().remove(LANGUAGE).commit();
            // With no saved choice, the user language falls back to the system's, here cn.
            assertEquals("cn", DataUtils.getUserLanguage());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
