/*
 * Plays one resource through MediaPlayer on the music stream as soon as the constructor runs,
 * optionally looping. The constructor registers this object as the buffering, prepared and
 * completion listener, then starts playback directly. When a clip finishes without looping, the
 * player is reset and released and the field is cleared. stop() does the same release for a player
 * still held, so neither path touches a released player. If creation throws, the exception is
 * logged and mediaPlayer may stay null, in which case stop() does nothing.
 */
package android.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;

import java.util.logging.Logger;

public class MusicPlayer implements OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener, OnErrorListener{
	private static final Logger LOGGER = Logger.getLogger(MusicPlayer.class.getSimpleName());
    
	/**
	 * Public and nulled after release, so callers that read it must check for null.
	 */
	public MediaPlayer mediaPlayer;
	private boolean mLooping= false;
	/**
	 * Kept only for log messages.
	 */
	private int mResID = 0;

    
   public MusicPlayer(Context ctx,int resId, boolean looping){
    	 	
    	try {
    		LOGGER.info("MusicPlayer create Player");
    		
	        // If create returns null, the next line throws, and the catch below leaves the object
	        // without a playing player.
	        mediaPlayer = MediaPlayer.create(ctx,resId);
	        
	        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        mediaPlayer.setOnBufferingUpdateListener(this);
	        mediaPlayer.setOnPreparedListener(this);
	        mediaPlayer.setOnCompletionListener(this);
	        mediaPlayer.setLooping(looping);
	        mLooping = looping;
            mResID = resId;
            // MediaPlayer.create returns the player already prepared, so onPrepared is never
            // called back; it is run here instead.
            onPrepared(mediaPlayer);
	    } catch (Exception e) {
	        e.printStackTrace();
	        LOGGER.info("MusicPlayer exception at Player");
	    }
    }
    
    
	@Override
	public void onPrepared(MediaPlayer player) {
		//start playing
		  player.start();
          LOGGER.info("MusicPlayer start after onPrepared end with ResID " + mResID);
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		LOGGER.info("MusicPlayer onCompletion mLooping " + mLooping);
		
		// A looping player is kept, so only stop() releases it.
		if(mLooping == false){
			//release resources
			player.reset();
			player.release();
			// the released player must not be touched again by stop()
			if (player == mediaPlayer) {
				mediaPlayer = null;
			}
		}
		
		LOGGER.info("MusicPlayer onCompletion exit");		
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int bufferingProgress) {
		
		
	}


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LOGGER.info("MusicPlayer onError what:" + what + " extra:" + extra);
        // Returning false leaves the error marked as unhandled.
        return false;
    }
	
	
    public void stop(){
        
        if(mediaPlayer != null){
            LOGGER.info("MusicPlayer stop and release resoruces");
          
            // stop() is called only on a player that is actually playing; reset and release follow
            // in either case.
            if (mediaPlayer.isPlaying())
            {
             //stop playing
                mediaPlayer.stop();
            }
          
            mediaPlayer.reset();

            //release resources
            mediaPlayer.release();
            mediaPlayer = null;

            LOGGER.info("MusicPlayer stop finished");
        }
    } 


    
	
}
