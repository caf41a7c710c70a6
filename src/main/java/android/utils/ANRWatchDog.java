package android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.logging.Logger;

/**
 * A watchdog timer thread that detects when the UI thread has frozen.
 */
public class ANRWatchDog extends Thread {

	private static final Logger LOGGER = Logger.getLogger(ANRWatchDog.class.getName());
	/**
	 * Throws on the watchdog thread, not the UI thread, so the error ends this thread as an
	 * uncaught exception.
	 */
	private static final ANRListener DEFAULT_ANR_LISTENER = new ANRListener() {
		@Override
		public void onAppNotResponding(ANRError error) {
			throw error;
		}
	};
	private static final InterruptionListener DEFAULT_INTERRUPTION_LISTENER = new InterruptionListener() {
		@Override
		public void onInterrupted(InterruptedException exception) {
			LOGGER.info("Interrupted: " + exception.getMessage());
		}
	};

	/**
	 * A no-op checker lets mSDKTicker call check() without a null test.
	 */
	private static final ANRChecker DEFAULT_SDK_ANR_CHECKER = new ANRChecker(){

		@Override
		public void check() {}
	};

	private static final int DEFAULT_ANR_TIMEOUT = 5000;

	private final Handler mUIHandler;
	private final Handler mSDKCheckHandler;
	private ANRChecker checker;
	private ANRListener mANRListener;
	private InterruptionListener mInterruptionListener;
	/**
	 * Volatile because the UI and SDK threads write these while the watchdog thread reads them.
	 */
	private volatile int mUITick;
	private final Runnable mUITicker;
	private volatile int mSDKTick;
	private final Runnable mSDKTicker;
	private final int mTimeoutInterval;

	/**
	 * Constructs a watchdog timer with a timeout interval of 5 seconds. The
	 * watchdog must be started after it is constructed.
	 */
	public ANRWatchDog() {
		this(DEFAULT_ANR_TIMEOUT);
	}

	/**
	 * Constructs a watchdog timer with the given timeout interval. The watchdog
	 * must be started after it is constructed.
	 *
	 * @param timeoutInterval
	 *            The timeout interval in milliseconds.
	 */
	public ANRWatchDog(int timeoutInterval) {
		checker = DEFAULT_SDK_ANR_CHECKER;
		mUITick = 0;
		mSDKTick = 0;
		mUIHandler = new Handler(Looper.getMainLooper());
		// Checks run on their own handler thread, so a blocked check() shows up as a missed SDK
		// tick.
		mSDKCheckHandler = ThreadedHandler.create("SDKChecker", Process.THREAD_PRIORITY_BACKGROUND,null);
		mUITicker = new Runnable() {
			@Override
			public void run() {
				LOGGER.info("touch UI thread");
				// Only a change is checked, so wrapping is harmless: one ticker is pending per
				// cycle and 9 to 0 still differs.
				mUITick = (mUITick + 1) % 10;
			}
		};
		mSDKTicker = new Runnable() {
			@Override
			public void run() {
				checker.check();
				// The tick advances only after check() returns, so a check that blocks past the
				// timeout counts as unresponsive.
				mSDKTick = (mSDKTick + 1) % 10;
			}
		};

		mTimeoutInterval = timeoutInterval;
		mANRListener = DEFAULT_ANR_LISTENER;
		mInterruptionListener = DEFAULT_INTERRUPTION_LISTENER;
	}

	/**
	 * Sets an interface for when an ANR is detected. If not set, the default
	 * behavior is to throw an error and crash the application.
	 *
	 * @param listener
	 *            The new ANR listener.
	 * @return This watchdog timer object.
	 */
	public ANRWatchDog setANRListener(ANRListener listener) {
		if (listener == null)
			mANRListener = DEFAULT_ANR_LISTENER;
		else
			mANRListener = listener;
		return this;
	}

	public ANRWatchDog setSDKANRChecker(ANRChecker checker) {
		if (checker == null)
			this.checker = DEFAULT_SDK_ANR_CHECKER;
		else
			this.checker = checker;
		return this;
	}
	/**
	 * Sets an interface for when the watchdog thread is interrupted. If not
	 * set, the default behavior is to just log the interruption message.
	 *
	 * @param listener
	 *            The new interruption listener.
	 * @return This watchdog timer object.
	 */
	public ANRWatchDog setInterruptionListener(InterruptionListener listener) {
		if (listener == null)
			mInterruptionListener = DEFAULT_INTERRUPTION_LISTENER;
		else
			mInterruptionListener = listener;
		return this;
	}

	@Override
	public void run() {
		setName("AnrWatchDog");
		int lastTick;
		int lastSDKTick;
		while (!isInterrupted()) {
			// Snapshots the counters before posting, so a change after the sleep proves the posted
			// tickers ran.
			lastTick = mUITick;
			lastSDKTick = mSDKTick;
			LOGGER.info("post command to UI/SDK thread");
			mUIHandler.post(mUITicker);
			mSDKCheckHandler.post(mSDKTicker);
			try {
				Thread.sleep(mTimeoutInterval);
			} catch (InterruptedException e) {
				// Interruption ends the thread once the listener has been notified.
				mInterruptionListener.onInterrupted(e);
				return;
			}

			// Either thread missing its tick is enough to report an ANR.
			if (mUITick == lastTick || lastSDKTick == mSDKTick) {
				ANRError error = new ANRError();
				// Drops the still-pending tickers so they do not run after detection.
				mUIHandler.removeCallbacks(mUITicker);
				mSDKCheckHandler.removeCallbacks(mSDKTicker);
				mANRListener.onAppNotResponding(error);
				// Monitoring stops after the first detection, even if the listener returns
				// normally.
				return;
			}

		}
	}

	/**
	 * An interface to define custom behavior when an ANR is detected.
	 */
	public interface ANRListener {
		/**
		 * Called when an ANR is detected.
		 *
		 * @param error
		 *            The error describing the detected ANR.
		 */
		public void onAppNotResponding(ANRError error);
	}

	public interface ANRChecker {
		public void check();
	}

	/**
	 * An interface to define custom behavior when the watchdog timer thread is
	 * interrupted.
	 */
	public interface InterruptionListener {
		/**
		 * Called when the watchdog thread is interrupted.
		 *
		 * @param exception
		 *            The exception thrown from the watchdog thread.
		 */
		public void onInterrupted(InterruptedException exception);
	}

}
