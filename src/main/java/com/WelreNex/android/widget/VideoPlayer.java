/*
 * Builds a video player overlay: a view tree made by cu from the header id, with listeners wired
 * onto the video view, its buttons and its two seek bars, then added to the caller's holder. Every
 * shorter constructor delegates to the full one, each passing its own error-listener object and
 * defaulting withButtons to true or the missing callbacks to null. The listeners and public
 * methods share buttonState and originalVolume to switch the music stream between muted and
 * restored levels. start, pause and started post work to the handler, while drawable changes run
 * on the single-thread imageLoader.
 */
package com.WelreNex.android.widget;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.WelreNex.android.resource.id.IDs;
import com.WelreNex.postitial.obfuscated.ci;
import com.WelreNex.postitial.obfuscated.cu;
import com.WelreNex.postitial.obfuscated.df;
import com.WelreNex.postitial.obfuscated.dg;
import com.WelreNex.postitial.obfuscated.dl;
import com.WelreNex.postitial.obfuscated.do_;
import com.WelreNex.postitial.obfuscated.dp;
import com.WelreNex.postitial.obfuscated.dt;
import com.WelreNex.postitial.obfuscated.dz;
import com.WelreNex.postitial.obfuscated.eb;
import com.WelreNex.postitial.obfuscated.eg;
import com.WelreNex.postitial.obfuscated.eh;
import com.WelreNex.postitial.obfuscated.ei;
import com.WelreNex.postitial.obfuscated.ej;
import com.WelreNex.postitial.obfuscated.ek;
import com.WelreNex.postitial.obfuscated.en;
import com.WelreNex.postitial.obfuscated.ep;
import com.WelreNex.postitial.obfuscated.er;
import com.WelreNex.postitial.obfuscated.et;
import com.WelreNex.postitial.obfuscated.eu;
import com.WelreNex.postitial.obfuscated.ev;
import com.WelreNex.postitial.obfuscated.ew;
import com.WelreNex.postitial.obfuscated.ex;
import com.WelreNex.postitial.obfuscated.ez;
import com.WelreNex.postitial.obfuscated.fc;
import com.WelreNex.postitial.obfuscated.ns;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import llc.ufwa.concurrency.Callback;
import llc.ufwa.concurrency.NeverCrashingExecutorService;
import llc.ufwa.widget.VideoView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoPlayer {

	public final static Logger logger = LoggerFactory.getLogger(VideoPlayer.class);

	public final VideoView video;
	public final ImageButton pauseButton;
	public final Handler handler;
	public final ViewGroup holder;
	private final View top;
	public final ExecutorService imageLoader;
	private final int marginTop;

	/**
	 * Volatile because it is read and written from the handler, the imageLoader thread and input
	 * callbacks; unmute sets it true and onKeyDown treats true as the state in which the stored
	 * volume is restored.
	 */
	public volatile boolean buttonState;
	public final ci drawables;
	/**
	 * Music-stream volume to restore; first read in the constructor and read again each time
	 * onKeyDown mutes.
	 */
	public volatile int originalVolume;
	public final Context context;
	public final Executor debounceRunner;

	public Callback<Void, Void> onVideoTouched;

	/**
	 * Runnable built in the constructor around the audio manager, volume bar, progress views and
	 * bottom buttons; onKeyDown hands it to debounceRunner after each volume-down press.
	 */
	public final Runnable hider;

	private Callback<Void, VideoPlayer> onPrepared;
	public final boolean withButtons;

	public Callback<Void, VideoPlayer> onCompleteCallback;
	private Callback<Void, Void> onClickHandler;

	public VideoPlayer(final Context context, final Uri uri, final Callback<Void, Void> onDestroy, final RelativeLayout holder, final Handler handler, final ExecutorService async, final Callback<Void, Void> onClickHandler,
			final Callback<Void, VideoPlayer> onPrepared, final Callback<Void, VideoPlayer> onCompleted, final int headerId) {
		// Uses withButtons true and passes a new ej as the error callback.
		this(context, uri, onDestroy, holder, handler, async, onClickHandler, onPrepared, onCompleted, new ej(), headerId, true);
	}

	public VideoPlayer(final Context context, final Uri uri, final Callback<Void, Void> onDestroy, final RelativeLayout holder, final Handler handler, final ExecutorService async, final Callback<Void, Void> onClickHandler,
			final Callback<Void, VideoPlayer> onPrepared, final Callback<Void, VideoPlayer> onCompleted, final int headerId, final boolean withButtons) {
		// Same as the full constructor but with a new df as the error callback.
		this(context, uri, onDestroy, holder, handler, async, onClickHandler, onPrepared, onCompleted, new df(), headerId, withButtons);
	}

	public VideoPlayer(final Context context, final Uri uri, final Callback<Void, Void> onDestroy, final ViewGroup holder, final Handler handler, final ExecutorService async, final Callback<Void, Void> onClickHandler, final int headerId) {
		// No prepared or completed callbacks; error callback is a new et and buttons are shown.
		this(context, uri, onDestroy, holder, handler, async, onClickHandler, null, null, new et(), headerId, true);
	}

	public VideoPlayer(final Context context, final Uri uri, final Callback<Void, Void> onDestroy, final ViewGroup holder, final Handler handler, final ExecutorService async, final Callback<Void, Void> onClickHandler, final int headerId, final boolean withButtons) {
		// Like the previous constructor, but with a new eu as the error callback and withButtons
		// chosen by the caller.
		this(context, uri, onDestroy, holder, handler, async, onClickHandler, null, null, new eu(), headerId, withButtons);
	}

	public VideoPlayer(final Context context, final Uri uri, final Callback<Void, Void> onDestroy, final ViewGroup holder, final Handler handler, final ExecutorService async, final Callback<Void, Void> onClickHandler,
                       final Callback<Void, VideoPlayer> onPrepared, final Callback<Void, VideoPlayer> onCompleted, final Callback<Void, Void> onError, final int headerId, final boolean withButtons) {
		// Callbacks and shared references are stored before any listener below is given this, so
		// those listeners can read them.
		this.onCompleteCallback = onCompleted;
		this.onClickHandler = onClickHandler;
		this.onPrepared = onPrepared;
		this.holder = holder;
		this.handler = handler;
		this.context = context;
		marginTop = headerId;
		this.withButtons = withButtons;

		// Built from the caller's async executor with a count of 1; hider runs through it.
		debounceRunner = ns.a(async, async, 1);

		drawables = new ci(context);

		imageLoader = new NeverCrashingExecutorService(Executors.newSingleThreadExecutor());

		top = new cu(context, headerId).a();

		video = (VideoView) top.findViewById(IDs.video);
		video.setOnErrorListener(new ev(this, onError, context));
		
		// The prepared listener is installed only when a callback is given, so a null onPrepared
		// leaves the video view's default.
		if (onPrepared != null){
			video.setOnPreparedListener(new ew(this, onPrepared));
		}
        
		final ImageButton infoButton = (ImageButton) top.findViewById(IDs.info_button);
		final TextView progressTime = (TextView) top.findViewById(IDs.progress_time);

		final SeekBar progressBar = (SeekBar) top.findViewById(IDs.video_progress);
		final SeekBar volumeBar = (SeekBar) top.findViewById(IDs.volume);
		// Volume bar works in 0 to 100 and starts hidden.
		volumeBar.setMax(100);
		volumeBar.setVisibility(View.GONE);
		buttonState = false;

		// Without a click handler the info button is hidden and gets no listener.
		if (this.onClickHandler == null) {
			infoButton.setVisibility(View.GONE);
		} else {
			infoButton.setOnClickListener(new ex(this, onClickHandler, holder, context, handler));
		}

        final View bottomButtons = top.findViewById(IDs.buttons_bottom);

        // Visibility of the bottom button row is fixed here from withButtons and set again by
        // onKeyDown.
        logger.debug("withButtons in vidplayer" + withButtons);
        if (withButtons) {
            bottomButtons.setVisibility(View.VISIBLE);
        } else {
            bottomButtons.setVisibility(View.GONE);
        }

		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Snapshot of the music volume at creation, before any mute can lower it.
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		hider = new ez(this, audioManager, volumeBar, handler, progressBar, progressTime, bottomButtons);

		// The URI is set before the view tree joins the holder.
		video.setVideoURI(uri);

		holder.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		video.setOnTouchListener(new fc(this, withButtons, bottomButtons, volumeBar));

		final ImageButton muteButton = (ImageButton) top.findViewById(IDs.mute_button);

		muteButton.setOnClickListener(new dg(this, handler, muteButton, audioManager, withButtons, bottomButtons, volumeBar));

		final ImageButton restartButton = (ImageButton) top.findViewById(IDs.restart_button);
		pauseButton = (ImageButton) top.findViewById(IDs.pause_button);
		final ImageButton skipButton = (ImageButton) top.findViewById(IDs.skip_button);

		restartButton.setOnClickListener(new dl(this, handler));
		skipButton.setOnClickListener(new do_(this));

		// The completion listener gets the URI along with the progress views and buttons, in
		// addition to this.
		video.setOnCompletionListener(new dp(this, progressBar, progressTime, withButtons, bottomButtons, volumeBar, handler, uri));

		pauseButton.setOnClickListener(new dt(this, handler));
		volumeBar.setOnSeekBarChangeListener(new dz(this, audioManager));
		progressBar.setOnSeekBarChangeListener(new eb(this, handler, progressTime));
	}

	public View getTop() {
		return top;
	}

	public VideoView getVideoView() {
		return video;
	}

	/**
	 * Sets the music stream to 0 with no flags, so no system volume UI appears; buttonState and
	 * originalVolume are left unchanged.
	 */
	public void mute() {
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}

	/**
	 * Only volume-down is handled, yet true is returned for every key code, so the caller treats
	 * all keys as consumed.
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event, final ImageButton muteButton, final View bottomButtons, final SeekBar progressBar, final AudioManager audioManager) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			if (buttonState) {
				imageLoader.execute(new en(this, muteButton));

				// Integer math: with a max of 15, 15 / 2 = 7; if originalVolume is 3, the volume
				// becomes (15 << 3) / 10 = 120 / 10 = 12, i.e. 80% of max; if originalVolume is
				// 10, 10 is restored.
				if (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2 > originalVolume) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) << 3) / 10, 0);
				} else {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
				}

			}else{
				//mute
				imageLoader.execute(new ep(this, muteButton));
				// The current level is saved before zeroing so a later press can restore it.
				originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
			if (withButtons) {
				bottomButtons.setVisibility(View.VISIBLE);
			} else {
				bottomButtons.setVisibility(View.GONE);
			}
			
			// The progress bar shows only when buttonState is true and buttons are enabled;
			// otherwise it is removed from layout.
			if (buttonState && withButtons) {
				progressBar.setVisibility(View.VISIBLE);	
			} else {
				progressBar.setVisibility(View.GONE);
			}
			// hider goes through debounceRunner rather than running here.
			debounceRunner.execute(hider);
		}
		return true;
	}

	/**
	 * Posted to the handler so the ei runnable runs on the handler's thread, not the caller's.
	 */
	public void pause() {
		handler.post(new ei(this));
	}

	public void setOnVideoTouched(final Callback<Void, Void> callback) {
		onVideoTouched = callback;
	}

	/**
	 * The er runnable runs on the single imageLoader thread, so drawable tasks keep their
	 * submission order.
	 */
	public void setPauseDrawableToPause() {
		imageLoader.execute(new er(this));
	}

	/**
	 * GONE removes the whole player from layout instead of just hiding it.
	 */
	public void setVisible(final boolean visible) {
		if (visible) {
			top.setVisibility(View.VISIBLE);
		} else {
			top.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts an eg runnable to the handler, the same way pause posts ei.
	 */
	public void start() {
		handler.post(new eg(this));
	}

	/**
	 * Posts an eh runnable to the handler, guarded by a null check on hider.
	 */
	public void started() {
		if (hider != null) {
			handler.post(new eh(this));
		}
	}

	/**
	 * Only the first call while buttonState is false flips it and posts ek; later calls do nothing
	 * until buttonState is false again.
	 */
	public void unmute() {
		if (!buttonState) {
			buttonState = true;
			handler.post(new ek(this));
		}
	}
}
