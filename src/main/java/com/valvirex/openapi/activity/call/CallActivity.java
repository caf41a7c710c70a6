/*
 * Runs a video call screen that places an outgoing call or shows an incoming one, then renders the
 * call and turns taps, toolbar buttons and service messages into remote calls. Setup waits on two
 * flags, one set at the end of onCreate and one in onServiceConnected, and whichever comes second
 * runs onViewAndServiceReady. Service events arrive through the Messenger from getMessenger, whose
 * CallHandler forwards each message code to a handle method. User input arrives through
 * onUserAction and the video cell listeners. Layout lists flow from handleLayoutChanged through
 * updateLayoutInfos into videoGroupView and addOther. The call indices in callIndexList and
 * mainCallIndex decide what dropCall ends and when the screen finishes.
 */
package com.valvirex.openapi.activity.call;

import android.animation.OpenGLFragmentAnimation;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.log.LogWriter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.utils.BaseUtils;
import android.utils.MtaSDKWrapper;
import android.utils.ResourceUtils;
import android.utils.SafeHandler;
import android.utils.imagecache.ImageLoader;
import android.utils.imagecache.NemoAvatarLoader;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OpenGLFragmentAnimationView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import api.Msg;
import api.app.DeviceType;
import api.intent.CallIntent;
import api.media.LayoutVideoState;
import api.media.SDKLayoutInfo;
import api.preferences.DebuggingPreferences;
import api.types.CallInfo;
import api.types.CallMode;
import api.types.CallSession;
import api.types.CallState;
import api.types.CalleeStateInfo;
import api.types.ContentState;
import api.types.ContentStateInfo;
import api.types.FECCCommand;
import api.types.MakeCallResult;
import api.types.PeerType;
import api.types.RecordingState;
import api.types.RemoteUri;

import camera.CameraHelper;
import camera.CameraOrientationChangeListener;

import com.valvirex.base.BaseActivity;
import com.valvirex.base.widget.CallRosterView;
import com.valvirex.base.widget.CallStatisticsView;
import com.valvirex.base.widget.VolumeManager;
import com.valvirex.openapi.activity.call.view.content.ContentFrame;
import com.valvirex.openapi.activity.call.view.content.ContentRxProcessor;
import com.valvirex.openapi.activity.call.view.svc.VideoGroupView;
import com.valvirex.openapi.api.IServiceAIDL;
import com.valvirex.openapi.util.AlertUtil;
import com.valvirex.openapi.util.CommonUtils;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rest.data.DeviceNemoCircle;
import rest.data.NemoCircle;
import rest.data.UserDevice;
import rest.data.UserProfile;

import util.roundedimage.RoundedImageView;

public class CallActivity extends BaseActivity implements EventListener,
        UserActionListener, VolumeManager.MuteCallback,
        PhoneStateManager.PhoneStateCallback, VideoGroupView.ForceLayoutListener,
        VideoGroupView.ContentModeListener, VideoGroupView.BGCellLayoutInfoListener,
        ContentRxProcessor.CRXListener {
    /**
     * Prefix put at the start of most formatted log lines so this screen's entries can be filtered
     * together.
     */
    private static final String TAG = "[DX_LOG]";
    private static final String BLUETOOTH_CONNECT_ACTION = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";
    /**
     * Bundle key under which the add-other panel passes its list of URIs with
     * USER_ACTION_ADD_OTHER; onUserAction reads it and hands the list to onUserAddOther.
     */
    public static final String CALL_EVENT_ADDOTHER = "CALL_EVENT_ADDOTHER";
    /**
     * Bundle key for the URI list sent with USER_ACTION_CANCEL_ADDOTHER, read in onUserAction and
     * handed to onUserCancelAddOther.
     */
    public static final String CALL_EVENT_CANCEL_ADDOTHER = "CALL_EVENT_CANCEL_ADDOTHER";
    /**
     * Event name passed to the service's clickBuzzer call in onUserClickBuzzer.
     */
    private static final String CALL_EVENT_BUZZER = "CALL_EVENT_BUZZER";
    /**
     * Milliseconds between polls of the media statistics; each poll posts the next one itself.
     */
    private static final int REFRESH_MEDIA_STATISTICS_DELAYED = 2000;
    /**
     * Milliseconds between roster refreshes; startRefreshRoster re-posts itself at this interval
     * until stopRefreshRoster or releaseResources clears it.
     */
    private static final int REFRESH_ROSTER_DELAYED = 2000;
    /**
     * Screen layout mode: onCreate picks it from the intent, and applyOnGoingCallSession,
     * handleLayoutChanged and switchToTalk change it later. setLayoutStatus pushes it to
     * videoGroupView and the toolbar, and OBSERVER is the only value that keeps the other-observer
     * avatars.
     */
    public enum LayoutStatus {
        LOCAL, P2P_NO_HARD, SVC_OR_HARD, OBSERVER
    }

    private Toolbar toolbar;
    private AddOther addOther;
    private AddOtherConference addOtherConference;
    private RecordingBar recordingBar;
    private VideoStatusBar videoStatusBar;
    private LinearLayout otherObserversLayout;
    /**
     * Null until the first setLayoutStatus call in onCreate; that null is how setLayoutStatus
     * tells the first call from later ones.
     */
    private LayoutStatus mLayoutStatus;
    private VideoGroupView videoGroupView;
    private NemoAvatarLoader nemoAvatarLoader;
    private ViewGroup mFragmentContainerView;
    private CallStateManager callStateManager;
    private OpenGLFragmentAnimation mAnimation;
    private ContentRxProcessor mCRXProcessor;
    private ImageLoader mImageLoader;
    /**
     * Latest layout list with pending add-other placeholders merged in; null until the first
     * updateLayoutInfos or onUserAddOther call. After each change it is handed to videoGroupView
     * and addOther.
     */
    private ArrayList<SDKLayoutInfo> mLayoutInfos;
    /**
     * Circle list from the service, loaded in onViewAndServiceReady and reloaded on every
     * add-other click; buildAddOtherLayoutInfo and checkInDeviceCircle search it.
     */
    private List<NemoCircle> nemoCircles;

    /**
     * observer avatar layout params (dp)
     */
    private final int LAYOUT_MARGIN = 5;
    /**
     * Width and height of each observer avatar in dp; setOtherObservers scales it by the display
     * density.
     */
    private final int CAPTURE_SIZE = 40;
    /**
     * Border of the round user avatars in dp; device avatars get no border.
     */
    private final int BORDER_WIDTH = 1;

    private CameraHelper cameraHelper;
    private PhoneStateManager phoneStateManager;

    private VolumeManager mVolumeManager;
    private CallMode callmode;

    /**
     * Set at the end of onCreate only when the intent carries a remote URI, so a screen that
     * finished early never runs onViewAndServiceReady.
     */
    private AtomicBoolean viewReady = new AtomicBoolean(false);

    /**
     * Set in onServiceConnected; paired with viewReady so the setup runs only once both the views
     * and the service exist.
     */
    private AtomicBoolean serviceReady = new AtomicBoolean(false);

    /**
     * True from showConversationView until dropCall or the main call's disconnect. Volume keys
     * drive the in-call volume manager only while it is set.
     */
    private AtomicBoolean incall = new AtomicBoolean(false);

    /**
     * Last orientation passed to requestOrientation; -1 means none has been requested yet, and
     * onResume re-applies it only when it is not -1.
     */
    private int currentOrientation = -1;

    /**
     * Set by initToolbar from the intent's device before onViewAndServiceReady reads it. When
     * true, an outgoing call shows the watch view without requesting the camera.
     */
    private boolean watchPublicNemo = false;
    /**
     * Read from the intent; only checked in showConversationView, together with
     * virtualConferenceName.
     */
    private boolean isVirtualConferenceCall = false;
    private String virtualConferenceName = null;

    /**
     * Profile picture URL per user id for the observer avatars. An id whose lookup failed is
     * stored with a null URL, so containsKey stops it from being queried again.
     */
    private Map<Long, String> mProfilePictureMap = new HashMap<Long, String>();
    /**
     * Device avatar URL per device id, shared by the observer avatars and the incoming-call path.
     * As in mProfilePictureMap, a null value records a failed lookup.
     */
    private Map<Long, String> mNemoAvatarMap = new HashMap<Long, String>();

    /**
     * When the call ends for reason time_out or cancel and this is set, disconnectCall sends the
     * user to the home screen before finishing.
     */
    private volatile boolean isFromBg = false;
    /**
     * Makes disconnectCall tear the screen down only once, whatever number of disconnect events
     * arrive.
     */
    private volatile boolean destroyed = false;

    /**
     * Main-thread handler for the toolbar hide, video status hide and the two debug polls;
     * releaseResources clears everything posted on it.
     */
    private Handler handler = new Handler();

    /**
     * Used as a set of live call indices, with each key stored as its own value. dropCall ends
     * every entry, and onUserAccept answers valueAt(0), which is the smallest index because
     * SparseIntArray keeps keys sorted.
     */
    private SparseIntArray callIndexList = new SparseIntArray();
    /**
     * Picture URLs for the non-observer layouts in handleLayoutChanged; that path queries the
     * service on every layout change and overwrites an entry only when a profile comes back.
     */
    private Map<Long, String> profilePictureMap = new HashMap<Long, String>();
    /**
     * Logged-in user, fetched in onViewAndServiceReady; makeCall, buildLocalLayoutInfo and
     * onUserAddOther read its fields.
     */
    private UserProfile me = null;
    private NotificationManager notificationManager = null;
    /**
     * URI of the remote party from the intent. In observer mode handleLayoutChanged drops the call
     * once this URI no longer appears in the layout.
     */
    private String calleeUri = null;

    /**
     * Index of the call this screen belongs to, taken from the incoming intent, the prepare
     * result, an ongoing session or a call replace. A disconnect of this index ends the screen,
     * while a disconnect of any other index only cleans up its dialog.
     */
    private int mainCallIndex;
    /**
     * Remote URI given to startRecording; onUserStopRecording needs it and does nothing while it
     * is null.
     */
    private String mCurrentRecordingRemoteUri;
    /**
     * Layout of the video cell shown as the main picture, supplied through onChanged. While it is
     * null, FECC, recording, capture and the buzzer button are off.
     */
    private SDKLayoutInfo mMainCellLayoutInfo = null;
    /**
     * Keeps the audio-disabled toast to one showing per screen.
     */
    private boolean isAudioAlertShown = false;
    /**
     * Keeps the camera-disabled toast to one showing per screen.
     */
    private boolean isCameraAlertShown = false;

    /**
     * Intent action; onViewAndServiceReady compares it with the outgoing and incoming action
     * strings to pick the flow.
     */
    private String action;

    /**
     * Separate from handler so that releaseResources does not remove the background hang-up.
     * onPause posts it and onResume removes it.
     */
    private Handler disconnectCallHandler = new Handler();

    /**
     * Intent extra, default true; onChanged requires it before showing the FECC button.
     */
    private boolean allowControlCamera = true;
    /**
     * Intent extra, default true; onChanged requires it before enabling the buzzer button.
     */
    private boolean allowRingReminder = true;

    /**
     * Content flag from the last layout change, reused when onUserAddOther re-renders the layout.
     */
    private boolean showContent = false;

    /**
     * Posted by onPause for audio-video calls so that a call left in the background is dropped.
     */
    private Runnable disconnectCallRunnable = new Runnable() {
        @Override
        public void run() {
            dropCall();
        }
    };

    /**
     * Registered in onResume and unregistered in onPause; on the camera broadcast it shows the
     * camera-disabled toast once.
     */
    private BroadcastReceiver callCameraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_CALL_CAMERA)) {
                if (!isCameraAlertShown) {
                    isCameraAlertShown = true;
                    alert(getResources().getString(ResourceUtils.getResStringID("camera_disabled")));
                }
            }
        }
    };

    /**
     * Passed to CameraHelper; orientation changes are ignored.
     */
    private CameraOrientationChangeListener mCameraOrientationChangeListener = new CameraOrientationChangeListener() {
        @Override
        public void onChanged(int orientation) {
        }
    };

    /**
     * Open accept/reject dialogs for added calls, keyed by call index, so a disconnect of that
     * call can dismiss its dialog.
     */
    private SparseArray<AlertDialog> addingCallsArray = new SparseArray<>();

    /**
     * Reads every intent extra first, then builds the views and helpers, and picks the first
     * layout status from the remote URI. Example: isSvcOrHard false, a SOFT remote and audio-video
     * mode give P2P_NO_HARD, while a HARD remote in observer mode gives OBSERVER.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        // These flags let the call screen show over the lock screen and wake the display.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The extras are read before any init method, because initToolbar and the layout choice
        // below depend on them.
        this.action = getIntent().getAction();
        this.callmode = CallIntent.getCallMode(getIntent());
        this.isFromBg = getIntent().getBooleanExtra("callFromBg", false);
        this.allowControlCamera = getIntent().getBooleanExtra("key_control_camera", true);
        this.allowRingReminder = getIntent().getBooleanExtra("key_ring_reminder", true);
        boolean isSvcOrHard = getIntent().getBooleanExtra("isSvcOrHard", false);
        isVirtualConferenceCall = getIntent().getBooleanExtra("isVirtualConference", false);
        virtualConferenceName = getIntent().getStringExtra("virtualConferenceName");
        LogWriter.info(String.format("%s CallActivity->onCreate, action is: %s isfrombg %b", TAG, action, isFromBg));
        setContentView(ResourceUtils.getResLayoutID("conversation_svc"));

        initToolbar();
        initAddOther();
        initAddOtherConference();
        // initFragmentManager creates callStateManager, which onResume, releaseResources and
        // onViewAndServiceReady use.
        initFragmentManager();

        otherObserversLayout = (LinearLayout) this.findViewById(ResourceUtils.getResIdID("other_observers"));

        mImageLoader = ImageLoader.getInstance();
        nemoAvatarLoader = NemoAvatarLoader.getInstance();
        videoGroupView = (VideoGroupView) this.findViewById(ResourceUtils.getResIdID("render_bg"));
        // The activity takes the force-layout, main-cell change (onChanged), user action and
        // content mode callbacks of the video view.
        videoGroupView.setForceLayoutListener(this);
        videoGroupView.setBGCellLayoutInfoListener(this);
        videoGroupView.setActionListener(this);
        videoGroupView.setContext(this);
        videoGroupView.setContentModeListener(this);
        videoGroupView.init();


        OpenGLFragmentAnimationView view = (OpenGLFragmentAnimationView) findViewById(ResourceUtils.getResIdID("call_animation_view"));
        mAnimation = new OpenGLFragmentAnimation(view);


        cameraHelper = new CameraHelper(this, mCameraOrientationChangeListener);

        // The volume manager reports mute toggles back through muteChanged.
        mVolumeManager = new VolumeManager(this, this.findViewById(ResourceUtils.getResIdID("operation_volume_brightness")), 0);
        mVolumeManager.setMuteCallback(this);
        phoneStateManager = new PhoneStateManager(this);
        // Registers for system phone calls; onPhoneCallStart mutes the mic when one starts.
        phoneStateManager.initSysCallListener(this);
        // Decodes received content and calls back onContentBitmapReady or onContentTypeUnknown.
        mCRXProcessor = new ContentRxProcessor(this);

        RemoteUri uri = CallIntent.getRemoteUri(getIntent());
        // Without a remote URI the screen finishes at once, and viewReady stays false.
        if (uri == null) {
            LogWriter.error("CallActivity, RemoteUri is NULL!!");
            finish();
        } else {
            calleeUri = uri.getUri();
            if (isSvcOrHard) {
                setLayoutStatus(LayoutStatus.SVC_OR_HARD);
            } else if (uri.getRemoteType() == DeviceType.SOFT) {
                setLayoutStatus(LayoutStatus.P2P_NO_HARD);
            } else {
                setLayoutStatus(callmode == CallMode.CallMode_Observer ? LayoutStatus.OBSERVER : LayoutStatus.SVC_OR_HARD);
            }

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The flag is set before the call, so if the service is already connected setup runs
            // here, and otherwise onServiceConnected runs it.
            viewReady.set(true);

            onViewAndServiceReady();
        }
    }

    private void alert(String content) {
        AlertUtil.toastText(content);
    }

    /**
     * Every call after the first shows the toolbar and restarts its hide timer; the first call,
     * from onCreate, leaves the toolbar alone.
     */
    public void setLayoutStatus(LayoutStatus status) {
        if (mLayoutStatus != null) {
            setToolbarVisible(true);
            startToolbarVisibleTimer();
        }

        mLayoutStatus = status;
        videoGroupView.setLayoutStatus(status);
        toolbar.setLayoutStatus(status);

        // Observer avatars only belong in OBSERVER mode, so any other status empties the strip.
        if (status != LayoutStatus.OBSERVER) {
            otherObserversLayout.removeAllViews();
        }
    }

    /**
     * Acts only when the orientation differs from the last request, and re-aligns the camera after
     * each change.
     */
    protected void requestOrientation(int orientation) {

        if (currentOrientation != orientation) {
            currentOrientation = orientation;
            setRequestedOrientation(orientation);
            cameraHelper.setCameraOrientation();
        }

    }

    /**
     * Tears down in this order: owned views and camera, the background hang-up, notifications, the
     * phone listener, then animation and content processor.
     */
    @Override
    protected void onDestroy() {
        LogWriter.info(String.format("%s CallActivity->onDestroy method called.", TAG));
        releaseResources();
        disconnectCallHandler.removeCallbacks(disconnectCallRunnable);
        clearSysNotifications();
        phoneStateManager.unInitSysCallListener(this);
        stopCallEventAnimation();
        mAnimation.destroy();
        mCRXProcessor.destroy();
        super.onDestroy();
    }

    /**
     * Shared by onDestroy, disconnectCall and backToVertical to stop camera, video rendering and
     * fragment state.
     */
    private void releaseResources() {
        LogWriter.info(String.format("%s CallActivity->releaseResources method called.", TAG));

        if (cameraHelper != null) {
            cameraHelper.destroy();
        }

        if (videoGroupView != null) {
            videoGroupView.destroy();
        }

        callStateManager.destroy();
        // Clears every pending post on handler: toolbar hide, status hide and both polls. The
        // three-minute hang-up lives on disconnectCallHandler and is cleared by onDestroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Starts an outgoing call with the intent's URI, phone and local type; the service replies
     * with CA_CALL_PREPARE_RESULT, handled by handlePrepareCallResult, which records the call
     * index.
     */
    private void makeCall() {
        RemoteUri uri = CallIntent.getRemoteUri(getIntent());
        String phone = CallIntent.getRemotePhone(getIntent());
        String localType = CallIntent.getLocalType(getIntent());
        try {
            // A RemoteException is swallowed here, so no prepare result arrives and the outgoing
            // view stays up.
            getAIDLService().prepareCall(uri, PeerType.PeerType_Peer, this.callmode, phone, me.getCellPhone(), localType);
        } catch (RemoteException e) {
        }
    }

    /**
     * Synchronized and guarded by destroyed so only the first caller tears down; toastMsg is only
     * logged. Example: reason "cancel" from a call started in the background goes home and then
     * finishes, while "result_is_null" only finishes.
     */
    private synchronized void disconnectCall(final String toastMsg, final String reason) {

        if (!destroyed) {
            destroyed = true;
            LogWriter.info(String.format(Locale.US,
                    "%s CallActivity->disconnectingWithDelay method called. toastMsg:%s", TAG, toastMsg));
            releaseResources();
            if (toolbar != null) {
                toolbar.destroy();
            }

            // The avatars are removed by hand because releaseResources leaves otherObserversLayout
            // alone.
            otherObserversLayout.removeAllViews();

            if (reason.equalsIgnoreCase("time_out") || reason.equalsIgnoreCase("cancel")) {
                if (isFromBg)
                    gotoBackGround();
            }

            finish();
        }
    }

    /**
     * Starts the launcher's home screen in a new task, which puts this screen in the background.
     */
    private void gotoBackGround() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    @Override
    protected void onServiceConnected(final IServiceAIDL service) {
        serviceReady.set(true);
        resumeAudioState();
        onViewAndServiceReady();
    }

    /**
     * Runs the setup once both flags are set: it loads the user and circles, then either starts or
     * rejoins an outgoing call or shows the incoming view. RemoteExceptions in the first steps are
     * swallowed, and later steps continue with whatever was loaded.
     */
    private void onViewAndServiceReady() {
        if (viewReady.get() && serviceReady.get()) {
            try {
                me = getAIDLService().getLoginUser();
                // The local preview entry is built from me, so it comes after the user lookup.
                videoGroupView.setLocalLayoutInfo(buildLocalLayoutInfo());
            } catch (RemoteException e) {
            }

            try {
				nemoCircles = getAIDLService().queryNemoCircleSortByMine();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

            LogWriter.info(String.format("%s CallActivity->onViewAndServiceReady", TAG));

            if ("intent.action.call.out_call".equals(action)) {
                if (watchPublicNemo) {
                    requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // Watching a public device skips the camera and goes straight to the landscape
                    // watch view.
                    callStateManager.showCallOngoingToWatch();
                } else {
                    cameraHelper.requestCamera();
                    /**
                     * if connect to Nemo device request landscape screen
                     */
                    DeviceType deviceType = RemoteUri.getRemoteTypeByUri(calleeUri);
                    // Device, number and conference callees open in landscape; a SOFT callee keeps
                    // the current orientation.
                    if (deviceType == DeviceType.HARD || deviceType == DeviceType.NEMONO || deviceType == DeviceType.CONFNO) {
                        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                    callStateManager.showOutGoingView(getIntent().getExtras());
                }


                try {
                    // If the service already has a call, the screen joins it instead of preparing
                    // a second one.
                    final CallSession ongoingSession = getAIDLService().getOngoingSession();
                    if (ongoingSession == null) {
                        makeCall();
                    } else {
                        applyOnGoingCallSession(ongoingSession);
                    }
                } catch (RemoteException e) {
                }

            } else if ("intent.action.call.incoming_call".equals(action)) {
                try {
                    Bundle bundle = getIntent().getExtras();
                    // If the service no longer has a call, the incoming call ended before this
                    // screen came up and is handled as a disconnect of mainCallIndex.
                    boolean currentState = getAIDLService().isInCall();
                    int callIndex = CallIntent.getCallIndex(getIntent());
                    this.mainCallIndex = callIndex;
                    // Recorded before the check, so accept and hang-up see this index.
                    callIndexList.put(callIndex,callIndex);
					//check phone is in call
                    if (!currentState) {
                        // The empty reason matches neither time_out nor cancel, so the screen just
                        // finishes.
                        handleCallStateChanged(this.mainCallIndex, CallState.CALL_STATE_DISCONNECTED, "");
                    } else {
                        /**
                         * if connect to Nemo device request landscape
                         * screen
                         * */
                        DeviceType deviceType = RemoteUri.getRemoteTypeByUri(calleeUri);
                        // Only device and number callers force landscape on the incoming path,
                        // unlike the outgoing path, which also includes CONFNO.
                        if (deviceType == DeviceType.HARD || deviceType == DeviceType.NEMONO) {
                            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }

                        if (deviceType == DeviceType.HARD) {
                            UserDevice ud = CallIntent.getDevice(getIntent());
                            // A device without an avatar gets one from the cache; on a cache miss
                            // the full device is fetched and replaces the bundle's device, but
                            // only if it has an avatar.
                            if (ud != null && BaseUtils.isEmpty(ud.getAvatar())) {
                                if (mNemoAvatarMap.containsKey(ud.getId())) {
                                    ud.setAvatar(mNemoAvatarMap.get(ud.getId()));
                                    bundle.putParcelable("key_device", ud);
                                } else {
                                    UserDevice nemo = null;
                                    try {
                                        nemo = getAIDLService().getDeviceById(ud.getId());
                                    } catch (RemoteException e) {
                                    }

                                    if (nemo != null && !BaseUtils.isEmpty(nemo.getAvatar())) {
                                        // The cached value is the converted image URI, which the
                                        // cache branch above then copies into the device as its
                                        // avatar.
                                        mNemoAvatarMap.put(ud.getId(), CommonUtils.getImageHttpUri(nemo.getAvatar()));
                                        bundle.putParcelable("key_device", nemo);
                                    }
                                }
                            }
                        }
                        // The bundle passed on may now hold the device with its avatar filled in.
                        callStateManager.showIncomingView(bundle);
                    }

                } catch (RemoteException e) {
                    LogWriter.error("aidl error", e);
                }
            }
        }
    }

    /**
     * Rejoins an existing call in landscape and adopts its call index. An observer session joined
     * in audio-video mode is asked to change mode and keeps SVC_OR_HARD, while any other mode
     * joining an observer session becomes OBSERVER with the mic muted. The session's layout is
     * then rendered as landscape without content.
     */
    private void applyOnGoingCallSession(final CallSession callsession) {
    	LogWriter.info("CallActivity, applyOnGoingCallSession, callsession:"+callsession);
        showConversationView();
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.mainCallIndex = callsession.getCallIndex();
        callIndexList.put(mainCallIndex,mainCallIndex);
        LayoutStatus ls = LayoutStatus.SVC_OR_HARD;
        if (callsession.getCallMode() == CallMode.CallMode_Observer) {
            // Only AudioVideo upgrades an observer session; AudioOnly falls through to the
            // OBSERVER status.
            if (callmode == CallMode.CallMode_AudioVideo) {
                try {
                    getAIDLService().changeCallMode(mainCallIndex, callmode);
                } catch (RemoteException e) {
                }
            } else {
                ls = LayoutStatus.OBSERVER;
            }

        }

        if (ls == LayoutStatus.SVC_OR_HARD) {
            setLayoutStatus(LayoutStatus.SVC_OR_HARD);
            cameraHelper.requestCamera();
            try {
                getAIDLService().setMicMute(false);
            } catch (RemoteException e) {
            }
        } else if (ls == LayoutStatus.OBSERVER) {
            MtaSDKWrapper.trackCustomBeginKVEvent("Horizontal_observer");
            setLayoutStatus(LayoutStatus.OBSERVER);
            try {
                getAIDLService().setMicMute(true);
            } catch (RemoteException e) {
            }
        }
        // Renders the session's layout at once instead of waiting for the next CA_LAYOUT_CHANGED.
        handleLayoutChanged(true, false, callsession.getLayoutInfos());

    }

    @Override
    protected Messenger getMessenger() {
        return new Messenger(new CallActivity.CallHandler(this));
    }

    /**
     * Turns each service message code into a call on the activity, unpacking the Bundle keys the
     * service used. SafeHandler passes the activity in as ref, and codes that are not listed are
     * ignored.
     */
    private static final class CallHandler extends SafeHandler<CallActivity> {

        private CallHandler(CallActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(CallActivity ref, Message msg) {
            LogWriter.info(String.format(Locale.US, "%s CallActivity->handleMessage, msg.what:%d, msg.obj:%s",
                    TAG, msg.what, String.valueOf(msg.obj)));
            switch (msg.what) {

                case Msg.Push.WS_KICKED_OUT: {
                    ref.dropCall();
                }
                break;
                case Msg.Call.CA_CALL_STATE_CHANGED: {
                    // State, index and reason share the Bundle; the reason goes on to
                    // disconnectCall, which decides from it whether to go home.
                    CallState callState = (CallState) msg.getData().getSerializable("state");
                    int index = msg.getData().getInt("callIndex");
                    String reason = msg.getData().getString("reason");
                    ref.handleCallStateChanged(index, callState, reason);
                }
                break;
                case Msg.Call.CA_RECORDING_STATE_CHANGED: {
                    RecordingState recordingState = (RecordingState) msg.getData().getSerializable("state");
                    String recordingReason = msg.getData().getString("reason");
                    // Recording state goes to both the toolbar and the recording bar directly,
                    // without an activity method.
                    ref.toolbar.setRecordingState(recordingState);
                    ref.recordingBar.setRecordingState(recordingState, recordingReason);
                }
                break;

                case Msg.Call.CA_VIDEO_STREAM_REQUESTED: {
                    ref.handleStreamRequested(msg.getData());
                }
                break;

                case Msg.Call.CA_VIDEO_STREAM_RELEASED: {
                    ref.cameraHelper.handleStreamReleased();
                }
                break;

                case Msg.Call.CA_ADDING_CALL: {
                    // A call joining during this call; handleAddingCall either answers it or asks
                    // the user.
                    CallInfo callInfo = (CallInfo) msg.getData().getSerializable("callInfo");
                    int callIndex = msg.getData().getInt("callIndex");
                    ref.handleAddingCall(callIndex, callInfo);
                }
                break;
                case Msg.Call.CA_AUDIO_READY: {
                    ref.handleAudioReady();
                }
                break;

                case Msg.Call.CA_LAYOUT_CHANGED: {
                    // The list may be absent; handleLayoutChanged ignores a null list.
                    ArrayList<SDKLayoutInfo> layoutInfos = msg.getData().getParcelableArrayList("layoutInfos");
                    boolean isLandScape = msg.getData().getBoolean("isLandscape");
                    boolean showContent = msg.getData().getBoolean("isShowContent");
                    ref.handleLayoutChanged(isLandScape, showContent, layoutInfos);
                }
                break;

                case Msg.Call.CA_HOWLING_DETECTED: {
                    boolean isHowlingDetected = msg.getData().getBoolean("howlingDetected");
                    ref.handleHowlingDetected(isHowlingDetected);
                }
                break;

                case Msg.Call.CA_TAKE_SHOT: {
                    // Screenshot bytes come in msg.obj, not the Bundle; onCapture handles null or
                    // empty data.
                    byte[] captureData = (byte[]) msg.obj;
                    ref.onCapture(captureData);
                }
                break;

                case Msg.Call.CA_VIDEO_STATUS_CHANGE: {
                    int videoStatus = msg.getData().getInt("videoStatus");
                    ref.handleVideoStatusChange(videoStatus);
                }
                break;

                case Msg.Call.CA_AUDIO_DISABLED: {
                    ref.handleAudioDisabled();
                }
                break;

                case Msg.Call.CA_CONFEREE_STATE_CHANGED: {
                    CalleeStateInfo info = (CalleeStateInfo) msg.getData().getSerializable("CalleeStateInfo");
                    ref.handleConfereeStateChanged(info);
                }
                break;

                case Msg.Call.CA_CONF_CALL: {
                    CallInfo confCallInfo = (CallInfo) msg.getData().getSerializable("callInfo");
                    int confCallIndex = msg.getData().getInt("callIndex");
                    ref.handleConfCall(confCallIndex, confCallInfo);
                }
                break;

                case Msg.Call.CA_CALL_REPLACE:
                    // Both indices default to -1 when missing; handleCallReplace then removes
                    // index -1 and adopts -1 as the main call.
                    int newCallIndex = msg.getData().getInt("callIndex", -1);
                    int oldCallIndex = msg.getData().getInt("oldCallIndex", -1);
                    String newMeetingId = msg.getData().getString("meetingId");
                    String newRemoteUri = msg.getData().getString("remoteUri");
                    CallMode newCallMode = msg.getData().getParcelable("callmode");
                    ref.handleCallReplace(newCallIndex, oldCallIndex, newCallMode, newMeetingId, newRemoteUri);
                    break;

                case Msg.Call.CA_CALL_PREPARE_RESULT: {
                    // Outcome of the prepareCall request sent by makeCall.
                    MakeCallResult result = msg.getData().getParcelable("prepareCallResult");
                    ref.handlePrepareCallResult(result);
                }
                break;
                case Msg.Call.CA_CONTENT_STATE_CHANGED: {
                    ref.handleContentStateChanged(msg.getData());
                }
                break;
                case Msg.Call.CA_CONF_MGMT: {
                    // Requested mute state from the conference manager, applied by onConfMgmtMute.
                    boolean isMute = msg.getData().getBoolean("muteDisabled");
                    int cIndex = msg.getData().getInt("callIndex");
                    ref.onConfMgmtMute(cIndex, isMute);
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Only CONTENT_STATE_RECEIVING stays as is; every other state is passed on as IDLE and hides
     * the content view. The processor receives the state with its source, key, REST URL, call
     * index and client id, and later answers through onContentBitmapReady or onContentTypeUnknown.
     * A Bundle without a state is ignored.
     */
    public void handleContentStateChanged(final Bundle data) {

        ContentState state = data.getParcelable("contentState");
        if (state != null) {
            ContentState recState = ContentState.CONTENT_STATE_IDLE;
            LogWriter.info("handleContentStateChanged, state = " + state);
            if (state == ContentState.CONTENT_STATE_RECEIVING) {
                recState = ContentState.CONTENT_STATE_RECEIVING;
                videoGroupView.showCRXLoadingView();
            } else {
                videoGroupView.hideCRXView();
            }

            int callIndex = data.getInt("callIndex");
            int clientId = data.getInt("contentClientId");
            String key = data.getString("contentKey");
            String sourceId = data.getString("contentResourceId");
            String contentRestUri = data.getString("contentRestURL");

            mCRXProcessor.setCRXState(new ContentStateInfo(recState, sourceId, key,
                    contentRestUri, callIndex, clientId));
        }
    }

    /**
     * Once audio is ready the mic is muted in observer mode and unmuted in every other mode.
     */
    private void handleAudioReady() {
        try {
            getAIDLService().setMicMute(callmode == CallMode.CallMode_Observer);
        } catch (RemoteException e) {
        }
    }

    public void handleAudioDisabled() {
        if (!isAudioAlertShown) {
            isAudioAlertShown = true;
            alert(getResources().getString(ResourceUtils.getResStringID("audio_disabled")));
        }
    }

    /**
     * A failed prepare ends the screen with reason result_is_null, which never goes home; a
     * success records the call index that later state changes refer to.
     */
    public void handlePrepareCallResult(MakeCallResult result) {
        LogWriter.info("CallActivity, makeCall result:" + result.toString());
        if (!result.isSucceed()) {
            disconnectCall(getString(ResourceUtils.getResStringID("call_not_ready")), "result_is_null");
        } else {
            this.mainCallIndex = result.getCallIndex();
            callIndexList.put(result.getCallIndex(),result.getCallIndex());
        }
    }


    /**
     * Only a detection (true) acts: in audio-video mode the mic is muted with the remote told and
     * the speaker is muted, and in every mode the volume manager shows mute and the toolbar with
     * its top area appears. A false value does nothing.
     */
    private void handleHowlingDetected(Boolean detected) {
        try {
            if (detected) {
                if (callmode == CallMode.CallMode_AudioVideo) {
                    forceMicMute(true, true);
                    getAIDLService().setSpeakerMute(true);
                }
                mVolumeManager.onVolumeMute();
                toolbar.setTopAreaVisible(true);
                setToolbarVisible(true);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * A status above normal starts the 5 s hide timer only when neither the bar nor the toolbar is
     * visible; a normal or lower status cancels a pending hide if the bar is showing. The bar then
     * shows the new value.
     */
    private void handleVideoStatusChange(int videoStatus) {
        if (videoStatus > VideoStatusBar.VideoStatus.VIDEO_STATUS_NORMAL.getStatus()) {
            if (!videoStatusBar.isVisible() && !toolbar.getVisible()) {
                startVideoStatusVisibleTimer();
            }
        } else {
            if (videoStatusBar.isVisible()) {
                stopVideoStatusVisibleTimer();
            }
        }

        videoStatusBar.updateVideoStatus(videoStatus);
    }

    /**
     * Called for disconnects of calls other than the main one; dismisses and forgets the
     * accept/reject dialog of that call, if one is still open.
     */
    private void handleDisConnectedAddingCall(int callIndex) {
        AlertDialog dialog = addingCallsArray.get(callIndex);
        if (dialog != null) {
            dialog.dismiss();
            addingCallsArray.delete(callIndex);
        }
    }

    /**
     * Gives each non-device entry its profile picture URL. A user id that is not a number becomes
     * -1, and a cache miss costs one contact lookup. Example: two entries for the same user cause
     * one service call, and the second reads the cached URL.
     */
    private void loadUserPictureUrl(ArrayList<SDKLayoutInfo> layoutInfo) {
        for (SDKLayoutInfo info : layoutInfo) {
            if (info.getRemoteType() != DeviceType.HARD) {
                long userId = BaseUtils.toLong(RemoteUri.getUriValue(info.getRemoteID()), -1);
                String url = null;

                if (!mProfilePictureMap.containsKey(userId)) {

                    UserProfile profile = null;
                    try {
                        profile = getAIDLService().getContactById(userId);
                    } catch (RemoteException e) {
                    }

                    if (profile != null) {
                        url = CommonUtils.getImageHttpUri(profile.getProfilePicture());
                    }

                    mProfilePictureMap.put(userId, url);
                }

                info.setRemotePicture(mProfilePictureMap.get(userId));
            }
        }
    }

    /**
     * Device counterpart of loadUserPictureUrl; a device without an avatar is cached with a null
     * URL, so it is not queried again.
     */
    private void loadNemoAvatarUrl(ArrayList<SDKLayoutInfo> layoutInfo) {
        for (SDKLayoutInfo info : layoutInfo) {
            if (info.getRemoteType() == DeviceType.HARD) {

                long nemoId = BaseUtils.toLong(RemoteUri.getUriValue(info.getRemoteID()), -1);
                String url = null;

                if (!mNemoAvatarMap.containsKey(nemoId)) {

                    UserDevice nemo = null;
                    try {
                        nemo = getAIDLService().getDeviceById(nemoId);
                    } catch (RemoteException e) {
                    }

                    if (nemo != null && !BaseUtils.isEmpty(nemo.getAvatar())) {
                        url = CommonUtils.getImageHttpUri(nemo.getAvatar());
                    }

                    mNemoAvatarMap.put(nemoId, url);
                }

                info.setRemotePicture(mNemoAvatarMap.get(nemoId));
            }
        }
    }

    /**
     * Rebuilds the avatar strip from scratch: devices get a plain image loaded by the device
     * avatar loader, users a round bordered image tagged with its layout. All avatars share one
     * LayoutParams with a margin on every side except the right.
     */
    private void setOtherObservers(ArrayList<SDKLayoutInfo> observersLayoutInfo) {
        LinearLayout container = this.otherObserversLayout;
        container.removeAllViews();

        Context context = container.getContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scaled before the (int) cast, so a fractional density counts: at density 2.75, the
        // margin is 13 px and the avatar 110 px.
        int margin = (int) (displayMetrics.density * LAYOUT_MARGIN);
        int captureSize = (int) (displayMetrics.density * CAPTURE_SIZE);
        int borderWidth = (int) (displayMetrics.density * BORDER_WIDTH);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(captureSize, captureSize);
        params.setMargins(margin, margin, 0, margin);

        for (SDKLayoutInfo info : observersLayoutInfo) {

            if (info.getRemoteType() == DeviceType.HARD) {
                ImageView nemoImageView = new ImageView(context);
                nemoAvatarLoader.loadNemoMemberAvatar(context,
                        info.getRemotePicture(), nemoImageView,
                        ResourceUtils.getResDrawableID("ic_nemo_circle_nemo"),
                        ResourceUtils.getResDrawableID("ic_nemo_circle_nemo"));

                container.addView(nemoImageView, params);
            } else {
                RoundedImageView roundImage = new RoundedImageView(context);
                roundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                roundImage.setTag(info);
                roundImage.setBorderColor(0xFFFFFFFF);
                roundImage.setBorderWidth(borderWidth);
                roundImage.setOval(true);

                mImageLoader.loadImage(info.getRemotePicture(), roundImage,
                        ResourceUtils.getResDrawableID("ic_contact_user_capture_sqlare"));

                container.addView(roundImage, params);
            }

            // Checked per avatar, so with an empty list the container keeps its current
            // visibility.
            if (toolbar.getVisible()) {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null list is ignored. Otherwise the orientation follows isLandScape and the content flag
     * is stored. Observer calls render the list only while the watched callee is in it, and every
     * other mode refreshes pictures and may switch between SVC_OR_HARD and P2P_NO_HARD.
     */
    private void handleLayoutChanged(final boolean isLandScape, final boolean isShowContent, final ArrayList<SDKLayoutInfo> layoutInfos) {
        if (layoutInfos != null) {
        	LogWriter.info("CallActivity, handleLayoutChanged, showcontent:"+isShowContent);
            requestOrientation(isLandScape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            showContent = isShowContent;

            if (callmode == CallMode.CallMode_Observer) {
                boolean watchDeviceInCall = false;
                for (SDKLayoutInfo info : layoutInfos) {
                    // calleeUri is never null here, because onCreate finishes early when the
                    // intent has no remote URI.
                    if (calleeUri.equals(info.getRemoteID())) {
                        watchDeviceInCall = true;
                        break;
                    }
                }

                if (watchDeviceInCall) {
                    videoGroupView.setLayoutInfo(layoutInfos, isShowContent);

                    //去掉主流
                    ArrayList<SDKLayoutInfo> layoutInfoWithoutMain = new ArrayList<>();
                    // The first entry is treated as the main stream and skipped. Example: three
                    // entries give two avatars, and a single entry leaves the strip empty.
                    if (layoutInfos.size() > 1) {
                        for (int i = 1; i < layoutInfos.size(); i++) {
                            layoutInfoWithoutMain.add(layoutInfos.get(i));
                        }
                    }

                    //load usr pic
                    loadUserPictureUrl(layoutInfoWithoutMain);
                    loadNemoAvatarUrl(layoutInfoWithoutMain);

                    setOtherObservers(layoutInfoWithoutMain);

                } else {
                    LogWriter.warn("CallActivity, Watch device not in call, will hangup this call." + "calleeUri:" + calleeUri);
                    // The watched device left the call, so every call index is dropped.
                    dropCall();
                }
                return;
            } else {

                LayoutStatus status;
                // Landscape means SVC_OR_HARD and portrait means P2P_NO_HARD.
                if (isLandScape) {
                    status = LayoutStatus.SVC_OR_HARD;
                } else {
                    status = LayoutStatus.P2P_NO_HARD;
                }

                /**
                 * update SDKLayoutInfo avatar
                 */
                for (SDKLayoutInfo info : layoutInfos) {
                    if (info.getRemoteType() != DeviceType.HARD) {
                        long userId = BaseUtils.toLong(RemoteUri.getUriValue(info.getRemoteID()), -1);
                        UserProfile profile = null;
                        try {
                            // A contact lookup is made on every layout change, with no cache
                            // check; if it fails, the previous URL in profilePictureMap is used.
                            profile = getAIDLService().getContactById(userId);
                        } catch (RemoteException e) {
                        }

                        if (profile != null) {
                            String url = CommonUtils.getImageHttpUri(profile.getProfilePicture());
                            profilePictureMap.put(userId, url);
                        }

                        info.setRemotePicture(profilePictureMap.get(userId));
                    }
                }

                // An OBSERVER screen keeps its status; only switchToTalk moves it out.
                if (status != mLayoutStatus && mLayoutStatus != LayoutStatus.OBSERVER) {
                    setLayoutStatus(status);
                }

                updateLayoutInfos(layoutInfos, isShowContent);
            }
        }
    }

    /**
     * Removes the placeholder cell from the video view, then gives the add-other panel the current
     * list.
     */
    private void removeAddOtherByLayoutInfo(SDKLayoutInfo layoutinfo) {
        videoGroupView.removeAddotherByLayoutInfo(layoutinfo);
        addOther.setLayoutInfos(mLayoutInfos);
    }


    /**
     * Keeps pending add-other placeholders alive across service updates. Each old entry still in
     * the Addother state whose remote id (case ignored) is missing from the new list is appended
     * to it. Example: a placeholder for user U and a service list without U gives the new list
     * plus U; once the service reports U, the placeholder is dropped. The merged list, which is
     * the argument itself, becomes mLayoutInfos.
     */
    private void updateLayoutInfos(ArrayList<SDKLayoutInfo> layoutInfos, boolean showContent) {
        // When called with mLayoutInfos itself, as onUserAddOther does, every placeholder finds
        // itself and nothing is appended.
        if (mLayoutInfos != null) {
            for (SDKLayoutInfo info : mLayoutInfos) {
                if (info.getLayoutVideoState() == LayoutVideoState.kLayoutStateAddother) {
                    boolean find = false;
                    for (SDKLayoutInfo newInfo : layoutInfos) {
                        if (newInfo.getRemoteID().equalsIgnoreCase(info.getRemoteID())) {
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        layoutInfos.add(info);
                    }
                }
            }
        }
        mLayoutInfos = layoutInfos;
        videoGroupView.setLayoutInfo(mLayoutInfos,showContent);
        addOther.setLayoutInfos(mLayoutInfos);

    }


    /**
     * Only disconnected and connected states act. A disconnect of the main call logs out and ends
     * the screen, a disconnect of any other index cleans up its dialog and index, and connecting
     * the main call shows the conversation.
     */
    private void handleCallStateChanged(final int callIndex, final CallState callState, final String reason) {

        LogWriter.info(String.format(Locale.US, "%s CallActivity->handleCallStateChanged, callIndex:%d, callState is: %s",
                TAG, callIndex, String.valueOf(callState)));

        switch (callState) {
            case CALL_STATE_DISCONNECTED:
                if (this.mainCallIndex == callIndex) {
                    logout();
                    disconnectCall(getString(ResourceUtils.getResStringID("call_disconnected")), reason);
                    // incall is cleared after disconnectCall, which finishes the activity.
                    incall.set(false);
                } else {
                    handleDisConnectedAddingCall(callIndex);
                    callIndexList.delete(callIndex);
                }
                break;
            case CALL_STATE_CONNECTED:
                if (this.mainCallIndex == callIndex) {
                    showConversationView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logs the user out through the service; any RemoteException is only printed.
     */
    private void logout() {
        try {
            getAIDLService().logout();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles another call joining. The index is recorded first, so dropCall covers the call even
     * while its dialog is open. With the auto-answer debug preference the call is answered at
     * once, using the peer type and remote URI from this screen's intent. Otherwise a dialog asks
     * the user, showing the contact name, else the device name, else the name in the call info.
     */
    private void handleAddingCall(final int callIndex, final CallInfo callInfo) {
    	callIndexList.put(callIndex,callIndex);
        DebuggingPreferences preferences = new DebuggingPreferences(this);

        if (preferences.isAutoAnswer()) {
            try {
                Intent intent = getIntent();
                PeerType peerType = CallIntent.getPeerType(intent);
                RemoteUri remoteUri = CallIntent.getRemoteUri(intent);

                getAIDLService().answerCall(callIndex, remoteUri,peerType, CallMode.CallMode_AudioVideo, false);
                return;
            } catch (RemoteException e) {
            }
        }

        String remoteName = callInfo.getRemoteName();
        try {
            RemoteUri remoteURI = new RemoteUri(callInfo.getRemoteURI());
            // The same URI value is tried first as a contact id and then as a device id; -1 is
            // used when it is not a number.
            UserProfile profile = getAIDLService().getContactById(BaseUtils.toLong(remoteURI.getUriValue(), -1));
            if (profile != null) {
                remoteName = profile.getDisplayName();
            } else {
                UserDevice device = getAIDLService().getDeviceById(BaseUtils.toLong(remoteURI.getUriValue(), -1));
                if (device != null) {
                    remoteName = device.getDisplayName();
                }
            }
        } catch (RemoteException e) {
        }

        // The dialog cannot be closed by touching outside it, so it ends only through a button or
        // handleDisConnectedAddingCall.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(ResourceUtils.getResStringID("title_new_call"))
                .setMessage(
                        getResources().getString(ResourceUtils.getResStringID("prompt_new_call"), remoteName))
                .setPositiveButton(ResourceUtils.getResStringID("button_text_accept"),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {

                                try {
                                    Intent intent = getIntent();
                                    PeerType peerType = CallIntent.getPeerType(intent);
                                    RemoteUri remoteUri = CallIntent.getRemoteUri(intent);
                                    // Accepting always answers in audio-video mode.
                                    getAIDLService().answerCall(callIndex, remoteUri,peerType, CallMode.CallMode_AudioVideo, false);
                                } catch (RemoteException e) {
                                }
                                dialog.dismiss();
								addingCallsArray.delete(callIndex);
                            }
                        })
                .setNegativeButton(ResourceUtils.getResStringID("button_text_reject"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

                                try {
                                    // Rejecting drops only this call, with an empty reason.
                                    getAIDLService().dropCall(callIndex, "");
                                } catch (RemoteException e) {
                                }
                                dialog.dismiss();
								addingCallsArray.delete(callIndex);
                            }
                        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Stored under its index so a disconnect of that call can dismiss it.
        addingCallsArray.append(callIndex, dialog);
    }

    /**
     * Packs the joining call's contact, device, index, mode, URI, peer type and caller name into a
     * Bundle for the conference panel. The accept and reject actions in onUserAction read these
     * keys back, including the spelling key_callIdex. A RemoteException during the lookups skips
     * the panel.
     */
    private void handleConfCall(int callIndex, CallInfo callInfo) {
        try {
            RemoteUri remoteURI = new RemoteUri(callInfo.getRemoteURI());
            UserProfile profile = getAIDLService().getContactById(BaseUtils.toLong(remoteURI.getUriValue(), -1));
            UserDevice device = getAIDLService().getDeviceById(BaseUtils.toLong(remoteURI.getUriValue(), -1));

            Bundle args = new Bundle();
            args.putParcelable("key_contact", profile);
            args.putParcelable("key_device", device);
            args.putInt("key_callIdex", callIndex);
            args.putParcelable("key_callmode", callInfo.getCallMode());
            args.putParcelable("key_remote_uri", remoteURI);
            args.putParcelable("key_peer_type", callInfo.getPeerType());
            args.putString("key_caller_name", callInfo.getRemoteName());
            addOtherConference.setCallInfo(args);
            addOtherConference.showAddOtherConference();
            addOtherConference.setVisible(true);
        } catch (RemoteException e) {
        }
    }

    /**
     * Moves the screen to a replacement call: the old index is forgotten, and the new index and
     * mode become current. Avatars are cleared until the next layout change rebuilds them.
     */
    private void handleCallReplace(int newCallIndex, int oldCallIndex, CallMode newCallMode, String newMeetingId, String newRemoteUri) {
        callIndexList.delete(oldCallIndex);
        this.mainCallIndex = newCallIndex;
        callIndexList.put(mainCallIndex, mainCallIndex);
        this.callmode = newCallMode;

        otherObserversLayout.removeAllViews();
    }

    /**
     * On a failed add, the entry with the same remote id (case ignored) is removed and marked
     * failed, and its placeholder is taken away; a success changes nothing here. The loop stops
     * right after the removal so it never goes on over the changed list.
     */
    private void handleConfereeStateChanged(CalleeStateInfo info) {
        boolean succeeded = info.getIsSuccess();

        for (SDKLayoutInfo layoutinfo : mLayoutInfos) {
            if (layoutinfo.getRemoteID().equalsIgnoreCase(info.getRemoteURI())) {
                if (!succeeded) {
                    mLayoutInfos.remove(layoutinfo);
                    layoutinfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddotherFailed);
                    removeAddOtherByLayoutInfo(layoutinfo);
                    break;
                }
            }
        }
    }

    private void handleStreamRequested(Bundle args) {
        // The float rate is cut toward zero, so 29.97 becomes 29.
        int frameRate = (int) args.getFloat("framerate");
        videoGroupView.setRequestRenderFramerate(frameRate);
        cameraHelper.handleStreamRequested(args);
		LogWriter.info("CallActivity, handleStreamRequested, callmode is:"+this.callmode);
    }

    /**
     * Listens to the default proximity sensor at UI rate; on a device without one nothing is
     * registered.
     */
    private void registerProximitySensor() {
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        mProximitySensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        if (mProximitySensor != null) {

            sm.registerListener(mProximitySensorEventListener, mProximitySensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Unregistering is done through the listener alone, so it also works when no sensor was found.
     */
    private void unRegisterProximitySensor() {
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sm.unregisterListener(mProximitySensorEventListener);
    }

    private Sensor mProximitySensor;

    /**
     * Only logs. A first value below 1.0 is treated as something near the sensor.
     */
    private SensorEventListener mProximitySensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            float[] value = event.values;
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                if (value[0] < 1.0) {
                    LogWriter.info("sensor find proximity --------");
                } else {
                    LogWriter.info("sensor find not proximity--------");
                }
            }
        }
    };

    /**
     * Switches to the in-call view: sets incall, shows the toolbar with its hide timer and only
     * now attaches the cell tap, long-press and double-tap handlers. A disabled mic produces the
     * one-time audio toast.
     */
    protected void showConversationView() {
        this.incall.set(true);
        callStateManager.showCallOngoing();
        setToolbarVisible(true);
        startToolbarVisibleTimer();

        videoGroupView.setFrameCellClickListener(videoFrameCellClickListener);
        videoGroupView.setFrameCellLongClickListener(videoFrameLongClickListener);
        videoGroupView.setFrameCellDoubleTapListener(videoFrameDoubleTapListener);

        try {
            boolean micEnable = getAIDLService().checkMicEnable();
            if (!micEnable) {
                handleAudioDisabled();
            }
        } catch (RemoteException e) {
        }
        if (this.isVirtualConferenceCall && this.virtualConferenceName != null) {

        }
    }

    /**
     * Entry for the local preview cell: state received, fixed data source id and a SOFT URI built
     * from the user's id. It reads me, so it needs the user lookup done first.
     */
    private SDKLayoutInfo buildLocalLayoutInfo() {

        SDKLayoutInfo li = new SDKLayoutInfo();
        li.setLayoutVideoState(LayoutVideoState.kLayoutStateReceived);
        li.setDataSourceID("LocalPreviewID");
        li.setRemoteID(RemoteUri.generateUri(String.valueOf(me.getId()), DeviceType.SOFT));
        li.setRemoteName(me.getDisplayName());
        li.setRemotePicture(CommonUtils.getImageHttpUri(me.getProfilePicture()));
        li.setRemoteType(DeviceType.SOFT);
        return li;
    }

    /**
     * This builds one kLayoutStateAddother placeholder per URI of type SOFT, HARD or NEMONO; other
     * types produce no entry; one the service doesn't know as a contact or device gets no name.
     * For NEMONO, the caller's list is rewritten in place, so the URIs later sent to addother
     * differ from those passed in.
     */
    private ArrayList<SDKLayoutInfo> buildAddOtherLayoutInfo(ArrayList<String> urilist) {
        ArrayList<SDKLayoutInfo> sdkInfos = new ArrayList<SDKLayoutInfo>();
        // Position in urilist, so a NEMONO entry can be rewritten in place.
        int stringIndex = 0;
        for (String uri : urilist) {
            DeviceType deviceType = RemoteUri.getRemoteTypeByUri(uri);
            if (deviceType == DeviceType.SOFT) {
                long userId = BaseUtils.toLong(RemoteUri.getUriValue(uri), -1);
                UserProfile profile = null;

                try {
                    profile = getAIDLService().getContactById(userId);
                } catch (RemoteException e) {
                }

                SDKLayoutInfo li = new SDKLayoutInfo();
                li.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
                li.setDataSourceID("");
                li.setRemoteID(uri);
                li.setRemoteName(profile == null ? null : profile.getDisplayName());
                li.setRemotePicture(profile == null ? null : CommonUtils.getImageHttpUri(profile.getProfilePicture()));
                li.setRemoteType(DeviceType.SOFT);

                sdkInfos.add(li);
            } else if (deviceType == DeviceType.HARD) {

                long deviceId = BaseUtils.toLong(RemoteUri.getUriValue(uri), -1);
                UserDevice device = null;
                try {
                    device = getAIDLService().getDeviceById(deviceId);
                } catch (RemoteException e) {
                }

                SDKLayoutInfo li = new SDKLayoutInfo();
                li.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
                li.setDataSourceID("");
                li.setRemoteID(uri);
                li.setRemoteName(device == null ? null : device.getDisplayName());
                li.setRemotePicture(null);
                li.setRemoteType(DeviceType.HARD);

                sdkInfos.add(li);
            } else if (deviceType == DeviceType.NEMONO) {
                long deviceId = BaseUtils.toLong(RemoteUri.getUriValue(uri), -1);
                String nemoNumberString = null;
                UserDevice device = null;
                try {
                    device = getAIDLService().getDeviceById(deviceId);
                } catch (RemoteException e) {
                }

                SDKLayoutInfo li = new SDKLayoutInfo();
                li.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
                li.setDataSourceID("");

                // The break only leaves the inner loop, so when several circles hold the device,
                // the number from the last one wins; a device found in no circle leaves the number
                // null.
                for (NemoCircle circle : nemoCircles) {
                    for (DeviceNemoCircle dp : circle.getNemos()) {
                        if (dp.getDevice().getId() == deviceId) {
                            nemoNumberString = dp.getNemoNumber();
                            break;
                        }
                    }
                }

                // The cell is keyed by the device's HARD URI, while the list sent to the service
                // gets the NEMONO URI built from its number.
                li.setRemoteID(RemoteUri.generateUri(String.valueOf(deviceId), DeviceType.HARD));
                uri = RemoteUri.generateUri(nemoNumberString, DeviceType.NEMONO);
                urilist.set(stringIndex, uri);
                li.setRemoteName(device == null ? null : device.getDisplayName());
                li.setRemotePicture(null);
                li.setRemoteType(DeviceType.NEMONO);
                sdkInfos.add(li);
            }
            // Counts every URI, including skipped types, so the index always matches urilist.
            stringIndex++;
        }
        return sdkInfos;
    }

    @Override
    public void onUserAction(int nAction, Bundle args) {
        LogWriter.debug("CallActivity, onUserAction, nAction:" + nAction + ", args:" + args);
        switch (nAction) {
            case USER_ACTION_REJECT:
                this.onUserReject();
                break;
            case USER_ACTION_ACCEPT:
                this.onUserAccept();
                break;
            case USER_ACTION_CANCEL:
                this.onUserCancel();
                break;
            case USER_ACTION_HANGUP:
                this.onUserHangup();
                break;
            case USER_ACTION_START_RECORDING:
                onUserStartRecording();
                break;
            case USER_ACTION_STOP_RECORDING:
                onUserStopRecording();
                break;
            case USER_ACTION_MUTE:
                onUserMute();
                break;
            case USER_ACTION_CAPTURE:
                onUserCapture();
                break;
            case USER_ACTION_SWITCH_CAMERA:
                onUserSwitchCamera();
                break;
            case USER_ACTION_MUTE_VIDEO:
                onUserMuteVideo();
                break;
            case USER_ACTION_SWITCH_VERTICAL:
                backToVertical();
                break;
            case USER_ACTION_SWITCH_TALK:
                switchToTalk();
                break;
            case USER_ACTION_FECC_LEFT:
                handleFECCControl(FECCCommand.FECC_TURN_LEFT);
                break;
            case USER_ACTION_FECC_RIGHT:
                handleFECCControl(FECCCommand.FECC_TURN_RIGHT);
                break;
            case USER_ACTION_FECC_STOP:
                handleFECCControl(FECCCommand.FECC_TURN_STOP);
                break;
            case USER_ACTION_FECC_STEP_LEFT:
                handleFECCControl(FECCCommand.FECC_STEP_LEFT);
                break;
            case USER_ACTION_FECC_STEP_RIGHT:
                handleFECCControl(FECCCommand.FECC_STEP_RIGHT);
                break;
            case USER_ACTION_CLICK_BUZZER:
                onUserClickBuzzer();
                break;
            case USER_ACTION_CLICK_ENABLE_VOICE:
                onUserEnableVoice();
                break;
            case USER_ACTION_CLICK_ADD_OTHER:
                onUserClickAddOther();
                break;
            case USER_ACTION_FECC_UP:
                handleFECCControl(FECCCommand.TILT_CAMERA_TURN_UP);
                break;
            case USER_ACTION_FECC_DOWN:
                handleFECCControl(FECCCommand.TILT_CAMERA_TURN_DOWN);
                break;
            case USER_ACTION_FECC_STEP_UP:
                handleFECCControl(FECCCommand.TILT_CAMERA_STEP_UP);
                break;
            case USER_ACTION_FECC_STEP_DOWN:
                handleFECCControl(FECCCommand.TILT_CAMERA_STEP_DOWN);
                break;
            case USER_ACTION_FECC_UP_DOWN_STOP:
                handleFECCControl(FECCCommand.TILT_CAMERA_TURN_STOP);
                break;
            case USER_ACTION_AUDIO_ONLY: {
                boolean audioOnly = args.getBoolean("key_call_audio_only_flag", true);
                onUserClickAudioOnly(audioOnly);
            }
            break;
            case USER_ACTION_SPEAKER_MODE: {
                boolean speakerMode = args.getBoolean("key_call_speaker_mode_flag", true);
                onUserClickSpeakerMode(speakerMode);
            }
            break;
            case USER_ACTION_CLICK_MINIMIZE: {
                onEnterMinimizeMode();
            }
            break;
            case DEBUG_STATISTICS_SHOW:
                startRefreshMediaStatistics();
                break;
            case DEBUG_STATISTICS_HIDE:
                stopRefreshMediaStatistics();
                break;
            case DEBUG_ROSTER_SHOW:
                startRefreshRoster();
                break;
            case DEBUG_ROSTER_HIDE:
                stopRefreshRoster();
                break;
            case DEBUG_SAVE_DUMP:
                saveMediaDump();
                break;
            case USER_ACTION_ADD_OTHER:
                if (args != null) {
                    ArrayList<String> urilist = args.getStringArrayList(CALL_EVENT_ADDOTHER);
                    onUserAddOther(mainCallIndex, urilist);
                }
                break;
            case USER_ACTION_ADD_OTHER_REJECT:
                if (args != null) {
                    // Index from the conference panel Bundle built by handleConfCall; -1 when
                    // missing.
                    int callIndex = args.getInt("key_callIdex", -1);
                    onUserAddOtherConferenceReject(callIndex);
                }
                break;

            case USER_ACTION_ADD_OTHER_ACCEPT:
                if (args != null) {
                    int callIndex = args.getInt("key_callIdex", -1);
                    CallMode callmode = args.getParcelable("key_callmode");
                    RemoteUri uri = args.getParcelable("key_remote_uri");
                    PeerType peerType = args.getParcelable("key_peer_type");
                    onUserAddOtherConferenceAccept(callIndex,uri,peerType,callmode);
                }
                break;

            case USER_ACTION_CANCEL_ADDOTHER:
                if (args != null) {
                    ArrayList<String> urilist = args.getStringArrayList(CALL_EVENT_CANCEL_ADDOTHER);
                    onUserCancelAddOther(mainCallIndex, urilist);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the command to the main cell's participant with a value of 10; with no main cell or no
     * service nothing is sent.
     */
    private void handleFECCControl(FECCCommand command) {
        if (getAIDLService() != null && mMainCellLayoutInfo != null) {
            try {
                getAIDLService().farEndHardwareControl(mMainCellLayoutInfo.getParticipantId(), command, 10);
            } catch (RemoteException e) {
                LogWriter.error("aidl error", e);
            }
        }
    }

    /**
     * Stops a running recording and leaves the screen; it does not drop the call.
     */
    private void backToVertical() {
        if (toolbar.isRecording())
            onUserStopRecording();

        releaseResources();

        finish();
    }

    /**
     * Turns an observer call into a talking one: mode change, mic unmuted, SVC_OR_HARD layout,
     * camera. The toolbar takes the recording state the bar already shows, and a fresh layout is
     * requested, which comes back as CA_LAYOUT_CHANGED.
     */
    private void switchToTalk() {
        callmode = CallMode.CallMode_AudioVideo;

        try {
            getAIDLService().changeCallMode(mainCallIndex, callmode);
            getAIDLService().setMicMute(false);
        } catch (RemoteException e) {
        }
        setLayoutStatus(LayoutStatus.SVC_OR_HARD);
        toolbar.setRecordingState(recordingBar.getRecordingState());
        cameraHelper.requestCamera();

        try {
            getAIDLService().requestLayoutInfo();
        } catch (RemoteException e) {
        }

        MtaSDKWrapper.trackCustomEndKVEvent("Horizontal_observer");
        MtaSDKWrapper.trackCustomEndKVEvent("call_mode", "dail_out_from_H");
    }

    /**
     * Polls statistics every 2 s; removing before posting keeps a single pending poll. A null
     * result, whether from the service or after an exception, posts nothing, which ends the
     * polling.
     */
    private void startRefreshMediaStatistics() {
        if (getAIDLService() != null) {
            Map<String, Object> ms = null;
            try {
                ms = getAIDLService().getStatistics();
            } catch (RemoteException e) {
            }
            if (ms != null) {
                toolbar.getStatisticsView().updateStatistics(ms);
                this.handler.removeCallbacks(refreshMSRunnable);
                this.handler.postDelayed(refreshMSRunnable, REFRESH_MEDIA_STATISTICS_DELAYED);
            }
        }
    }

    /**
     * Removes the pending poll only while the service is present.
     */
    private void stopRefreshMediaStatistics() {
        if (getAIDLService() != null) {
            this.handler.removeCallbacks(refreshMSRunnable);
        }
    }

    /**
     * Unlike the statistics poll, this always re-posts and passes a null map to the roster when
     * the service or the call fails.
     */
    private void startRefreshRoster() {
        Map<String, Object> stats = null;
        if (getAIDLService() != null) {
            try {
                stats = getAIDLService().getStatistics();
            } catch (RemoteException e) {
            }
        }
        this.toolbar.getRosterView().updateRoster(stats);
        this.handler.removeCallbacks(refreshRosterRunnable);
        this.handler.postDelayed(refreshRosterRunnable, REFRESH_ROSTER_DELAYED);
    }

    private void stopRefreshRoster() {
        if (getAIDLService() != null) {
            this.handler.removeCallbacks(refreshRosterRunnable);
        }
    }

    private Runnable refreshMSRunnable = new Runnable() {
        @Override
        public void run() {
            startRefreshMediaStatistics();
        }
    };

    private Runnable refreshRosterRunnable = new Runnable() {
        @Override
        public void run() {
            startRefreshRoster();
        }
    };

    /**
     * Hides the video status bar; posted 5 s ahead by startVideoStatusVisibleTimer.
     */
    private Runnable videoStatusRunnable = new Runnable() {
        @Override
        public void run() {
            videoStatusBar.setVisible(false);
        }
    };

    /**
     * Recording is allowed only when the main cell is a remote device: a missing cell, a cell
     * without remote id (local) or a non-HARD remote each gives its own toast and false.
     */
    private Boolean recordingCheck() {
        Boolean ret = true;
        if (mMainCellLayoutInfo == null) {
            AlertUtil.toastText(ResourceUtils.getResStringID("recording_text_stopped_not_nemo"));
            ret = false;
        } else {
            String remoteUri = mMainCellLayoutInfo.getRemoteID();

            if (remoteUri == null) {
                AlertUtil.toastText(ResourceUtils.getResStringID("recording_text_stopped_local"));
                ret = false;
            } else {
                RemoteUri uri = new RemoteUri(remoteUri);
                if (uri.getRemoteType() != DeviceType.HARD) {
                    AlertUtil.toastText(ResourceUtils.getResStringID("recording_text_stopped_not_nemo"));
                    ret = false;
                }
            }
        }

        return ret;
    }

    private void onUserStartRecording() {
        if (recordingCheck() && getAIDLService() != null) {
            // The URI is kept so stop addresses the same recording.
            String remoteUri = mMainCellLayoutInfo.getRemoteID();
            try {
                this.mCurrentRecordingRemoteUri = remoteUri;
                getAIDLService().startRecording(mainCallIndex, mCurrentRecordingRemoteUri, true);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Resets the bar to idle locally before telling the service; with no recorded URI nothing
     * happens.
     */
    private void onUserStopRecording() {
        if (getAIDLService() != null && mCurrentRecordingRemoteUri != null) {
            recordingBar.setRecordingState(RecordingState.RECORDING_STATE_IDLE, null);
            try {
                getAIDLService().stopRecording(mainCallIndex, this.mCurrentRecordingRemoteUri);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * switchMicMute returns the new mic state, which is then reported to the call and mirrored in
     * the toolbar and the local cell. Unmuting also hides the toolbar's top area.
     */
    private void onUserMute() {
        if (getAIDLService() != null) {
            try {
                boolean mute = getAIDLService().switchMicMute();
                getAIDLService().muteAudio(mainCallIndex, mute);
                this.toolbar.setMuteState(mute);
                videoGroupView.setMuteLocalAudio(mute);
                if(!mute){
                    this.toolbar.setTopAreaVisible(false);
                }

                if (mute) {
                    MtaSDKWrapper.trackCustomKVEvent("audio_mute_click", "audio_mute");
                }

            } catch (RemoteException e) {
            }
        }
    }

    /**
     * The two service calls are in separate try blocks, so the floating window is still shown when
     * the first call fails.
     */
    private void onEnterMinimizeMode() {
        try {
            getAIDLService().callExtActivityCallback();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            getAIDLService().setFloatingWindowVisiable(true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * When the mic already matches the manager's request, only the toast is shown. Otherwise the
     * mic is toggled with switchMicMute, which reaches the requested state because it differed.
     * Example: unmuted and isMute true means one toggle to muted and the muted toast.
     */
    private void onConfMgmtMute(int callIndex, boolean isMute) {
        IServiceAIDL aidlService = this.getAIDLService();

        try {
            if (aidlService != null) {
                boolean currentMute = getAIDLService().isMuteInput();
                if (isMute == currentMute){
                    AlertUtil.callToastText(isMute ? AlertUtil.CALL_REASON_MUTED_BY_CONF_MANAGER : AlertUtil.CALL_REASON_UNMUTED_BY_CONF_MANAGER);
                    return;
                }

                getAIDLService().switchMicMute();
                this.toolbar.setMuteState(isMute);
                videoGroupView.setMuteLocalAudio(isMute);
                if(!isMute){
                    this.toolbar.setTopAreaVisible(false);
                }
                AlertUtil.callToastText(isMute ? AlertUtil.CALL_REASON_MUTED_BY_CONF_MANAGER : AlertUtil.CALL_REASON_UNMUTED_BY_CONF_MANAGER);

                if (isMute) {
                    MtaSDKWrapper.trackCustomKVEvent("audio_mute_click", "audio_mute");
                }
            }
        } catch (RemoteException e) {

        }
    }

    /**
     * Sets the mic to the given state instead of toggling it; muteAudio receives notifyRemote as
     * its flag, and the toolbar and local cell show mute.
     */
    private void forceMicMute(Boolean mute, boolean notifyRemote) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().setMicMute(mute);
                getAIDLService().muteAudio(mainCallIndex, notifyRemote);
                this.toolbar.setMuteState(mute);
                videoGroupView.setMuteLocalAudio(mute);
                if (mute) {
                    MtaSDKWrapper.trackCustomKVEvent("audio_mute_click", "audio_mute");
                }
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * The toolbar's video mute state is flipped first, and the new value then drives the service,
     * camera and local cell, marked as muted by the user.
     */
    private void onUserMuteVideo() {
        if (getAIDLService() != null) {
            boolean mute = this.toolbar.getMuteVideoState();
            this.toolbar.setMuteVideoState(!mute);
            muteVideo(!mute);
            videoGroupView.setMuteLocalVideo(!mute, SDKLayoutInfo.MuteReason.MuteByUser);
            if (!mute) {
                MtaSDKWrapper.trackCustomKVEvent("video_mute_click", "video_mute");
            }
        }
    }

    /**
     * Observer calls never touch the camera here. Muting releases it and unmuting requests it
     * again, right after the service is told.
     */
    private void muteVideo(boolean mute) {
        if (getAIDLService() != null && callmode != CallMode.CallMode_Observer) {
            try {
                getAIDLService().muteVideo(mainCallIndex, mute);
                if (mute) {
                    cameraHelper.releaseCamera();
                } else {
                    cameraHelper.requestCamera();
                }
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * True means audio-only is being entered, so the camera is released; false requests it back.
     */
    private void enableCamera(boolean flag){
        if (flag) {
            cameraHelper.releaseCamera();
        } else {
            cameraHelper.requestCamera();
        }
    }

    private void switchSpeakerMode(boolean flag) {
        LogWriter.info("speaker on = " + flag);
        try {
            getAIDLService().switchSpeakerOnMode(flag);
        } catch (RemoteException e) {
        }
    }


    /**
     * A non-device main cell only gets a failure toast. For a device, the buzzer toggle is
     * flipped, the animation plays and the buzzer event is sent for the main call.
     */
    private void onUserClickBuzzer() {
        if (getAIDLService() != null) {
            if (mMainCellLayoutInfo.getRemoteType() != DeviceType.HARD) {
                AlertUtil.toastText(ResourceUtils.getResStringID("call_buzzer_failed"));
            } else {
                String remoteUri = mMainCellLayoutInfo.getRemoteID();
                boolean buzzerState = this.toolbar.getBuzzerState();
                this.toolbar.setBuzzerState(!buzzerState);
                startCallEventAnimation();
                try {
                    getAIDLService().clickBuzzer(mainCallIndex, true, remoteUri, CALL_EVENT_BUZZER, null);
                } catch (RemoteException e1) {
                }
            }
        }
    }

    /**
     * True enters audio-only: camera released, mode AudioOnly and the FECC, record, switch-camera
     * and capture buttons off; false reverses each step. The new mode goes to the service, audio
     * state is resumed and the audio-only button is re-enabled.
     */
    private void onUserClickAudioOnly(boolean flag) {
        if (getAIDLService() != null) {
            if (flag){
                AlertUtil.toastText(ResourceUtils.getResStringID("button_enter_audio_only_mode"));
            }
            enableCamera(flag);
            callmode = flag ? CallMode.CallMode_AudioOnly : CallMode.CallMode_AudioVideo;

            toolbar.setFECCButtonVisible(!flag);
            toolbar.setRecordButtonEnable(!flag);
            toolbar.setSwitchCameraButtonEnable(!flag);
            toolbar.setCaptureButtonEnable(!flag);

            videoGroupView.setAudioOnlyMode(flag);

            try {
                getAIDLService().changeCallMode(mainCallIndex, callmode);
            } catch (RemoteException e1) {
            }
            resumeAudioState();
            toolbar.setAudioOnlyButtonEnable(true);
        }
    }

    /**
     * A toast appears only when leaving speaker mode for the headphone.
     */
    private void onUserClickSpeakerMode(boolean flag){
        if (getAIDLService() != null) {
            if (!flag){
                AlertUtil.toastText(ResourceUtils.getResStringID("button_enter_headphone_mode"));
            }
            switchSpeakerMode(flag);
            toolbar.setSwitchSpeakerButtonEnable(true);
        }
    }

    /**
     * Only talking modes open the add-other panel. Circles and the user id are reloaded first, and
     * the id stays -1 if the lookup fails.
     */
    private void onUserClickAddOther(){
        long myUserId = -1;
        if(getAIDLService() != null &&
                (callmode == CallMode.CallMode_AudioVideo || callmode == CallMode.CallMode_AudioOnly)) {
            try {
                nemoCircles = getAIDLService().queryNemoCircleSortByMine();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            try {
                myUserId = getAIDLService().getLoginUser().getId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            addOther.setNemoCircles(nemoCircles);
            addOther.loadAddOthers();
            addOther.setMyUserId(myUserId);
            addOther.setLayoutInfos(mLayoutInfos);
            addOther.setVisible(true);
        }
    }

    /**
     * Stopped first so a running playback restarts with the settings below; it loops three times.
     */
    private void startCallEventAnimation() {
        if (mAnimation != null) {
            mAnimation.stop();
            mAnimation.setRegion(-0.25f, 0.25f, 0.25f, 0.25f, -0.25f, -0.25f, 0.25f, -0.25f);
            mAnimation.setFrameRate(12);
            mAnimation.setCells(4, 4, 12);
            mAnimation.setLoopCount(3);
            mAnimation.setDrawable(ResourceUtils.getResDrawableID("buzzer_animation"));
            mAnimation.start();
        }
    }

    private void stopCallEventAnimation() {
        if (mAnimation != null) {
            mAnimation.stop();
        }
    }

    /**
     * Needs a main cell with a data source id; the screenshot comes back as CA_TAKE_SHOT and is
     * saved by onCapture.
     */
    private void onUserCapture() {
        LogWriter.info(String.format("%s CallActivity->onUserCapture", TAG));
        if (mMainCellLayoutInfo != null && mMainCellLayoutInfo.getDataSourceID() != null) {
            try {
                getAIDLService().takeVideoCellScreenShot(mMainCellLayoutInfo.getDataSourceID());
            } catch (RemoteException e) {
            }
        } else {
            AlertUtil.toastText(ResourceUtils.getResStringID("capture_failed"));
        }
    }

    private void onUserSwitchCamera() {
        if (getAIDLService() != null) {
            // The switch callback goes through runOnUiThread before re-enabling the toolbar
            // button.
            cameraHelper.switchCamera(new CameraHelper.CameraSwitchCallback() {
                @Override
                public void onCameraOpen() {
                    CallActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CallActivity.this.toolbar.setSwitchCameraEnable();
                        }
                    });
                }
            });
            MtaSDKWrapper.trackCustomKVEvent("switch_camera_click", "switch_camera");
        }
    }

    /**
     * The camera is requested before answering, and the smallest index in callIndexList is
     * answered with the intent's URI and peer type in the current call mode.
     */
    private void onUserAccept() {
        LogWriter.info(String.format("%s CallActivity->onUserAccept", TAG));

        Intent intent = getIntent();
        PeerType peerType = CallIntent.getPeerType(intent);
        RemoteUri remoteUri = CallIntent.getRemoteUri(intent);
        if (getAIDLService() != null) {
            try {
                cameraHelper.requestCamera();
                getAIDLService().answerCall(callIndexList.valueAt(0), remoteUri,peerType, this.callmode, false);
            } catch (RemoteException e) {
            }
        }

    }

    private void onUserReject() {
        LogWriter.info(String.format("%s CallActivity->onUserReject", TAG));

        dropCall();

    }

    private void onUserCancel() {
        LogWriter.info(String.format("%s CallActivity->onUserCancel", TAG));
        this.dropCall();
    }

    /**
     * Clears incall even without a service, then drops every known call index with the localized
     * reason. The loop sits inside the try, so an exception stops the remaining drops. The screen
     * itself closes later, when the main call reports CALL_STATE_DISCONNECTED.
     */
    private void dropCall() {
        incall.set(false);
        LogWriter.info(String.format("CallActivity->dropCall"));
        if (getAIDLService() != null) {
            String reason = getString(ResourceUtils.getResStringID("call_disconnected"));
            try {
                for (int i=0;i<callIndexList.size();i++)
                getAIDLService().dropCall(callIndexList.valueAt(i), reason);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void onUserHangup() {
        LogWriter.info(String.format("%s CallActivity->onUserHangup", TAG));
        this.dropCall();
    }

    /**
     * The mic toggle only runs in talking modes, but the volume manager is unmuted in every mode.
     */
    private void onUserEnableVoice() {
        LogWriter.info(String.format("%s CallActivity->onUserEnableVoice", TAG));
        if (callmode == CallMode.CallMode_AudioVideo || callmode == CallMode.CallMode_AudioOnly) {
            if (getAIDLService() != null) {
                try {
                    boolean mute = getAIDLService().switchMicMute();
                    getAIDLService().muteAudio(mainCallIndex, mute);
                    this.toolbar.setMuteState(mute);
                    videoGroupView.setMuteLocalAudio(mute);

                } catch (RemoteException e) {
                }
            }
        }
        mVolumeManager.onVolumeUnmute();
    }

    /**
     * Runs in onCreate before onViewAndServiceReady, so the public-device flag is set before the
     * outgoing flow reads it.
     */
    private void initToolbar() {
        toolbar = (Toolbar) this.findViewById(ResourceUtils.getResIdID("conversation_toolbar"));
        toolbar.setActionListener(this);

        CallStatisticsView statsView = (CallStatisticsView) this.findViewById(ResourceUtils.getResIdID("conversation_statics"));
        toolbar.initStatisticsController(statsView);
        CallRosterView rosterView = (CallRosterView) this.findViewById(ResourceUtils.getResIdID("conversation_roster"));
        toolbar.initRosterController(rosterView);
        initRecordingBar();
        initVideoStatusBar();

        UserDevice ud = CallIntent.getDevice(getIntent());
        if (ud != null) {
            toolbar.setPublicNemo(ud.isPublicNemo());
            this.watchPublicNemo = ud.isPublicNemo();
        }
    }

    /**
     * The panel starts hidden; its actions come back through onUserAction.
     */
    private void initAddOther() {
        addOther = (AddOther) this.findViewById(ResourceUtils.getResIdID("conversation_add_other"));
        addOther.setVisible(false);
        addOther.setActionListener(this);
    }

    /**
     * Hidden until handleConfCall shows it for a joining conference call.
     */
    private void initAddOtherConference() {
        addOtherConference = (AddOtherConference)findViewById(ResourceUtils.getResIdID("conversation_addother_conference"));
        addOtherConference.setVisible(false);
        addOtherConference.setActionListener(this);
    }

    private void initRecordingBar() {
        recordingBar = (RecordingBar) this.findViewById(ResourceUtils.getResIdID("conversation_recordingbar"));
        recordingBar.setVisible(false);
    }

    private void initVideoStatusBar() {
        videoStatusBar = (VideoStatusBar) this.findViewById(ResourceUtils.getResIdID("conversation_videostatus_bar"));
        videoStatusBar.setVisible(false);
    }

    /**
     * The fragment container holds the outgoing, incoming and ongoing views that callStateManager
     * switches between.
     */
    private void initFragmentManager() {
        mFragmentContainerView = (ViewGroup) this.findViewById(ResourceUtils.getResIdID("fragment_container"));
        callStateManager = new CallStateManager(mFragmentContainerView, getFragmentManager());
    }

    @Override
    public void onContentBitmapReady(ContentFrame frame, Bitmap[][] matrix) {
        videoGroupView.showContentBitmap(frame, matrix);
    }

    @Override
    public void onContentTypeUnknown() {

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                videoGroupView.hideCRXView();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CALL_CAMERA);
        registerReceiver(callCameraReceiver, filter);

        videoGroupView.onResume();
        callStateManager.onResume();

        clearSysNotifications();

        disconnectCallHandler.removeCallbacks(disconnectCallRunnable);

        boolean mute = this.toolbar.getMuteVideoState();
        if (!mute && callmode != CallMode.CallMode_AudioOnly)
            muteVideo(false);

        if (currentOrientation != -1)
            requestOrientation(currentOrientation);

        LogWriter.info("CallActivity onResume");
    }

    /**
     * Removes every notification this app has posted.
     */
    private void clearSysNotifications() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogWriter.info("CallActivity onPause");

        unregisterReceiver(callCameraReceiver);
        videoGroupView.onPause();
        callStateManager.onPause();

        if (incall.get()) {
            if (callmode != CallMode.CallMode_AudioVideo) {

            } else if (callmode == CallMode.CallMode_AudioOnly) {

            }
        }

        if (callmode == CallMode.CallMode_AudioVideo) {
            muteVideo(true);
            disconnectCallHandler.postDelayed(disconnectCallRunnable, 3 * 60 * 1000);
        }
    }

    @Override
    public void setForceLayout(int participantId) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().setLayoutForceTarget(participantId);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void setContentMode(boolean isThumbnail) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().setContentMode(isThumbnail);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Null or empty data gives the failure toast. Otherwise the saved toast is shown, and the
     * image is decoded, watermarked and written to the gallery.
     */
    public void onCapture(byte[] bitmapData) {

        if (bitmapData == null || bitmapData.length == 0) {
            AlertUtil.toastText(ResourceUtils.getResStringID("capture_failed"));
        } else {
            AlertUtil.toastText(ResourceUtils.getResStringID("capture_saved"));
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
            Bitmap bitmapWithWaterMark = addWaterMark(bitmap);
            CommonUtils.writeBitmapToGallery(getApplicationContext(), bitmapWithWaterMark);
        }
    }

    /**
     * Both input bitmaps are recycled after being combined, so the caller must not use source
     * afterwards.
     */
    private Bitmap addWaterMark(Bitmap source) {
        Bitmap waterMarkIcon = BitmapFactory.decodeResource(getResources(),
                ResourceUtils.getResDrawableID("water_mark_360"));
        Bitmap result = CommonUtils.toConformBitmap(source, waterMarkIcon, false);

        waterMarkIcon.recycle();
        source.recycle();
        return result;
    }

    private static final String ACTION_CALL_CAMERA = "com.valvirex.android.broadcast.camera";


    /**
     * Turns the tap's distance from the screen center into a step angle. tan(45°) = 1, so the
     * angle is atan(|dx| / centerX), at most 45°, and it is then scaled by 1.3 − degree ×
     * 0.00888…. Example: width 1080 and a tap at x = 1080 give dx = 540, 45°, factor 0.9, so a 40°
     * step right. A tap at the exact center gives 0° and FECC_STEP_LEFT.
     */
    private void doubleClickFeccControl(MotionEvent point) {
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();

        // vertical view angle of the video, 90 degrees
        float verticalAngle = (float) Math.PI / 2.0f;
        // width / 2 is integer division, done before the result becomes a float.
        float centerX = width / 2;
        float relativeX = point.getX() - centerX;

        float feccAngle = (float) Math.atan(Math.abs(relativeX) / (centerX / Math.tan(verticalAngle / 2.0)));
        FECCCommand operation = FECCCommand.FECC_STEP_LEFT;
        if (relativeX > 0.0)
            operation = FECCCommand.FECC_STEP_RIGHT;
        int degree = (int) (feccAngle * 180.0f / Math.PI);

        // scale factor shrinks as the tapped point moves away from the center
        float currentFOV = (float) (1.3 - degree * 0.008888888888888889);
        degree = (int) (degree * currentFOV);

        if (getAIDLService() != null && mMainCellLayoutInfo != null) {
            try {
                getAIDLService().farEndHardwareControl(mMainCellLayoutInfo.getParticipantId(), operation, degree);
            } catch (RemoteException e) {
                LogWriter.error("aidl error", e);
            }

            MtaSDKWrapper.trackCustomKVEvent("double_click_fecc", "fecc");
        }
    }

    /**
     * The conference panel closes first, then the add-other panel, which also shows the toolbar;
     * otherwise the tap toggles the toolbar. In every branch the avatar strip shows exactly when
     * the toolbar is hidden.
     */
    private View.OnClickListener videoFrameCellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (addOtherConference.getVisible()) {
                addOtherConference.setVisible(false);
                otherObserversLayout.setVisibility(toolbar.getVisible() ? View.GONE : View.VISIBLE);
            } else if (addOther.getVisible()) {
                addOther.setVisible(false);
                setToolbarVisible(true);
                otherObserversLayout.setVisibility(toolbar.getVisible() ? View.GONE : View.VISIBLE);
            } else {
                setToolbarVisible(!toolbar.getVisible());
                otherObserversLayout.setVisibility(toolbar.getVisible() ? View.GONE : View.VISIBLE);
            }
        }
    };

    /**
     * Toggles the toolbar, resets the thumbnail cells and returns false, so the long press is not
     * consumed.
     */
    private View.OnLongClickListener videoFrameLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            setToolbarVisible(!toolbar.getVisible());
            otherObserversLayout.setVisibility(toolbar.getVisible() ? View.GONE : View.VISIBLE);
            videoGroupView.moveThumbCellsToOriginal();
            return false;
        }
    };

    private GestureDetector.OnDoubleTapListener videoFrameDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        // Only the double tap acts, sending a FECC step toward the tapped side.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            doubleClickFeccControl(e);
            return false;
        }
    };

    /**
     * Showing the toolbar cancels a pending status-bar hide or refreshes the bar with its current
     * status, and leaves fullscreen. Hiding it also hides the status bar and enters fullscreen.
     */
    private void setToolbarVisible(boolean visible) {
        if (visible) {
            if (videoStatusBar.isVisible()) {
                stopVideoStatusVisibleTimer();
            }
            else {
                videoStatusBar.updateVideoStatus(videoStatusBar.getCurrentVideoStatus());
            }

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
        	videoStatusBar.setVisible(false);
            stopVideoStatusVisibleTimer();
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        toolbar.setVisible(visible);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogWriter.info("CallActivity dispatchTouchEvent up");
                startToolbarVisibleTimer();
                break;
            default:
                stopToolbarVisibleTimer();
                break;
        }
        return true;
    }

    /*
    * 定时隐藏Footer，点击视频窗口显示或7s内没有交互就隐藏
    * */
    private void startToolbarVisibleTimer() {
        // Removing first keeps a single pending hide.
        handler.removeCallbacks(hideToolbarRunnable);
        handler.postDelayed(hideToolbarRunnable, 7000);
    }

    private void stopToolbarVisibleTimer() {
        handler.removeCallbacks(hideToolbarRunnable);
    }

    private void startVideoStatusVisibleTimer() {
        handler.removeCallbacks(videoStatusRunnable);
        handler.postDelayed(videoStatusRunnable, 5000);
    }

    private void stopVideoStatusVisibleTimer() {
        handler.removeCallbacks(videoStatusRunnable);
    }

    /**
     * Hides the toolbar and brings back the avatar strip the toolbar covered.
     */
    private Runnable hideToolbarRunnable = new Runnable() {
        @Override
        public void run() {
            setToolbarVisible(false);
            otherObserversLayout.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void muteChanged(boolean mute) {
        try {
            getAIDLService().setSpeakerMute(mute);

            if(!mute){
                this.toolbar.setTopAreaVisible(false);
            }

        } catch (RemoteException e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returns false without calling super, so the default back handling in
                // super.onKeyDown is skipped.
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Outside a call the volume keys fall through to the default handling.
                if (incall.get()) {
                    this.mVolumeManager.onVolumeUp();
                    return true;
                } else {
                    break;
                }

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (incall.get()) {
                    this.mVolumeManager.onVolumeDown();
                    return true;
                } else {
                    break;
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the service to restore its audio state; called when the service connects and after an
     * audio-only change.
     */
    private void resumeAudioState() {
        if (getAIDLService() != null) {
            try {
                getAIDLService().resumeAudioState();
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onPhoneCallStart() {
        LogWriter.info("CallActivity onPhoneCallStart");
        if (getAIDLService() != null && (callmode == CallMode.CallMode_AudioVideo || callmode == CallMode.CallMode_AudioOnly)) {
            boolean mute = this.toolbar.getMuteState();
            if (!mute)
                this.onUserMute();
        }
    }

    @Override
    public void onPhoneCallStop() {
        LogWriter.info("CallActivity onPhoneCallStop");
    }

    /**
     * Placeholders are built before the service call because buildAddOtherLayoutInfo may rewrite
     * NEMONO entries in urilist, and the rewritten list is what addother receives. The
     * placeholders are appended and rendered at once.
     */
    private void onUserAddOther(int callindex, ArrayList<String> urilist) {
        if (this.getAIDLService() != null && urilist != null) {
            ArrayList<SDKLayoutInfo> layoutInfos = buildAddOtherLayoutInfo(urilist);
            if (this.mLayoutInfos == null){
                this.mLayoutInfos = new ArrayList<SDKLayoutInfo>();
            }
            this.mLayoutInfos.addAll(layoutInfos);
            updateLayoutInfos(this.mLayoutInfos, this.showContent);
            try {
                getAIDLService().addother(callindex, me.getCellPhone(), urilist);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * For each URI, the first entry with that remote id (case ignored) is removed, marked failed
     * and taken off the view; the service is then asked to cancel all of them.
     */
    private void onUserCancelAddOther(int callindex, ArrayList<String> urilist) {
        if (this.getAIDLService() != null && urilist != null) {
            for (String uri : urilist) {
                for (SDKLayoutInfo info : mLayoutInfos) {
                    if (info.getRemoteID().equalsIgnoreCase(uri)) {
                        mLayoutInfos.remove(info);
                        info.setLayoutVideoState(LayoutVideoState.kLayoutStateAddotherFailed);
                        removeAddOtherByLayoutInfo(info);
                        break;
                    }
                }
            }
            try {
                getAIDLService().cancelAddother(callindex, urilist);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers the joining conference call with the mode from the panel; the last argument is true,
     * unlike the dialog and auto-answer paths, which pass false.
     */
    private void onUserAddOtherConferenceAccept(int callindex,RemoteUri remoteUri, PeerType peerType,CallMode confCallmode) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().answerCall(callindex, remoteUri,peerType, confCallmode, true);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Rejects the joining conference call with reason busy.
     */
    private void onUserAddOtherConferenceReject(int callindex) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().dropCall(callindex, "busy");
            } catch (RemoteException e) {
            }
        }
    }

    private void saveMediaDump() {
        if (getAIDLService() != null) {
            try {
                getAIDLService().saveDump();
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onChanged(SDKLayoutInfo layoutInfo) {
        this.mMainCellLayoutInfo = layoutInfo;

        if (this.mMainCellLayoutInfo != null) {
            LogWriter.info("main cell: " + layoutInfo.getRemoteName());
        }
        // FECC shows only for a device main cell, with camera control allowed and not audio-only.
        toolbar.setFECCButtonVisible(mMainCellLayoutInfo != null && mMainCellLayoutInfo.getRemoteType() == DeviceType.HARD && allowControlCamera &&
                callmode != CallMode.CallMode_AudioOnly);
        //主画面不是nemo或者nemo不在圈子中，禁录制
        toolbar.setRecordButtonEnable(mMainCellLayoutInfo != null && mMainCellLayoutInfo.getRemoteType() == DeviceType.HARD
                && checkInDeviceCircle(BaseUtils.toLong(RemoteUri.getUriValue(mMainCellLayoutInfo.getRemoteID()), -1))
                && callmode != CallMode.CallMode_AudioOnly);
        toolbar.setBuzzerButtonEnable(mMainCellLayoutInfo != null && mMainCellLayoutInfo.getRemoteType() == DeviceType.HARD && allowRingReminder);
        // The tilt controls follow bits 0x02 and 0x04 of the cell's FECC value, both off without a
        // main cell.
        toolbar.setFeccTiltControl(mMainCellLayoutInfo != null && isSupportHorizontalFECC(mMainCellLayoutInfo.getFeccOri()), mMainCellLayoutInfo != null && isSupportVerticalFECC(mMainCellLayoutInfo.getFeccOri()));
        toolbar.setCaptureButtonEnable(mMainCellLayoutInfo != null);
        // Add-other is enabled in every mode except observer.
        toolbar.setAddotherButtonEnable(callmode != CallMode.CallMode_Observer);
    }

    private boolean isSupportHorizontalFECC(int capability) {
        return (capability & 0x02) != 0;
    }

    private boolean isSupportVerticalFECC(int capability) {
        return (capability & 0x04) != 0;
    }

    /**
     * Matches a circle when its device id or its number, read as a long with -1 when it is not a
     * number, equals the id; without circles the answer is false.
     */
    private boolean checkInDeviceCircle(Long nemoDeviceId) {
        boolean isInCircle = false;
        if (nemoCircles != null) {
            for (NemoCircle circle : nemoCircles) {
                if (circle.getNemo().getId() == nemoDeviceId || BaseUtils.toLong(circle.getNemo().getNemoNumber(),-1) == nemoDeviceId) {
                    isInCircle = true;
                    break;
                }
            }
        }
        return isInCircle;
    }
}
