/*
 * Plays a bundled alert sound on the ring stream while raising the ring volume for a while, then
 * puts the audio settings back. start saves the ring volume, ringer mode and music volume, raises
 * the ring volume to at least DEFAULT_VOLUME_LEVEL and prepares a player. stop restores the saved
 * settings, gives up audio focus and releases the player. Finished playback and lost audio focus
 * both lead to stop. mMediaLock guards the player between callers and the player callbacks.
 */
package com.oppo.oclick.FindPhone;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;

import java.io.IOException;

public class RingHelper {
	private final static String TAG = "RingHelper";

	private Context mContext;
	private AudioManager mAudioManager;
	/**
	 * Saved by start and written back by restorePreState.
	 */
	private int mRingerMode = AudioManager.RINGER_MODE_NORMAL;
	private int mMusicVolume = 0;
	private int mVolume = DEFAULT_VOLUME_LEVEL;
	private static final int DEFAULT_VOLUME_LEVEL = 11;

	private Object mMediaLock = new Object();
	private MediaPlayer mPlayer;

	public RingHelper(Context context) {
		mContext = context;
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Any loss of focus, transient or not, stops playback and restores the settings; other codes
	 * are only logged.
	 */
	private OnAudioFocusChangeListener mAudioFocusListener = new OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_LOSS:
				Log.v(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
				stop();
				break;
			default:
				Log.v(TAG, "Unknown audio focus change code");
			}
		}
	};

	/**
	 * Playback begins here, not in start; the isPlaying check keeps a running player from being
	 * started again.
	 */
	private OnPreparedListener mPreparedListener = new OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			synchronized (mMediaLock) {
				Log.d(TAG, "---> E onPrepared()");
				if (mPlayer != null && !mPlayer.isPlaying()) {
					mPlayer.start();
				}
			}
		}
	};

	private OnCompletionListener mCompletionListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "onCompletion");
			stop();
		}
	};

	/**
	 * Plays the alert sound stored in the app's assets.
	 * */
	public void start() {
		// Stopping an existing player first restores the earlier settings, so the raised volume is
		// not saved as the new previous value.
		if (mPlayer != null) {
			stop();
		}

		synchronized (mMediaLock) {
			mAudioManager.requestAudioFocus(mAudioFocusListener,
					AudioManager.STREAM_RING,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			mVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_RING);
			mRingerMode = mAudioManager.getRingerMode();
			mMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Log.d(TAG, "  mMusicVolume = " + mMusicVolume + ", mVolume = "
							+ mVolume + ", mRingerMode = " + mRingerMode);
			// Example: a saved ring volume of 5 is raised to 11 for playback and set back to 5 by
			// stop; a volume of 14 is left as it is.
			if (mVolume < DEFAULT_VOLUME_LEVEL) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
						DEFAULT_VOLUME_LEVEL, 0);
			} 

			AssetFileDescriptor afd = null;
			try {
				// The asset descriptor gives an offset and a length inside the package file, and
				// the player reads only that range; the descriptor is closed in finally whether
				// setup succeeded or not.
				afd = mContext.getAssets().openFd("sound/alert_ring.ogg");
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mPlayer.setOnCompletionListener(mCompletionListener);
				mPlayer.setOnPreparedListener(mPreparedListener);
				mPlayer.setLooping(false);
				mPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				try {
					if (afd != null)
						afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void stop() {
		Log.d(TAG, "---> E stop()");
		synchronized (mMediaLock) {
			restorePreState();
			mAudioManager.abandonAudioFocus(mAudioFocusListener);
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

	/**
	 * A saved ring volume of 0 gets extra steps. In silent mode the stream is set to 1 and the
	 * saved silent ringer mode is applied again; otherwise 0 is written back. Only in this branch,
	 * after a 100 ms pause, is the music volume restored as well.
	 */
	private void restorePreState() {
		if (mVolume == 0) {
			if (mRingerMode == AudioManager.RINGER_MODE_SILENT) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
						mVolume + 1, 0);
				Log.d(TAG, "---> restore silent mode");
				mAudioManager.setRingerMode(mRingerMode);
			} else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
						mVolume, 0);
			}
			
			try {
				Log.d(TAG, "---> current thread sleep 100 ms to wait operation successful");
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mMusicVolume, 0);
			
		} else {
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mVolume,
					0);
		}
	}
}
