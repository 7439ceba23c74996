/*
 * Checks that the Helpshift support screens are opened with the section, FAQ or conversation asked
 * for, and with tags and metadata taken from the engine's JSON. The same JSON also logs the
 * support user in. Malformed or incomplete JSON must open no screen. Login and logout of the
 * support user are checked through Core.currentUser.
 */
package com.minelor.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.helpshift.Core;
import com.minelor.engine.utils.sdk.HelpShift;

import org.junit.Test;

/** Job 37: support screens with tags and metadata, and the support user's login/logout. */
public class SupportTest extends PayHarness {
    private static final String SUPPORT = "com.helpshift.SUPPORT";
    /**
     * UserID, Username and Server go into the metadata bundle, while hs-tags becomes the separate
     * tags extra.
     */
    private static final String META = "{\"UserID\":\"42\",\"Username\":\"Bob\",\"Server\":\"s7\",\"hs-tags\":[\"vip\",\"cn\"]}";

    @Test
    public void screensCarryWhatWasAsked() throws Exception {
        asEngine(() -> HelpShift.showFAQSection("sec-1", META));
        Intent section = started(SUPPORT);
        assertNotNull(section);
        // The intent is bound to the game's own package, so only the app's support activity can
        // receive it.
        assertEquals(game.getPackageName(), section.getPackage());
        assertEquals("section", section.getStringExtra("mode"));
        assertEquals("sec-1", section.getStringExtra("section_id"));
        assertFalse(section.getBooleanExtra("show_inbox", true));
        assertArrayEquals(new String[] {"vip", "cn"}, section.getStringArrayExtra("tags"));
        Bundle meta = section.getBundleExtra("metadata");
        // Only three entries, because hs-tags is moved out of the metadata into the tags array.
        assertEquals(3, meta.size());
        assertEquals("42", meta.getString("UserID"));
        assertEquals("Bob", meta.getString("Username"));
        assertEquals("s7", meta.getString("Server"));
        // Showing a screen also logs in the user from UserID and Username, with an empty email.
        assertTrue(String.valueOf(Core.currentUser()), String.valueOf(Core.currentUser()).contains("id=42, email=, name=Bob"));

        asEngine(() -> HelpShift.showSingleFAQ("faq-9", META));
        Intent faq = started(SUPPORT);
        assertEquals("faq", faq.getStringExtra("mode"));
        assertEquals("faq-9", faq.getStringExtra("faq_id"));

        // An empty tag list gives no tags; an empty Username is allowed.
        asEngine(() -> HelpShift.showConversation(true, "{\"UserID\":\"43\",\"Username\":\"\",\"hs-tags\":[]}"));
        Intent inbox = started(SUPPORT);
        assertEquals("conversation", inbox.getStringExtra("mode"));
        assertTrue(inbox.getBooleanExtra("show_inbox", false));
        // An empty hs-tags array yields no tags extra at all, rather than an empty array.
        assertNull(inbox.getStringArrayExtra("tags"));
        assertEquals("43", inbox.getBundleExtra("metadata").getString("UserID"));
    }

    @Test
    public void invalidMetadataShowsNothing() throws Exception {
        // Each entry breaks one rule: null input, non-JSON text, a missing UserID, an empty
        // UserID, a missing Username, or hs-tags given as a string instead of an array.
        final String[] invalid = {null, "not json", "{\"Username\":\"Bob\"}", "{\"UserID\":\"\",\"Username\":\"Bob\"}",
                "{\"UserID\":\"42\"}", "{\"UserID\":\"42\",\"Username\":\"Bob\",\"hs-tags\":\"vip\"}"};
        for (final String meta : invalid) {
            asEngine(() -> {
                HelpShift.showFAQSection("sec-1", meta);
                HelpShift.showSingleFAQ("faq-9", meta);
                HelpShift.showConversation(false, meta);
            });
            // All three screens are tried for each input, and started drains the queue, so a null
            // here means none of them launched anything.
            assertNull(meta, started(SUPPORT));
        }
    }

    @Test
    public void supportUserLoginAndLogout() throws Exception {
        asEngine(() -> HelpShift.Login("u1", "Ann", "token"));
        assertTrue(String.valueOf(Core.currentUser()).contains("id=u1, email=, name=Ann"));
        asEngine(() -> HelpShift.Login("u2", "Cy", null));
        // A second Login with a null token leaves the first user in place.
        assertTrue(String.valueOf(Core.currentUser()).contains("id=u1"));
        asEngine(HelpShift::Logout);
        assertNull(Core.currentUser());
    }
}
