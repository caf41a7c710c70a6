/*
 * Records 16-bit mono audio on a background thread and pushes it in 20 ms frames to a native data
 * source. initRecorder must run before startCapture: it builds the AudioRecord, sizes the frame
 * and can attach the platform echo canceler. startCapture starts the reading thread, which runs
 * until stopCapture clears the recording flag, joins the thread and releases the recorder and
 * canceler. Failed starts and empty reads clear the enable flag and broadcast a CALL_AUDIO intent.
 */
package module.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import vulture.module.call.nativemedia.NativeDataSourceManager;

public class AudioCapture {
    private static final Logger LOGGER = Logger.getLogger(AudioCapture.class.getName());

    private AudioRecord mRecorder;
    private int mFrameBufferSize;
    /**
     * Only the call that flips this from false to true starts a reading thread, so two threads
     * never read at once.
     */
    private AtomicBoolean mIsRecording = new AtomicBoolean(false);
    /**
     * Volatile because callers write it while the recording thread reads it on each pass.
     */
    private volatile boolean mMute = false;
    private boolean mUsingEmbedAEC = false;
    private Thread mRecordingThread;
    private AcousticEchoCanceler mAEC;
    private volatile boolean audioEnable = true;
    private Context mContext;

    public AudioCapture(Context context) {
        mContext = context;
    }
    
    public void initRecorder(int audioSource, int sampleRate, boolean usingEmbedAEC) {
        mUsingEmbedAEC = usingEmbedAEC;
        
        LOGGER.info("AudioCapture setConfig: audioSource=" + audioSource + ", sampleRate=" + sampleRate + ", usingEmbedAEC=" + usingEmbedAEC);
        
        mRecorder = getAudioRecord(audioSource, sampleRate);
        // A null recorder is only logged here; startCapture later reports it through the disabled
        // broadcast.
        if (null == mRecorder) {
            LOGGER.info("AudioCapture getAudioRecord failed");
        } else if (mUsingEmbedAEC) {
            initAEC(mRecorder.getAudioSessionId());
        }
    }
    
    public boolean isMute() {
        return mMute;
    }
    
    public void setMute(boolean mute) {
        LOGGER.info("AudioCapture.setMute from " + mMute + " to " + mute);
        mMute = mute;
    }
    
    public void startCapture(final String sourceId) {
        if (null == mRecorder) {
            sendAudioDisabled();
            LOGGER.warning("AudioCapture.startCapture failed: recorder is null");
            return;
        }
        
        LOGGER.info("AudioCapture.startCapture: sourceId: " + sourceId 
                + ", state: " + mRecorder.getState()
                + ", sampleRate: " + mRecorder.getSampleRate()
                + ", audioSource: " + mRecorder.getAudioSource());
        
        if (!mIsRecording.compareAndSet(false, true)) {
            LOGGER.warning("AudioCapture.startCapture: isRecording value is not expected");
            return;
        }
        
        mRecordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
            	// mRecordingThread is assigned before start is called, so this reference is
            	// already set on the new thread.
            	LOGGER.info("AudioCapture.startCapture: Recorder Thread Enter, id: " + mRecordingThread.getId());
            	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            	try {
            		mRecorder.startRecording();
                } catch (Exception e) {
                	LOGGER.warning("AudioCapture.startCapture: startRecording failed, message is " + e.getMessage());
                    setAudioEnable(false);
                    sendAudioDisabled();
                    return;
                }
            	LOGGER.info("AudioCapture.startCapture: recoder is started");
            	// Both buffers hold one frame; mutedBytes stays zero-filled, which is silence in
            	// 16-bit PCM.
            	byte[] frameBytes = new byte[mFrameBufferSize];
                byte[] mutedBytes = new byte[mFrameBufferSize];
                while (mIsRecording.get()) {
            		int ret = mRecorder.read(frameBytes, 0, mFrameBufferSize);
                    // Every read updates the enable flag, so a failed read broadcasts and the next
                    // successful one sets it back to true.
                    checkEnable(ret);
            		// Zero or negative results are empty reads or error codes; the short sleep
            		// keeps the loop from spinning.
            		if (ret <= 0) {
            			LOGGER.info("AudioCapture.startCapture: Recording Thread read data error, ret=" + ret);
            			SystemClock.sleep(5);
            			continue;
            		}
            		
                    // Silence replaces the samples only when the built-in echo canceler is in use,
                    // otherwise real samples go out whatever mMute says. Nanoseconds divided by
                    // 100 give a timestamp in 100-nanosecond units, and ret is the count of valid
                    // bytes.
                    NativeDataSourceManager.putAudioData(sourceId, (mMute && mUsingEmbedAEC) ? mutedBytes : frameBytes, ret, System.nanoTime() / 100, -1);
            	}
                // The recorder is stopped on this thread after the loop, before stopCapture
                // releases it.
                try {
    				mRecorder.stop();
                } catch (Exception e) {
    				LOGGER.warning("AudioCapture.startCapture: stop recoder failed");
                }
    			LOGGER.info("AudioCapture.startCapture: Recorder Thread Exit");
            }
        }, "Audio Recorder");
        mRecordingThread.start();
    }
    
    private boolean checkEnable(int len){
        boolean enable = len > 0;
        setAudioEnable(enable);
        if(!enable){
            sendAudioDisabled();
        }
        return enable;
    }
    
	private void sendAudioDisabled(){
        Intent intent = new Intent(AudioHandler.CALL_AUDIO);
        mContext.sendBroadcast(intent);
    }

    public void stopCapture() {
        LOGGER.info("AudioCapture.stopCapture enter");
        if (null == mRecorder) {
            LOGGER.warning("AudioCapture.stopCapture failed: recorder is null");
            return;
        }
        
        // Clearing the flag ends the read loop at its next check; join then waits for the thread
        // to stop the recorder before release below.
        mIsRecording.set(false);
        try {
            // No thread exists when startCapture never ran after initRecorder.
            if (null != mRecordingThread) {
                mRecordingThread.join();
            }
		} catch (InterruptedException e) {
			LOGGER.warning("AudioCapture.stopCapture: recordingThread join failed, message is " + e.getMessage());
		} finally {
            // Cleared even when join is interrupted, so a later startCapture makes a fresh thread.
            mRecordingThread = null;
		}
        
        try {
			mRecorder.release();
		} catch (Exception e) {
			LOGGER.warning("AudioCapture.startCapture: release recoder failed, message is " + e.getMessage());
		} finally {
            // After this, initRecorder must run again before another capture.
            mRecorder = null;
		}
        
        releaseAEC();
        LOGGER.info("AudioCapture.stopCapture exit");
    }
    
    /**
     * Besides returning it, stores the recorder in mRecorder and sets mFrameBufferSize, both used
     * by the recording thread.
     */
    private AudioRecord getAudioRecord(int audioSource, int sampleRate) {
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (AudioRecord.ERROR_BAD_VALUE == minBufferSize) {
                LOGGER.warning("AudioRecord.getAudioRecord: getMinBufferSize failed, audioSource="+audioSource+", sampleRate = " + sampleRate);
                return null;
            }
            // Two bytes per mono sample over 20 ms: at 16000 Hz, 16000 * 2 * 20 / 1000 = 640
            // bytes.
            mFrameBufferSize = sampleRate * 2 * 20 / 1000;//20ms
            // The platform buffer always exceeds one frame: a 640-byte frame with a minimum of
            // 1280 gives 2560, and with a minimum of 512 gives 640 + 512 = 1152.
            int bufferSize = mFrameBufferSize > minBufferSize ? mFrameBufferSize + minBufferSize: minBufferSize * 2;
            mRecorder = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            // A constructed AudioRecord can still be uninitialized, so its state is checked and
            // the object released if unusable.
            if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                LOGGER.warning("AudioRecord.getAudioRecord: try audioSource (" + audioSource + "),  sampleRate (" + sampleRate + ") failed.");
                mRecorder.release();
                mRecorder = null;
                return null;
            }
            LOGGER.info("AudioCapture.getAudioRecord successful, sampleRate = " + sampleRate + ", audioSource = " + audioSource + ", bufferSize = " + bufferSize);
            return mRecorder;
        } catch (Exception exception) {
            LOGGER.warning("AudioCapture.getAudioRecord failed, sampleRate = " + sampleRate + ", audioSource = " + audioSource+", error: " + exception.getMessage());
            return null;
        }
    }
    
    /**
     * Returns whether the canceler ended up enabled; initRecorder ignores the result, so capture
     * goes on without it when this fails.
     */
    private boolean initAEC(int audioSession) {
        if (audioSession < 0) {
            LOGGER.warning("AudioCapture.initAEC: bad audioSession " + audioSession);
            return false;
        }

        if (!AcousticEchoCanceler.isAvailable()) {
            LOGGER.warning("AudioCapture.initAEC: AcousticEchoCanceler.isAvailable() false");
            return false;
        }

        try {
            mAEC = AcousticEchoCanceler.create(audioSession);
            if (mAEC == null) {
                LOGGER.warning("AudioCapture.initAEC: canceler create fail");
                return false;
            }
        } catch (Exception exception) {
            LOGGER.warning("AudioCapture.initAEC: create aec exception, " + exception.getMessage());
            return false;
        }

        mAEC.setEnabled(true);
        LOGGER.info("AudioCapture.initAEC: canceler Enabled = " + mAEC.getEnabled());
        return mAEC.getEnabled();
    }
    
    /**
     * Returns false when no canceler exists.
     */
    private boolean releaseAEC() {
        if (null != mAEC) {
            LOGGER.info("AudioCapture.releaseAEC");
            mAEC.setEnabled(false);
            mAEC.release();
            mAEC = null;
            return true;
        }
        return false;
    }

	/**
	 * Reflects the latest capture outcome: false after a failed start or empty read, true after a
	 * successful read.
	 */
	public boolean isAudioEnable() {
		return audioEnable;
	}

	public void setAudioEnable(boolean audioEnable) {
		this.audioEnable = audioEnable;
	}
}
