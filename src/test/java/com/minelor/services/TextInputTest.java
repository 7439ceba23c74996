/*
 * Tests TextInput, the EditText the engine lays over the game, and ChatUtils' emoticon markup.
 * open builds and shows a TextInput on the engine thread, then takes the EditText from the game
 * layout. Later steps edit that field as the player would and compare it with what the engine
 * reads through getText. Typed text passes the filters set by setNumRange and setMaxLength before
 * the engine sees it, and keyboard events from onSoftKeyBoardChange can end editing.
 */
package com.minelor.services;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.minelor.GameHarness;
import com.minelor.engine.utils.chat.ChatUtils;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.platformsdk.AnalyticsUtils;

import org.junit.Test;

/** Jobs 12 and 13: the text field over the game and what may be typed in it; chat emoticons. */
public class TextInputTest extends GameHarness {
    private TextInput input;
    private EditText field;

    /**
     * Lets engine() accept show, hide and similar calls that declare InterruptedException.
     */
    interface Call {
        void run() throws InterruptedException;
    }

    /** TextInput's calls wait on the UI thread and may be interrupted. */
    private void engine(Call call) throws Exception {
        asEngine(() -> {
            try {
                call.run();
            } catch (InterruptedException e) {
                // Rethrown unchecked so the call fits asEngine's Runnable; an interrupt then fails
                // the test.
                throw new IllegalStateException(e);
            }
        });
    }

    private void open(String keyboard, String text) throws Exception {
        engine(() -> {
            input = new TextInput("chat", "TextField", keyboard, text.getBytes(UTF_8), 10, 20, 300, 40,
                    true, 128, 20, -1);
            input.show();
        });
        field = Views.children(game.getGameLayout(), EditText.class).get(0);
    }

    /** The player replaces the whole field. */
    private String type(String text) {
        // Replacing the whole range sends the full new text through the field's filters at once,
        // so the returned string is what the filters kept.
        field.getText().replace(0, field.length(), text);
        return field.getText().toString();
    }

    private String engineText() {
        return new String(input.getText(), UTF_8);
    }

    @Test
    public void engineShowsEditsMovesAndHidesTheFieldWithTheKeyboard() throws Exception {
        InputMethodManager ime = game.getSystemService(InputMethodManager.class);
        open("ASCIICapable", "hi");
        assertEquals(View.VISIBLE, field.getVisibility());
        assertTrue(shadowOf(ime).isSoftInputVisible());
        awaitEngine("TextInput.jniBeginEditing()");

        asEngine(() -> {
            input.setText("abc".getBytes(UTF_8));
            input.addText("!".getBytes(UTF_8));
            input.setSize(100, 20);
            input.setPos(30, 40);
        });
        assertEquals("abc!", field.getText().toString());
        assertEquals("abc!", engineText());
        assertEquals((int) (100 * AnalyticsUtils.getWidthScale()), field.getLayoutParams().width);
        // Unlike the width, x is not scaled. It is the engine's 30 minus getWidthChange.
        assertEquals(30 - game.getWidthChange(), (int) field.getX());
        field.getText().append("?");
        assertEquals("the player's typing reaches the engine", "abc!?", engineText());

        // 600 is passed as the keyboard height with shown set to true. Only the first argument of
        // the engine call is checked.
        input.onSoftKeyBoardChange(600, true);
        awaitEngine("TextInput.jniNotifyKeyboardShown(1, ");
        TextInput.copyStr(engineText());
        ClipboardManager clipboard = game.getSystemService(ClipboardManager.class);
        assertEquals("abc!?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Hiding both ends editing and reports the keyboard hidden to the engine.
        engine(input::hide);
        assertEquals(View.INVISIBLE, field.getVisibility());
        assertFalse(shadowOf(ime).isSoftInputVisible());
        awaitEngine("TextInput.jniEndEditing()");
        awaitEngine("TextInput.jniNotifyKeyboardHidden()");
    }

    @Test
    public void closingTheKeyboardEndsEditing() throws Exception {
        open("ASCIICapable", "hi");
        // A hidden event counts only after a shown event, and this one arrives before any.
        input.onSoftKeyBoardChange(0, false);
        assertEquals("the hidden event before the keyboard showed is ignored", View.VISIBLE, field.getVisibility());
        input.onSoftKeyBoardChange(600, true);
        input.onSoftKeyBoardChange(0, false);
        assertEquals(View.INVISIBLE, field.getVisibility());
        awaitEngine("TextInput.jniNotifyKeyboardHidden()");
        // Once the field is closed, its edits no longer reach getText, which keeps the text from
        // while it was open.
        field.getText().append("x");
        assertEquals("a closed field no longer reports typing", "hi", engineText());
    }

    @Test
    public void numberFieldsAreClampedToTheEnginesRange() throws Exception {
        open("NumberPad", "5");
        // Values above the range clamp to 99 and values below it to 1. 99999999999 is too large to
        // parse as an int and ends at 1, not 99.
        input.setNumRange(1, 99);
        assertEquals("99", type("150"));
        assertEquals("99", engineText());
        assertEquals("1", type("0"));
        assertEquals("1", type("99999999999"));
        assertEquals("42", type("42"));
        assertEquals("42", engineText());
    }

    @Test
    public void phoneAndNumberFieldsWithoutARangeKeepWhatIsTyped() throws Exception {
        open("PhonePad", "");
        // Without setNumRange, PhonePad and NumberPad fields keep the typed digits unchanged.
        assertEquals("5550100", type("5550100"));
        engine(input::hide);
        open("NumberPad", "");
        assertEquals("42", type("42"));
        assertEquals("42", engineText());
    }

    @Test
    public void textLongerThanTheMaximumInUtf8BytesIsReverted() throws Exception {
        open("ASCIICapable", "ab");
        // The limit counts UTF-8 bytes. ab is 2 bytes, and the two CJK characters would make 8,
        // over 6, so that edit is undone. cd makes 4 and is kept.
        input.setMaxLength(6);
        field.getText().append("\u6c49\u5b57");
        assertEquals("two CJK characters are six bytes", "ab", field.getText().toString());
        assertEquals("ab", engineText());
        field.getText().append("cd");
        assertEquals("abcd", engineText());

        // setText from the engine is not limited, so eight bytes are set over a maximum of six.
        asEngine(() -> input.setText("abcdefgh".getBytes(UTF_8)));
        field.getText().delete(7, 8);
        assertEquals("shortening a text over the maximum is allowed", "abcdefg", engineText());
        // Growing is still refused while over the limit, so x is reverted and the text stays at
        // seven bytes.
        field.getText().append("x");
        assertEquals("abcdefg", field.getText().toString());
    }

    private static String html(String chat) {
        return ChatUtils.Symbol2Html(chat.getBytes(UTF_8));
    }

    @Test
    public void chatEmoticonTagsBecomeImagesOfTheEnginesSize() throws Exception {
        // Emoticon conversion is checked only after ChatUtils.initJNI has reached the engine log.
        awaitEngine("ChatUtils.initJNI()");
        ChatUtils.SetImageSize(24, 20);
        // The text between [e] and [/e] becomes a png name, drawn at the width and height last
        // given to SetImageSize.
        assertEquals("Hi <img src='smile.png' width='24' height='20'/>!", html("Hi [e]smile[/e]!"));
    }

    @Test
    public void chatTagTextIsEscapedAndOtherTextKept() throws Exception {
        ChatUtils.SetImageSize(8, 8);
        String img = "<img src='%s.png' width='8' height='8'/>";
        // Tags match in either letter case, and an image at the very start of the text gets a
        // leading space.
        assertEquals("a leading image gets a space", " " + String.format(img, "a"), html("[E]a[/e]"));
        // Quotes, angle brackets and ampersands in the name are HTML-escaped, so the name cannot
        // end the src attribute early.
        assertEquals(" " + String.format(img, "x&#39; onerror=&#39;y") + String.format(img, "&lt;b&gt;&amp;&quot;"),
                html("[e]x' onerror='y[/e][e]<b>&\"[/e]"));
        assertEquals("replacement characters are literal", "$1 " + String.format(img, "c$2\\d"),
                html("$1 [e]c$2\\d[/e]"));
        // A name may not contain [, so such a tag is kept as plain text.
        assertEquals("a tag holding '[' is left alone", "[e]a[b[/e]", html("[e]a[b[/e]"));
        // GetImageNameWithCode gives the png file name for a single tag.
        assertEquals("smile.png", ChatUtils.GetImageNameWithCode("[e]smile[/e]"));
    }
}
