/*
 * Checks the device and app facts the engine reads through CommonUtils, comparing them with values
 * set on Robolectric shadows or computed here the same way. beforeStart plants the memory figures,
 * and the test sets telephony, display and connectivity state just before each matching call,
 * because the calls read the state current at that moment. network() builds the NetworkInfo
 * objects the connectivity shadow returns.
 */
package com.minelor.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.minelor.GameHarness;
import com.minelor.engine.utils.common.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;

/** Job 7: the device and app facts the engine asks for. */
public class DeviceFactsTest extends GameHarness {
    @Override
    protected void beforeStart() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 << 30 bytes is 3072 MiB and 1 << 30 is 1024 MiB, the figures the memory calls are
        // expected to return.
        memory.totalMem = 3L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private static NetworkInfo network(int type, int subtype, String subtypeName, State state) {
        // The detailed state is taken by name from the plain state, and the subtype name, which
        // newInstance does not take, is written to its field directly.
        NetworkInfo info = ShadowNetworkInfo.newInstance(DetailedState.valueOf(state.name()), type, subtype, true, state);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        return info;
    }

    @Test
    public void engineGetsTheDeviceAndAppFacts() throws Exception {
        assertEquals("gplay", CommonUtils.getChannel());
        assertEquals("1.0", CommonUtils.getAppVersion());
        assertEquals("1", CommonUtils.getAppVersionCode());
        assertEquals("com.minelor.brutalage.gplay.me", CommonUtils.getBundleIdentifier());
        assertEquals("Minelor", CommonUtils.getGameName());
        assertEquals(TimeZone.getDefault().getID(), CommonUtils.getTimeZone());
        // The offset is compared in seconds at the current instant.
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000, CommonUtils.getTimeZoneDiff());
        assertEquals(Build.VERSION.RELEASE, CommonUtils.getOSVersion());
        assertEquals("5e1f2a3b4c5d6e7f", CommonUtils.getAndroidId());
        // The UDID is the MD5 of the Android id joined with Build.SERIAL as ISO-8859-1 bytes,
        // written as 32 upper-case hex digits with leading zeros kept.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("5e1f2a3b4c5d6e7f" + Build.SERIAL).getBytes("ISO-8859-1"));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), CommonUtils.getUDID());
        assertEquals(3072, CommonUtils.getAndroidDeviceMem());
        assertEquals(1024, CommonUtils.getAndroidDeviceAvailMem());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setYdpi(264);
        assertEquals(12, CommonUtils.getDragPixes());
        // The SIM country is trimmed and upper-cased; an empty one falls back to the default
        // locale's country.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(" fr ");
        assertEquals("FR", CommonUtils.getCountryCode());
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("");
        assertEquals(Locale.getDefault().getCountry(), CommonUtils.getCountryCode());
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A connected Wi-Fi network, set both as active and by type, reads as wifi.
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, 0, "", State.CONNECTED);
        net.setActiveNetworkInfo(wifi);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals("wifi", CommonUtils.getNetworkType());
    }

    /**
     * Wi-Fi is marked disconnected so that the mobile subtype decides the answer; each case pairs
     * a subtype and its name with the expected generation, NR giving "*g", and no active network
     * gives an empty string.
     */
    @Test
    public void networkTypeNamesTheMobileGeneration() {
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                network(ConnectivityManager.TYPE_WIFI, 0, "", State.DISCONNECTED));
        Object[][] cases = {
                {TelephonyManager.NETWORK_TYPE_EDGE, "EDGE", "2g"},
                {TelephonyManager.NETWORK_TYPE_HSPAP, "HSPAP", "3g"},
                {TelephonyManager.NETWORK_TYPE_LTE, "LTE", "4g"},
                {TelephonyManager.NETWORK_TYPE_TD_SCDMA, "TD-SCDMA", "3g"},
                {TelephonyManager.NETWORK_TYPE_NR, "NR", "*g"},
        };
        for (Object[] c : cases) {
            NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, (Integer) c[0], (String) c[1],
                    State.CONNECTING);
            net.setActiveNetworkInfo(mobile);
            net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
            assertEquals((String) c[1], c[2], CommonUtils.getNetworkType());
        }
        net.setActiveNetworkInfo(null);
        assertEquals("", CommonUtils.getNetworkType());
    }
}
