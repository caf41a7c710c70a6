/*
 * Tracks wired-headset, Bluetooth SCO and Bluetooth A2DP connection state from system broadcasts
 * and tells one listener about changes. A single lazily created instance holds the context, the
 * audio manager and the Bluetooth adapter. register must be called before broadcasts arrive, and
 * unregister stops them. setBluetoothOn records the wanted SCO routing and starts or stops SCO,
 * and each later SCO broadcast applies that wanted state again. SCO and A2DP changes share one
 * event type, and each is reported only while the other link is not marked connected.
 */
package module.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.logging.Logger;

public class HeadsetManager {

	private static final Logger LOGGER = Logger
			.getLogger(HeadsetManager.class.getName());

	public static final int HEADSET_CHANGED = 0;
	public static final int BLUETOOTH_CHANGED = 1;

	/**
	 * Created by the first getInstance call and never reset here; later calls ignore their context
	 * argument.
	 */
	private static HeadsetManager mInstance;

	public interface HeadsetChangeListener {
		/**
		 * 
		 * @param type
		 *            标识，有线耳机/蓝牙变化
		 * @param state
		 *            耳机状态，0未连接，1连接（A2DP为2连接）
		 */
		void onHeadsetStateChanged(int type, int state);
	}

	private Context mContext;
	private HeadsetChangeListener mHeadsetChangesListener;
	private AudioManager mAudioManager;

	/**
	 * The three connection flags start false and change only in the receiver below, so they
	 * reflect broadcasts received since register.
	 */
	private boolean mIsWiredHeadsetConnected = false;
	private boolean mIsBluetoothConnected = false;
	private boolean mIsBluetoothA2DPConnected = false;
	/**
	 * Holds the routing asked for by the last setBluetoothOn call; the SCO broadcast handler
	 * applies it with setBluetoothScoOn.
	 */
	private boolean mTargetBluetoothOn = false;

	private BluetoothAdapter mBluetoothAdapter;

	private HeadsetManager(Context ctx) {

		mContext = ctx;
		mAudioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		if (mBluetoothAdapter == null) {
			try {
				// The platform returns null when the device has no Bluetooth; the isBT methods
				// then report false.
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (RuntimeException e) {
				LOGGER.warning("BluetoothManager.getInstance: get default bluetooth adapter faild, message is "
						+ e.getMessage());
			}
		}
	}

	public static HeadsetManager getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new HeadsetManager(ctx);
		}
		return mInstance;
	}

	public void setBluetoothChangeListener(HeadsetChangeListener listener) {
		mHeadsetChangesListener = listener;
	}
    
	//设置蓝牙耳机状态
	public void setBluetoothOn(boolean on) {
		LOGGER.info("setBluetoothOn on: " + on + ", mIsBluetoothConnected: "
				+ mIsBluetoothConnected + ", isBluetoothScoOn = "
				+ mAudioManager.isBluetoothScoOn());
		mTargetBluetoothOn = on;

		//蓝牙耳机此时状态和目标状态不同
		if (on != mIsBluetoothConnected) {
			if (on) {
				mAudioManager.startBluetoothSco();
			} else {
				mAudioManager.setBluetoothScoOn(false);
				mAudioManager.stopBluetoothSco();
			}
		}
		//此时蓝牙设备状态，无论连接与否，和请求中状态不同
		else {
			// The link state already matches the target, so only routing is corrected: turning it
			// on starts SCO first, and turning it off just clears it.
			if (on != mAudioManager.isBluetoothScoOn()) {
				if (!mAudioManager.isBluetoothScoOn()) {
					mAudioManager.startBluetoothSco();
				}
				mAudioManager.setBluetoothScoOn(on);
			}
		}
	}

	public void register() {
		IntentFilter filters = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

		filters.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		filters.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);

		// One receiver listens for plug, SCO audio state and A2DP connection broadcasts;
		// unregister removes this same instance.
		mContext.registerReceiver(mediaStateReceiver, filters);
	}

	public void unregister() {

		try {
			// Unregistering a receiver that is not registered throws; the exception is logged and
			// ignored, so calling this twice does not throw.
			mContext.unregisterReceiver(mediaStateReceiver);
		} catch (Exception e) {
			LOGGER.warning("BluetoothManager.unregister: unregister receiver faild, message is "
					+ e.getMessage());
		}
	}

	public boolean isWiredHeadsetConnected() {
		return mIsWiredHeadsetConnected;
	}

	public boolean isBTHeadsetConnected() {
		// Queries the adapter directly instead of using the flags kept from broadcasts.
		return mBluetoothAdapter != null ? mBluetoothAdapter
				.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
				: false;
	}

	public boolean isBTA2DPConnected() {
		return mBluetoothAdapter != null ? (mBluetoothAdapter
				.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED)
				: false;
	}

	//监听蓝牙和有限耳机状态以及状态切换等的receiver
	private BroadcastReceiver mediaStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LOGGER.info("Headset action:" + action);

			//有线耳机状态改变
			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				// A missing extra counts as unplugged; only 1 marks the headset connected, and the
				// listener receives the raw state.
				int state = intent.getIntExtra("state", 0);
				String name = intent.getStringExtra("name");
				LOGGER.info("wired headset state:" + state + ", name:" + name);

				if (state == 1) {
					mIsWiredHeadsetConnected = true;
				} else {
					mIsWiredHeadsetConnected = false;
				}

				if (mHeadsetChangesListener != null) {
					mHeadsetChangesListener.onHeadsetStateChanged(
							HEADSET_CHANGED, state);
				}
			//蓝牙SCO连接状态改变
			} else if (action
					.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
				int state = intent.getIntExtra(
						AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
				LOGGER.info("bluetooth state: " + state
						+ ", mTargetBluetoothOn: " + mTargetBluetoothOn);
				// The wanted routing is applied again on every SCO state broadcast, whatever the
				// new state is.
				mAudioManager.setBluetoothScoOn(mTargetBluetoothOn);

				// Intermediate states such as connecting leave the flag unchanged and are not
				// reported.
				if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
					mIsBluetoothConnected = true;
				} else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
					mIsBluetoothConnected = false;
				}

				// SCO changes are only reported while A2DP is not connected
				if (mHeadsetChangesListener != null) {
					if (!mIsBluetoothA2DPConnected) {
						if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED
								|| state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
							mHeadsetChangesListener.onHeadsetStateChanged(
									BLUETOOTH_CHANGED, state);
					}
				}
			//蓝牙A2DP状态改变
			} else if (action
					.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
				int state = intent.getIntExtra(
						BluetoothProfile.EXTRA_STATE, -1);
				LOGGER.info("bluetooth a2dp state: " + state);
				// Only connected and disconnected change the flag; other states, and the -1
				// default, are neither stored nor reported.
				if (state == BluetoothProfile.STATE_CONNECTED) {
					mIsBluetoothA2DPConnected = true;
				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
					mIsBluetoothA2DPConnected = false;
				}

				if (mHeadsetChangesListener != null) {
					// Mirrors the SCO branch: A2DP changes are dropped while SCO is marked
					// connected, and the listener tells the two apart only by state value, since
					// both use BLUETOOTH_CHANGED.
					if (!mIsBluetoothConnected) {
						if (state == BluetoothProfile.STATE_CONNECTED
								|| state == BluetoothProfile.STATE_DISCONNECTED)
							mHeadsetChangesListener.onHeadsetStateChanged(
									BLUETOOTH_CHANGED, state);
					}
				}
			}
		}
	};
}
