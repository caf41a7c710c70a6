/*
 * Plays mono 16-bit PCM pulled from NativeDataSourceManager through an Android AudioTrack in
 * streaming mode. initPlay must run first to create the track. startPlay then starts a single
 * high-priority thread that fetches 20 ms chunks for one source id and writes them to the track.
 * stopPlay ends that thread, waits for it and releases the track, so initPlay is needed again
 * before the next startPlay. The tracking flag is shared between the caller and the thread, and
 * setMute swaps in silence without stopping the fetch.
 */
package module.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import vulture.module.call.nativemedia.NativeDataSourceManager;

public class AudioPlay {
	private static final Logger LOGGER = Logger.getLogger(AudioPlay.class
			.getName());

	/**
	 * Null until initPlay succeeds and again after stopPlay; startPlay and stopPlay return early
	 * while it is null.
	 */
	private AudioTrack mAudioTracker;
	private Thread mAudioTrackingThread;
	/**
	 * Stops a second playback thread from starting: startPlay sets it by compare-and-set, and
	 * stopPlay clears it, which ends the thread's loop.
	 */
	private AtomicBoolean mIsAudioTracking = new AtomicBoolean(false);
	private volatile boolean mMute = false;

	public void initPlay(int streamType, int sampleRate) {
		LOGGER.info("AudioPlay config input: streamType=" + streamType
				+ ", sampleRate=" + sampleRate);

		// The platform minimum buffer for this rate becomes the track's buffer; if construction
		// throws, the failure is only logged and the field keeps its earlier value.
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		try { 
			mAudioTracker = new AudioTrack(streamType, sampleRate,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
					AudioTrack.MODE_STREAM);
			LOGGER.info("AudioPlay config success: minBufferSize = "
					+ minBufferSize + ", sampleRate = "
					+ mAudioTracker.getSampleRate());
		} catch (Exception e) {
			LOGGER.warning("AudioPlay construct: create audio tracker failed, message is "
					+ e.getMessage());
		}
	}

	public void startPlay(final String sourceId) {
		if (mAudioTracker == null) {
			LOGGER.warning("AudioPlay.startPlay: audioTracker is null");
			return;
		} else {
			LOGGER.info("AudioPlay.startPlay: sourceId: " + sourceId
					+ ", sampleRate: " + mAudioTracker.getSampleRate());

			if (!mIsAudioTracking.compareAndSet(false, true)) {
				LOGGER.warning("AudioPlay.startPlay: isAudioTracking value is not expected");
				return;
			}

			mAudioTrackingThread = new Thread(new Runnable() {

				@Override
				public void run() {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					LOGGER.info("AudioPlay.startPlay: tracking thread enter, id: "
							+ mAudioTrackingThread.getId());
					try {
						mAudioTracker.play();
					} catch (Exception e) {
						LOGGER.warning("AudioPlay.startPlay: audioTracker play failed, message is "
								+ e.getMessage());
						return;
					}

					// 20 ms of 16-bit mono samples per write
					int audioBufferSize = (mAudioTracker.getSampleRate() * 2 * 20 / 1000);
					// Example: at 16000 Hz each chunk is 16000 * 2 * 20 / 1000 = 640 bytes.
					byte[] audioBuffer = new byte[audioBufferSize];
					// Java fills it with zeros and nothing writes to it, so writing it while muted
					// plays silence while audioBuffer is still fetched.
					byte[] mutedAudioBuffer = new byte[audioBufferSize];
					// Counts bytes handed to the track; the head position counts frames of two
					// bytes each, so the difference is the number of bytes still queued.
					long totalCount = 0;
					while (mIsAudioTracking.get()) {
						long remainData = totalCount
								- mAudioTracker.getPlaybackHeadPosition() * 2;
						// A negative value means the head has passed what was counted, so the
						// count is raised to match and nothing is treated as queued.
						if (remainData < 0) {
							LOGGER.warning("AudioPlay something wrong, sourceId: "
									+ sourceId
									+ ", totalCount = "
									+ totalCount
									+ ", remainData = " + remainData);
							totalCount -= remainData;
							remainData = 0;
						}
						// The last argument is the current time in 100 ns units plus the queued
						// audio's length in the same units; e.g. 640 queued bytes at 16000 Hz add
						// 10000 * 640 * 1000 / 32000 = 200000, which is 20 ms.
						boolean bResult = NativeDataSourceManager
								.getAudioData(
										sourceId,
										audioBuffer,
										audioBufferSize,
										(System.nanoTime() / 100 + 10000 * remainData * 1000
												/ (mAudioTracker
														.getSampleRate() * 2)));
						if (!bResult) {
							LOGGER.warning("DataSourceManager.getAudioData failed, sourceId: "
									+ sourceId);

							// No data is ready, so the loop waits 5 ms and retries without
							// counting or writing anything.
							SystemClock.sleep(5);
							continue;
						}

						// The chunk is counted before the write, so a short write still adds the
						// full chunk size.
						totalCount += audioBufferSize;
						int result = mAudioTracker.write(mMute ? mutedAudioBuffer
								: audioBuffer, 0, audioBufferSize);
						if (result != audioBufferSize) {
							LOGGER.info("AudioPlay.startPlay: Tracker Thread error with result="
									+ result);
							SystemClock.sleep(5);
						}
					}

					// Reached only after stopPlay clears the flag; a failed play() returns earlier
					// without stopping the track.
					try {
						mAudioTracker.stop();
					} catch (Exception e) {
						LOGGER.warning("AudioPlay.startPlay: audioTracker stop failed, message is "
								+ e.getMessage());
					}

					LOGGER.info("AudioPlay.startPlay: audio tracking thread exit");
				}
			}, "Audio Tracker");

			mAudioTrackingThread.start();
		}
	}

	public void stopPlay() {
		LOGGER.info("AudioPlay.stopPlay: stop play");
		if (mAudioTracker == null) {
			LOGGER.info("AudioPlay.stopPlay: stop play failed, audioTracker is null");
			return;
		} else {
			// Clearing the flag first lets the loop finish its current pass, so the join below can
			// return.
			mIsAudioTracking.set(false);

			try {
				// No thread exists when startPlay never ran after initPlay.
				if (mAudioTrackingThread != null) {
					mAudioTrackingThread.join();
				}
			} catch (InterruptedException e) {
				LOGGER.warning("AudioPlay.stopPlay: audioTrackingThread join failed, message is "
						+ e.getMessage());
			} finally {
				// Cleared even if the join was interrupted, so a later call never joins this
				// thread.
				mAudioTrackingThread = null;
			}

			try {
				mAudioTracker.release();
			} catch (Exception e) {
				LOGGER.warning("AudioPlay.startPlay: audioTracker release failed, message is "
						+ e.getMessage());
			} finally {
				// Nulled even when release throws, so initPlay must run again before playback.
				mAudioTracker = null;
			}
		}
	}

	/**
	 * The argument is unboxed, so null throws; the volatile field is read by the thread on its
	 * next write.
	 */
	public void setMute(Boolean mute) {
		LOGGER.info("AudioPlay.setMute: change mute from " + mMute + " to "
				+ mute);
		mMute = mute;
	}

}
