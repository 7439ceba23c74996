/*
 * Plays a full-screen video over the game by adding a VideoView, and optionally a skip button, to
 * the game layout, with the GL view hidden until playback ends. play tears down any previous video
 * before building a new view, and completion, an error, a skip click or release each end in
 * removeVideo; its null videoView is what isFinished reports. A tap on the video reveals the skip
 * button and starts a fade-out whose end hides it again. A tap during the fade hides it at once.
 */
package com.minelor.engine.utils.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.minelor.engine.AppResources;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.platformsdk.AnalyticsUtils;

public class MoviePlayer
	implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		View.OnClickListener,
		View.OnTouchListener,
		Animation.AnimationListener {

	// View
	private VideoView			 videoView        = null;
	/**
	 * Created once in the constructor and re-added to the layout for each skippable play. Its
	 * params start at zero size, so it stays hidden until a tap.
	 */
	private ImageButton		     skipButton       = null;
	
	// Flow control
	private Context          	 context          = null;
	/**
	 * Tells whether the current video was started with a skip button. removeVideo reads it to know
	 * if the button is in the layout, so play changes it only after removing the old video.
	 */
	private boolean			     showSkip         = false;
	private Animation			 fadeOutAnim      = null;
	
	// Layout params
	private RelativeLayout.LayoutParams videoParams = null;
	private RelativeLayout.LayoutParams skipParams  = null;
	
	/**
	 * True between the fade-out's start and end callbacks. onTouch uses it to choose between
	 * hiding and revealing the button.
	 */
	private boolean				 animating	   = false;

	public MoviePlayer(Context ctx) {
		context = ctx;
		
		videoParams = new RelativeLayout.LayoutParams(AnalyticsUtils.getScreenWidth(), AnalyticsUtils.getScreenHeight());
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		skipParams = new RelativeLayout.LayoutParams(0, 0);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The margin scales with screen width, for example 1920 / 14 = 137 pixels on a 1920-wide
		// screen. The bottom margin is a fixed 15.
		skipParams.rightMargin  = AnalyticsUtils.getScreenWidth() / 14;
		skipParams.bottomMargin = 15;

		fadeOutAnim = AnimationUtils.loadAnimation(context, AppResources.anim.skip_fadeout_anim);
		// Keeps the faded end state after the animation finishes, until clearAnimation or the next
		// start.
		fadeOutAnim.setFillAfter(true);
		fadeOutAnim.setAnimationListener(this);
		
		skipButton = new ImageButton(context);
		skipButton.setImageResource(AppResources.drawable.skip);
		skipButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        skipButton.setBackgroundDrawable(ctx.getResources().getDrawable(AppResources.drawable.movie_skip_btn_shape));
		skipButton.setOnClickListener(this);
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean intercepted = false;
		
		int action = event.getAction();
		int maskedAction = event.getActionMasked();
		
		// Both the raw and the masked action are checked, so a first finger or any added finger
		// counts as a tap. Moves and ups are not consumed.
		if (showSkip && (action == MotionEvent.ACTION_DOWN ||
			maskedAction == MotionEvent.ACTION_DOWN ||
			maskedAction == MotionEvent.ACTION_POINTER_DOWN)) {
			if (animating) {
				skipButton.clearAnimation();
				setSkipVisible(false);
			} else {
				setSkipVisible(true);
				skipButton.startAnimation(fadeOutAnim);
			}
			// Returning true consumes the down event, so the VideoView does not also handle it.
			intercepted = true;
		}
		
		return intercepted;
	}

	@Override
	public void onClick(View v) {
		skipButton.clearAnimation();
		setSkipVisible(false);
		release();
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		animating = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;
		// Collapses the button once the fade finishes, so a button that is not touched disappears
		// on its own.
		setSkipVisible(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// nothing
	}

	public void play(String path, boolean skip) {
		// Runs while showSkip still describes the old video, so the old skip button is taken out
		// only if it was added.
		removeVideo();

		showSkip = skip;
		addVideo();

		videoView.setVideoPath(path);
		videoView.requestFocus();
		videoView.start();
		
		// Hidden for the length of the video. onCompletion and release make it visible again.
		GameActivity.instance.glView.setVisibility(View.INVISIBLE);
	}
	
	private void removeVideo() {
		if (videoView != null) {
			if (showSkip) {
				GameActivity.instance.getGameLayout().removeView(skipButton);
			}
			videoView.stopPlayback();
			GameActivity.instance.getGameLayout().removeView(videoView);
			videoView = null;

			System.gc();
		}
	}

	private void addVideo() {
		videoView = new VideoView(context);
		GameActivity.instance.getGameLayout().addView(videoView, videoParams);
		videoView.setOnTouchListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		if (showSkip) {
			GameActivity.instance.getGameLayout().addView(skipButton, skipParams);
		}
	}
	
	private void setSkipVisible(boolean visible) {
		// Uses the params given at addView, so this must only run while the button is in the
		// layout. onTouch guards this with showSkip, and a click can only come from an enabled
		// button.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
		if (visible) {
			params.width  = RelativeLayout.LayoutParams.WRAP_CONTENT;
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		} else {
			params.width  = 0;
			params.height = 0;
		}
		skipButton.setLayoutParams(params);
		// Disabling the button as well as collapsing it keeps a zero-size button from taking
		// clicks.
		skipButton.setEnabled(visible);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		GameActivity.instance.glView.setVisibility(View.VISIBLE);
		
		removeVideo();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			DebugUtil.LogErr("TFF-MoviePlayer", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			DebugUtil.LogErr("TFF-MoviePlayer", "MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			DebugUtil.LogErr("TFF-MoviePlayer", "MEDIA_ERROR_UNKNOWN");
			break;
		}
		
		// Returning false tells MediaPlayer the error was not handled, so it then calls
		// onCompletion, which restores the GL view and removes the video.
		return false;
	}

	public boolean isFinished() {
		return videoView == null;
	}
	
	public void pause() {
		if (videoView != null) {
			videoView.pause();
		}
	}
	
	public void resume() {
		if (videoView != null) {
			videoView.start();
		}
	}
	
	public void release() {
		if (videoView != null) {
			videoView.stopPlayback();
			
			GameActivity.instance.glView.setVisibility(View.VISIBLE);
			removeVideo();
		}
	}
	
	/**
	 * Unlike release, this leaves the GL view's visibility as it is and drops the context, so the
	 * player must not play again afterwards.
	 */
	public void destroy() {
		removeVideo();
		
		context = null;
	}

}
