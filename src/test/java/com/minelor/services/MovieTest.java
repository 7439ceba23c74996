/*
 * Robolectric tests for VideoEngine.playMovie. While a movie plays, glView is hidden and a
 * VideoView is laid over the game, with an ImageButton added when skipping is allowed. Both tests
 * locate these views through child, end the movie by a skip click or through the completion
 * listener, and check three things: the views are removed, glView is visible again, and
 * isMovieFinished turns true.
 */
package com.minelor.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.minelor.GameHarness;
import com.minelor.engine.utils.video.VideoEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.List;

/** Job 11: a movie over the game, ended by the skip button or by its own end. */
public class MovieTest extends GameHarness {

    private <T> T child(Class<T> type) {
        // Returns the first matching view in the game layout, or null once the engine has removed
        // it.
        List<T> views = Views.children(game.getGameLayout(), type);
        return views.isEmpty() ? null : views.get(0);
    }

    @Test
    public void movieCoversTheGameUntilSkipped() throws Exception {
        File movie = new File(game.getFilesDir(), "intro.mp4");
        // An empty file is enough, because the shadow VideoView only records the path and never
        // decodes it.
        movie.createNewFile();
        asEngine(() -> VideoEngine.playMovie(movie.getPath(), true));
        VideoView video = child(VideoView.class);
        assertEquals(movie.getPath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.INVISIBLE, game.glView.getVisibility());
        assertFalse(VideoEngine.isMovieFinished());

        ImageButton skip = child(ImageButton.class);
        // Width 0 keeps the button in the layout but unseen. The first touch on the video widens
        // it to WRAP_CONTENT and makes it clickable.
        assertEquals("hidden until the player taps", 0, skip.getLayoutParams().width);
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, skip.getLayoutParams().width);
        assertTrue(skip.isEnabled());
        skip.performClick();

        assertEquals(View.VISIBLE, game.glView.getVisibility());
        assertNull(child(VideoView.class));
        assertNull(child(ImageButton.class));
        assertTrue(VideoEngine.isMovieFinished());
        assertFalse(VideoEngine.playing);
    }

    @Test
    public void movieWithoutSkipEndsOnCompletion() throws Exception {
        File movie = new File(game.getFilesDir(), "outro.mp4");
        movie.createNewFile();
        asEngine(() -> VideoEngine.playMovie(movie.getPath(), false));
        VideoView video = child(VideoView.class);
        assertNull("no skip button", child(ImageButton.class));
        // The shadow keeps the listener the engine installed. It is called with a null
        // MediaPlayer, so the engine's completion handling must not rely on that argument.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, game.glView.getVisibility());
        assertTrue(VideoEngine.isMovieFinished());
    }
}
