/*
 * Static helpers for user alerts: a non-cancelable kick-out dialog, and overlay messages shown
 * through one lazily built window view. init stores a weak reference to a Context, and the first
 * toastText call uses it to build the single ExtendedToast that every later call reuses.
 * callToastText maps call-disconnect and mute reason codes to string resources and passes them to
 * toastText. ExtendedToast adds its view to the WindowManager once and removes it after a delay.
 * Each new message replaces the text and restarts that delay.
 */
package com.valvirex.openapi.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.utils.ResourceUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class AlertUtil {

    /**
     * Only used as the enclosing instance for the inner ExtendedToast class, which needs an outer
     * AlertUtil object.
     */
    private static AlertUtil instance = new AlertUtil();

    /**
     * Reason codes compared case-insensitively in callToastText; only the two mute codes below are
     * public.
     */
    private static String DISCONNECT_CALL_REASON_NO_UDP_PACKAGE = "NO_UDP_PACKAGE";// 网络问题
    private static String DISCONNECT_CALL_REASON_CONFMGMT_KICKOUT = "CONFMGMT_KICKOUT";// 被踢出会场

    private static String DISCONNECT_CALL_REASON_PEER_NOT_FOUND = "PEER_NOT_FOUND";
    private static String DISCONNECT_CALL_REASON_DONT_DISTURB = "DONT_DISTURB";
    private static String DISCONNECT_CALL_REASON_BUSY = "BUSY";
    private static String DISCONNECT_CALL_REASON_EXPIRED = "EXPIRED";
    private static String DISCONNECT_CALL_REASON_ENPERTISE_MODE = "ENPERTISE_MODE";
    private static String DISCONNECT_CALL_REASON_USER_NOT_ALLOWED = "USER_NOT_ALLOWED";
    private static String DISCONNECT_CALL_REASON_TEMP_UNAVAILABLE = "TEMP_UNAVAILABLE";
    private static String DISCONNECT_CALL_REASON_TIME_OUT = "TIME_OUT";
    private static String DISCONNECT_CALL_REASON_PEER_NET_DISCONNECT = "PEER_NET_DISCONNECT";
    private static String DISCONNECT_CALL_REASON_INVALID_NEMONO = "INVALID_NEMONO";
    private static String DISCONNECT_CALL_REASON_CLIENT_INTER_ERROR = "CLIENT_INTER_ERROR";
    private static String DISCONNECT_CALL_REASON_LOCAL_NET_DISCONNECT = "LOCAL_NET_DISCONNECT";
    private static String DISCONNECT_CALL_REASON_MCU_CREATE_CONF_FAIL = "MCU_CREATE_CONF_FAIL";
    private static String DISCONNECT_CALL_REASON_MCU_ALLOCATE_RES_FAIL = "MCU_ALLOCATE_RES_FAIL";
    private static String DISCONNECT_CALL_REASON_MGW_ALLOCATE_RES_FAIL = "MGW_ALLOCATE_RES_FAIL";
    private static String DISCONNECT_CALL_REASON_MGW_UNAVAILABLE = "MGW_UNAVAILABLE";
    private static String DISCONNECT_CALL_REASON_TEL_SERVER_FAIL = "TEL_SERVER_FAIL";
    private static String DISCONNECT_CALL_REASON_MEETING_NOT_EXIST = "MEETING_NOT_EXIST";
    
    private static String DISCONNECT_CALL_REASON_AUTHENTICATION_ERROR = "AUTHENTICATION_ERROR";

    public static String CALL_REASON_MUTED_BY_CONF_MANAGER = "MUTED_BY_CONF_MANAGER";
    public static String CALL_REASON_UNMUTED_BY_CONF_MANAGER = "UNMUTED_BY_CONF_MANAGER";
    /**
     * A weak reference, so the Context can still be garbage collected; init replaces it only when
     * it is unset or already cleared.
     */
    private static WeakReference<Context> mContext = null;
    
    /**
     * The one shared overlay, built on first use and then reused by every toastText overload.
     */
    private static ExtendedToast toast;
    
    public interface KickedOutCallback {
        void onKickedOut();
    }
    
    /**
     * Builds the dialog with NemoAlertDialogBuilder, which makes its dialogs cancelable by
     * default; the two calls after create() undo that.
     */
    public static void popupKickedOut(final KickedOutCallback cb, Context context, String content) {
        
        final AlertDialog ad = new NemoAlertDialogBuilder(context)
                .setTitle(ResourceUtils.getResStringID("dialog_alert_title"))
                .setMessage(content)
                .setPositiveButton(ResourceUtils.getResStringID("sure"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The callback is optional; with null the button only dismisses the
                        // dialog.
                        if(cb != null)
                            cb.onKickedOut();
                        dialog.dismiss();
                    }
                }).create();

        // Back press and outside taps are disabled, so the positive button is the only way to
        // close this dialog.
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.show();
        
    }

    public static void init(Context context) {
        // A first call wins while its Context is alive; a later call with a different Context has
        // no effect until the first one is collected.
        if (mContext == null || mContext.get() == null) {
            mContext = new WeakReference<Context>(context);
        }
    }

    public static void alertNoNetwork() {
        toastText(ResourceUtils.getResStringID("no_network_toast"));
    }

    public static void alertPlayVodError(){
        toastText(ResourceUtils.getResStringID("play_vod_network_toast"));
    }

    /**
     * init must have been called first, because mContext is dereferenced here. synchronized keeps
     * two threads from each building a toast.
     */
    public static synchronized void toastText(int textId) {
        if (toast == null && mContext.get() != null) {
            toast = instance.new ExtendedToast(mContext.get());
        }
        toast.show(textId);
    }

    public static synchronized void toastText(String textString) {
        if (toast == null && mContext.get() != null) {
            toast = instance.new ExtendedToast(mContext.get());
        }
        toast.show(textString);
    }

    /**
     * A duration of zero or less shows nothing; see ExtendedToast.show(int, int).
     */
    public static synchronized void toastText(int textId, int milliseconds) {
        if (toast == null && mContext.get() != null) {
            toast = instance.new ExtendedToast(mContext.get());
        }
        toast.show(textId, milliseconds);
    }

    public static synchronized void toastText(String textString, int milliseconds) {
        if (toast == null && mContext.get() != null) {
            toast = instance.new ExtendedToast(mContext.get());
        }
        toast.show(textString, milliseconds);
    }

    /**
     * Matching ignores case, so "busy" and "BUSY" both show call_busy. A null or unrecognized
     * reason shows nothing.
     */
    public static void callToastText(String reason) {
        if (reason != null)

            if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_NO_UDP_PACKAGE)) {
                toastText(ResourceUtils.getResStringID("no_udp_package"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_CONFMGMT_KICKOUT)) {
                toastText(ResourceUtils.getResStringID("confmgmt_kickout"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_PEER_NOT_FOUND)) {
                toastText(ResourceUtils.getResStringID("peer_not_found"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_DONT_DISTURB)) {
                // DONT_DISTURB and ENPERTISE_MODE share the same message; AUTHENTICATION_ERROR
                // reuses the CLIENT_INTER_ERROR text.
                toastText(ResourceUtils.getResStringID("dial_error_disturb_nemo_number"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_BUSY)) {
                toastText(ResourceUtils.getResStringID("call_busy"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_EXPIRED)) {
                toastText(ResourceUtils.getResStringID("dial_error_no_answer_nemo_number"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_ENPERTISE_MODE)) {
                toastText(ResourceUtils.getResStringID("dial_error_disturb_nemo_number"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_USER_NOT_ALLOWED)) {
                toastText(ResourceUtils.getResStringID("user_not_allowed"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_TEMP_UNAVAILABLE)) {
                toastText(ResourceUtils.getResStringID("temp_unavailable"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_TIME_OUT)) {
                toastText(ResourceUtils.getResStringID("call_time_out"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_PEER_NET_DISCONNECT)) {
                toastText(ResourceUtils.getResStringID("peer_net_disconnect"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_INVALID_NEMONO)) {
                toastText(ResourceUtils.getResStringID("invalid_nemono"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_CLIENT_INTER_ERROR)) {
                toastText(ResourceUtils.getResStringID("client_inter_error"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_LOCAL_NET_DISCONNECT)) {
                toastText(ResourceUtils.getResStringID("local_net_disconnect"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_MCU_CREATE_CONF_FAIL)) {
                toastText(ResourceUtils.getResStringID("mcu_create_conf_fail"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_MCU_ALLOCATE_RES_FAIL)) {
                toastText(ResourceUtils.getResStringID("mcu_allocate_res_fail"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_MGW_ALLOCATE_RES_FAIL)) {
                toastText(ResourceUtils.getResStringID("mgw_allocate_res_fail"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_MGW_UNAVAILABLE)) {
                toastText(ResourceUtils.getResStringID("mgw_unailavle"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_MEETING_NOT_EXIST)) {
                toastText(ResourceUtils.getResStringID("meeting_not_exist"));
            } else if (reason.equalsIgnoreCase(DISCONNECT_CALL_REASON_AUTHENTICATION_ERROR)) {
                toastText(ResourceUtils.getResStringID("client_inter_error"));
            } else if (reason.equalsIgnoreCase(CALL_REASON_MUTED_BY_CONF_MANAGER)) {
                toastText(ResourceUtils.getResStringID("muted_by_conf_manager"));
            } else if (reason.equalsIgnoreCase(CALL_REASON_UNMUTED_BY_CONF_MANAGER)) {
                toastText(ResourceUtils.getResStringID("unmuted_by_conf_manager"));
            } 
    }

    /**
     * Overlay view added directly to the WindowManager, with its own hide timer; the view is
     * inflated once and reused for every message.
     */
    private class ExtendedToast {

        private WindowManager mWM;
        private WindowManager.LayoutParams mParams;
        private View toastView;

        /**
         * Tracks whether toastView is currently attached, so addView is called only once per
         * visible period.
         */
        private boolean mIsVisible = false;

        /**
         * Created on the thread that builds the toast, so that thread needs a Looper; hide
         * callbacks run on it.
         */
        private Handler mHandler = new Handler();

        private TextView mTextView;

        /**
         * Default display time in milliseconds for the show overloads that take no duration.
         */
        private static final int FLOAT_VIEW_DISPLAY_TIME = 2000;


        private Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mIsVisible) {
                    // Removal failures are ignored, and the view is still marked hidden so the
                    // next show adds it again.
                    try {
                        mWM.removeView(toastView);
                    } catch (Exception e) {
                    }
                    mIsVisible = false;
                }
            }
        };

        @SuppressLint("ResourceAsColor")
        public ExtendedToast(Context mContext) {

            mWM = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            mParams = new WindowManager.LayoutParams();
            // -1 is MATCH_PARENT in both directions.
            mParams.height = -1;
            mParams.width = -1;
            // Not focusable and not touchable, so key and touch input pass through to the windows
            // below while the screen stays on.
            mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            mParams.gravity = Gravity.CENTER;
            mParams.format = PixelFormat.TRANSLUCENT;
            mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            // With centered gravity, these margins are fractions of the screen size that shift the
            // view away from the exact center.
            mParams.verticalMargin = 0.4F;
            mParams.horizontalMargin = 0.4F;

            LayoutInflater inflater = LayoutInflater.from(mContext);
            toastView = inflater.inflate(ResourceUtils.getResLayoutID("toast_view"), null);
            mTextView = (TextView)toastView.findViewById(ResourceUtils.getResIdID("title_text"));
        }

        public void show(int textId) {
            // Example: a call at t=0 shows the view and schedules removal at 2000 ms. A second
            // call at t=1500 only changes the text and moves removal to 3500 ms.
            mTextView.setText(textId);
            if (!mIsVisible) {
                mWM.addView(toastView, mParams);
            }
            mIsVisible = true;
            // Removing any pending hide first means only the latest show decides when the view
            // disappears.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, FLOAT_VIEW_DISPLAY_TIME);
        }

        public void show(int textId, int milliseconds) {
            // A zero or negative duration leaves both the text and the visibility unchanged.
            if (milliseconds > 0) {
                mTextView.setText(textId);
                if (!mIsVisible) {
                    mWM.addView(toastView, mParams);
                }
                mIsVisible = true;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, milliseconds);
            }
        }

        /**
         * Same as show(int) but sets literal text instead of a string resource.
         */
        public void show(String text) {
            mTextView.setText(text);
            if (!mIsVisible) {
                mWM.addView(toastView, mParams);
            }
            mIsVisible = true;
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, FLOAT_VIEW_DISPLAY_TIME);
        }

        public void show(String text, int milliseconds) {
            // Same guard as show(int, int): nothing happens unless the duration is positive.
            if (milliseconds > 0) {
                mTextView.setText(text);
                if (!mIsVisible) {
                    mWM.addView(toastView, mParams);
                }
                mIsVisible = true;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, milliseconds);
            }
        }
    };

}
