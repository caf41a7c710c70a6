/*
 * Prepares ring playback in two steps. init creates a player from a resource and resets it to
 * idle. playRing then loads the asset descriptor that init stored, loops it on the ring stream,
 * prepares and starts it. The static descriptor is shared, so the most recent init decides what
 * every playRing call plays. releaseRingtone stops and releases a player.
 */
package android.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.logging.Logger;

public final class RingUtil {
	private static final Logger LOGGER = Logger.getLogger(RingUtil.class.getName());
    /** just used to play ring */
	private static AssetFileDescriptor ringfd;

	public static MediaPlayer init(Context ctx, AssetFileDescriptor afd, int musicResId) {
		MediaPlayer mediaPlayer = MediaPlayer.create(ctx, musicResId);
		// Stored even when creation fails, replacing any earlier descriptor.
		ringfd = afd;
		if (mediaPlayer != null) {
			try {
				// Reset drops the resource's data source and returns the player to idle, which
				// playRing needs before setDataSource.
				mediaPlayer.reset();
				return mediaPlayer;
			} catch (IllegalStateException exception) {
				LOGGER.severe(exception.toString());
				// On failure the player is released and null is returned.
				releaseRingtone(mediaPlayer);
			}
		}
		return null;
	}

	/**
	 * Requires init to have run with a non-null descriptor; otherwise the error is logged and
	 * nothing rings.
	 */
	public static void playRing(MediaPlayer mediaPlayer) {
		if (null != mediaPlayer) {
			mediaPlayer.setLooping(true);
			try {
				mediaPlayer.setDataSource(ringfd.getFileDescriptor(), ringfd.getStartOffset(), ringfd.getLength());
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mediaPlayer.prepare(); 
			} catch (Exception e) {
				LOGGER.severe(e.toString());
				// an unprepared player cannot start
				return;
			}
			
			// Reached only after prepare has succeeded.
			mediaPlayer.start();
		}
	}
    

	public static void releaseRingtone(MediaPlayer mediaPlayer) {
		if (null != mediaPlayer) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
		}
	}
}
