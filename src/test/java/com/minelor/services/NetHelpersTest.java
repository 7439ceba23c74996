/*
 * Checks that the engine's static helpers in NetUtils and SecurityUtils round-trip their own
 * output. Each crypto test feeds one helper's result into its inverse and expects the original
 * back, or null and empty results for bad input. The network part rebuilds shadowed wifi and
 * mobile NetworkInfo for every case, then reads the string CommonUtils.getNetworkType maps it to.
 */
package com.minelor.services;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.net.NetworkInfo.State.*;
import static android.telephony.TelephonyManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.minelor.GameHarness;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.utils.network.SecurityUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Job 20 and the network-type mapping: the engine's crypto, encoding and network helpers. */
public class NetHelpersTest extends GameHarness {
    /**
     * The same bytes NetUtils.fuck returns. The tests use them both as a 16-byte AES key and as a
     * 16-byte IV.
     */
    private static final byte[] KEY = "StandInEngineKey".getBytes(UTF_8);

    @Test
    public void encodingHelpersAndTheDefaultKeyRoundTrip() throws Exception {
        assertEquals("StandInEngineKey", NetUtils.fuck());
        String sent = NetUtils.aesDefaultEncrypt("", "{\"uid\":7}");
        // aesDefaultEncrypt gives URL-encoded base64. Decoding and then re-encoding must give back
        // exactly the same string.
        String base64 = NetUtils.urlDecode(sent);
        assertEquals("url-encoded base64", sent, NetUtils.urlEncode(base64));
        assertEquals("{\"uid\":7}", NetUtils.aesDefaultDecrypt(base64.getBytes(UTF_8)));
        // decryptBytes yields the same plain text as aesDefaultDecrypt, as bytes instead of a
        // String.
        assertArrayEquals("{\"uid\":7}".getBytes(UTF_8), NetUtils.decryptBytes(base64.getBytes(UTF_8)));
        // md5Encode returns the digest as upper-case hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", NetUtils.md5Encode("abc"));
        assertEquals("aGk/Pw==", NetUtils.encodeBase64("hi??"));
        // Spaces become + and reserved characters become percent escapes, as in form encoding.
        assertEquals("a+b%26c%3D", NetUtils.urlEncode("a b&c="));
    }

    @Test
    public void aesRoundTripsWithEveryKeySizeAndRejectsBadKeys() throws Exception {
        byte[] data = "sixteen byte msg and more".getBytes(UTF_8);
        // AES accepts only 16, 24 or 32 byte keys. Each size is tried with a 16-byte IV (CBC) and
        // with no IV.
        for (int size : new int[] {16, 24, 32}) {
            byte[] key = new byte[size];
            key[0] = (byte) size;
            assertArrayEquals(data, SecurityUtils.aesDecrypt(SecurityUtils.aesEncrypt(data, key, KEY), key, KEY));
            assertArrayEquals("ECB without an IV", data,
                    SecurityUtils.aesDecrypt(SecurityUtils.aesEncrypt(data, key, null), key, null));
        }
        // Bad sizes give null rather than an exception: a 15-byte key or an 8-byte IV here, and a
        // 17-byte key or a 15-byte IV on decrypt.
        assertNull(SecurityUtils.aesEncrypt(data, new byte[15], null));
        assertNull(SecurityUtils.aesEncrypt(data, KEY, new byte[8]));
        byte[] sealed = SecurityUtils.aesEncrypt(data, KEY, null);
        assertNull(SecurityUtils.aesDecrypt(sealed, new byte[17], null));
        assertNull(SecurityUtils.aesDecrypt(sealed, KEY, new byte[15]));
        assertNull("a wrong key fails the padding", SecurityUtils.aesDecrypt(sealed, "WrongEngineKey!!".getBytes(UTF_8), null));
        assertEquals("a short key gives nothing", "", SecurityUtils.encryptString("x", "short"));
        // Input that is not base64 gives an empty string, not null.
        assertEquals("", NetUtils.aesDefaultDecrypt("not base64 at all".getBytes(UTF_8)));
    }

    /** Sets up wifi (active when given) and mobile, and asks the game for the network type. */
    private String type(NetworkInfo.State wifi, int subtype, String name, NetworkInfo.State mobile) {
        // A null wifi state leaves no wifi NetworkInfo at all, so the mobile one becomes the
        // active network.
        NetworkInfo w = wifi == null ? null : ShadowNetworkInfo.newInstance(null, TYPE_WIFI, 0, true, wifi);
        NetworkInfo m = ShadowNetworkInfo.newInstance(null, TYPE_MOBILE, subtype, true, mobile);
        // The subtype name is not a parameter of newInstance, so it is written into the field by
        // reflection.
        ReflectionHelpers.setField(m, "mSubtypeName", name);
        connectivity().setNetworkInfo(TYPE_WIFI, w);
        connectivity().setNetworkInfo(TYPE_MOBILE, m);
        // Wifi is made active whenever it is given, even while it is connecting or disconnected.
        connectivity().setActiveNetworkInfo(w != null ? w : m);
        return CommonUtils.getNetworkType();
    }

    private ShadowConnectivityManager connectivity() {
        return shadowOf(game.getSystemService(ConnectivityManager.class));
    }

    @Test
    public void networkTypesMapToWifiOrTheMobileGeneration() throws Exception {
        // Wifi counts while it is still connecting. Once it is disconnected, the connected mobile
        // network decides the generation instead.
        assertEquals("wifi", type(CONNECTING, NETWORK_TYPE_LTE, "LTE", CONNECTED));
        assertEquals("4g", type(DISCONNECTED, NETWORK_TYPE_LTE, "LTE", CONNECTED));
        assertEquals("2g", type(null, NETWORK_TYPE_EDGE, "EDGE", CONNECTED));
        assertEquals("3g", type(null, NETWORK_TYPE_HSPAP, "HSPA+", CONNECTED));
        assertEquals("3g", type(null, NETWORK_TYPE_TD_SCDMA, "td-scdma", CONNECTED));
        // NR is not mapped to a numbered generation and gives *g. A disconnected mobile network,
        // or no active network at all, gives an empty string.
        assertEquals("*g", type(null, NETWORK_TYPE_NR, "NR", CONNECTED));
        assertEquals("", type(null, NETWORK_TYPE_LTE, "LTE", DISCONNECTED));
        connectivity().setActiveNetworkInfo(null);
        assertEquals("", CommonUtils.getNetworkType());
    }
}
