/*
 * Tests the overlays CommonUtils places over the game: a WebView created, hidden, moved and
 * destroyed from the engine thread, link and mail intents, and the engine's alert dialog. Sizes
 * and positions from the engine are multiplied by AnalyticsUtils' width and height scales before
 * they reach the layout params. Anything sent back to the engine is checked as lines in the engine
 * log.
 */
package com.minelor.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.minelor.GameHarness;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.platformsdk.AnalyticsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Jobs 14, 15 and 16: a web view over the game, links and mail, and the engine's alert. */
public class OverlayTest extends GameHarness {

    private List<WebView> webViews() {
        return Views.children(game.getGameLayout(), WebView.class);
    }

    @Test
    public void webViewIsCreatedHiddenMovedAndDestroyedAndHandsGameLinksToTheEngine() throws Exception {
        String html = "<a href='game://shop'>shop</a>";
        asEngine(() -> CommonUtils.createWebview(html, 10, 20, 400, 300));
        WebView view = webViews().get(0);
        assertEquals(html, shadowOf(view).getLastLoadDataWithBaseURL().data);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The engine's 400 wide and 20 down are scaled and then truncated by the int cast. With a
        // width scale of 1.5, for example, 400 becomes 600.
        assertEquals((int) (400 * AnalyticsUtils.getWidthScale()), params.width);
        assertEquals((int) (20 * AnalyticsUtils.getHeightScale()), params.topMargin);

        shadowOf(view).getWebViewClient().onLoadResource(view, "game://shop");
        shadowOf(view).getWebViewClient().onLoadResource(view, "https://example.com/a.png");
        awaitEngine("CommonUtils.callLuaHandleWebViewURL(\"game://shop\")");
        assertEquals(1, engineLog().stream().filter(l -> l.startsWith("CommonUtils.callLuaHandleWebViewURL")).count());

        asEngine(() -> CommonUtils.hideWebview(true));
        assertEquals(View.INVISIBLE, view.getVisibility());
        asEngine(() -> CommonUtils.hideWebview(false));
        assertEquals(View.VISIBLE, view.getVisibility());
        // moveWebview changes the margins on the same params object, so params, fetched earlier,
        // already shows the new place.
        asEngine(() -> CommonUtils.moveWebview(50, 60));
        assertEquals((int) (50 * AnalyticsUtils.getWidthScale()), params.leftMargin);
        assertEquals((int) (60 * AnalyticsUtils.getHeightScale()), params.topMargin);

        asEngine(CommonUtils::destroyWebview);
        assertTrue(webViews().isEmpty());
    }

    @Test
    public void webViewCallsReturnWhenNoAlertOrWebViewWasShownBefore() throws Exception {
        // None of these calls creates a web view first. With callbackDone reset to false, each
        // call must still return, and no web view may appear.
        Runnable[] calls = {() -> CommonUtils.hideWebview(true), () -> CommonUtils.moveWebview(5, 5),
                CommonUtils::destroyWebview};
        for (Runnable call : calls) {
            // As in a fresh process: nothing has set the shared done flag yet.
            setStatic(CommonUtils.class, "callbackDone", false);
            asEngine(call);
        }
        assertTrue(webViews().isEmpty());
    }

    @Test
    public void urlsOpenThroughAChooserMarketLinksDirectlyAndMailIsSent() throws Exception {
        asEngine(() -> CommonUtils.openURL("example.com/news"));
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/news", view.getDataString());

        // market: links skip the chooser and open directly with ACTION_VIEW.
        asEngine(() -> CommonUtils.openURL("market://details?id=com.example.game"));
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.game", market.getDataString());

        assertTrue(CommonUtils.sendMail("help@example.com", "Bug", "It crashed"));
        // Mail goes through a chooser too; the SEND intent is wrapped inside it.
        Intent mail = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void alertButtonTellsTheEngineItsButtonType() throws Exception {
        // The number given with the alert comes back unchanged in the engine callback after the
        // positive button is pressed.
        asEngine(() -> CommonUtils.showAlertView("Server is down", 7));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Server is down", shadowOf(dialog).getMessage().toString());
        // Not cancelable, so back or a tap outside cannot close it; only the button can.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work still pending from the click before the log is checked.
        idle();
        awaitEngine("CommonUtils.callLuaOnAlertViewCanceled(7)");
        assertFalse(dialog.isShowing());
    }
}
