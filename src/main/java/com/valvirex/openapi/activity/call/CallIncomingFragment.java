/*
 * Shows the incoming-call screen with accept and reject controls. setArguments stores the caller's
 * contact and device from the bundle, so the creator must call it before the view is built.
 * onAttach fetches the image loaders, casts the host activity to the action listener and prepares
 * a linear spinning animation. onCreateView fills in the caller's name and avatar, starts the
 * spin, and either auto-accepts or wires the two buttons. Every accept or reject goes through
 * sendAction, which lets only one action reach the listener. beginToRing and releaseRingtone own
 * the MediaPlayer that plays the ring.
 */
package com.valvirex.openapi.activity.call;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.log.LogWriter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.utils.ResourceUtils;
import android.utils.RingUtil;
import android.utils.imagecache.ImageLoader;
import android.utils.imagecache.NemoAvatarLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import api.preferences.DebuggingPreferences;

import com.valvirex.openapi.util.CommonUtils;

import rest.data.UserDevice;
import rest.data.UserProfile;

/**
 * Call state is incoming
 * 
 */
public class CallIncomingFragment extends Fragment {

    /**
     * Set once by sendAction and never cleared, so each fragment instance reports at most one
     * accept or reject.
     */
    volatile private boolean actionSent;
    private ImageButton mButtonAccept;
    private ImageButton mButtonReject;
    private ImageView mProfilePicture;

    private ImageView mImageTurn;
    private Animation operatingAnim;

    private TextView mTextViewIncomingAddress;
    private UserActionListener mUserActionListener;

    private UserProfile contact;
    private UserDevice device;
    public ImageLoader imageLoader;
    private NemoAvatarLoader nemoAvatarLoader;

    /**
     * Wraps the system vibrator obtained in onAttach.
     */
    private VibrateManager vManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // load Image
        imageLoader = ImageLoader.getInstance();
        nemoAvatarLoader = NemoAvatarLoader.getInstance();

        // create listener
        mUserActionListener = (UserActionListener) activity;

        // create vibrate manager
        vManager = new VibrateManager((Vibrator) activity.getApplication().getSystemService(
                Activity.VIBRATOR_SERVICE));

        // create rotate anim
        operatingAnim = AnimationUtils.loadAnimation(getActivity(),
                ResourceUtils.getResAnimID("rotate"));
        // A linear interpolator keeps the rotation at a steady speed, with no easing at the start
        // or end of each turn.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getResLayoutID("callincoming_fragment"),
                container, false);

        mButtonAccept = (ImageButton) root.findViewById(ResourceUtils.getResIdID("conn_mt_answer_btn"));
        mButtonReject = (ImageButton) root.findViewById(ResourceUtils.getResIdID("conn_mt_endcall_btn"));

        mProfilePicture = (ImageView) root.findViewById(ResourceUtils.getResIdID("user_capture"));

        mImageTurn = (ImageView) root.findViewById(ResourceUtils.getResIdID("bg_turn"));
        // Restarted on every view creation and cleared again in onDestroyView.
        mImageTurn.startAnimation(operatingAnim);

        mTextViewIncomingAddress = (TextView) root.findViewById(ResourceUtils.getResIdID("conn_mt_dial_from_text"));

        // Stays empty when the arguments hold neither a contact nor a device. When both are
        // present, the contact's name wins.
        String displayName = "";
        if (contact != null) {
            displayName = contact.getDisplayName();
            // With no contact picture, the layout's default image stays in place.
            if (contact.getProfilePicture() != null) {
                imageLoader.loadImage(CommonUtils.getImageHttpUri(contact.getProfilePicture()),
                        mProfilePicture, 0);
            }
        } else if (device != null) {
            displayName = device.getDisplayName();
            mProfilePicture.setImageResource(ResourceUtils.getResDrawableID("ic_nemo_circle_nemo"));
        }
        mTextViewIncomingAddress.setText(displayName);

        // When a device is present, the device avatar panel replaces the profile picture even if
        // the name came from a contact. For example, with both set, the contact's name is shown
        // beside the device's avatar.
        if (device != null) {
            mTextViewIncomingAddress.setText(displayName);
            root.findViewById(ResourceUtils.getResIdID("profile_pic")).setVisibility(View.GONE);
            root.findViewById(ResourceUtils.getResIdID("nemo_pic")).setVisibility(View.VISIBLE);

            ImageView nemoAvatarImageView = (ImageView) root.findViewById(ResourceUtils.getResIdID("nemo_icon"));
            // The same online drawable is passed for both fallback images.
            nemoAvatarLoader.loadNemoBigAvatar(getActivity(), device.getAvatar(),
                    nemoAvatarImageView, ResourceUtils.getResDrawableID("ic_nemo_online"),
                    ResourceUtils.getResDrawableID("ic_nemo_online"));
        }

        // With auto-answer on, the call is accepted while the view is built and the buttons get no
        // click listeners. This must run after the buttons are looked up, because sendAction
        // disables them.
        DebuggingPreferences preferences = new DebuggingPreferences(getActivity());
        if (preferences.isAutoAnswer()) {
            // auto answer the incoming call.
            sendAction(UserActionListener.USER_ACTION_ACCEPT);
        } else {
            mButtonAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAction(UserActionListener.USER_ACTION_ACCEPT);
                }
            });
            mButtonReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAction(UserActionListener.USER_ACTION_REJECT);
                }
            });
        }

        return root;
    }

    /**
     * The synchronized check-and-set stops double taps, or a tap after auto-answer, from sending a
     * second action. The listener always receives a null parameter bundle.
     */
    synchronized private void sendAction(int action) {
        if (!actionSent) {
            actionSent = true;
            disableButtons();
            mUserActionListener.onUserAction(action, null);
        }
    }

    private void disableButtons() {
        mButtonReject.setEnabled(false);
        mButtonAccept.setEnabled(false);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must be non-null. A missing key yields null, and a value of another type throws
        // ClassCastException.
        contact = (UserProfile) args.get("key_contact");
        device = (UserDevice) args.get("key_device");
    }

    /**
     * Stops the spin before the view hierarchy is torn down.
     */
    @Override
    public void onDestroyView() {
        // cancel animate
        mImageTurn.clearAnimation();

        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private MediaPlayer mMediaPlayer;

    /**
     * Builds a player through RingUtil from the descriptor and the raw "ring" resource id, then
     * starts it. The player is kept so releaseRingtone can free it.
     */
    protected void beginToRing(AssetFileDescriptor descriptor) {
        LogWriter.debug("CallIncomingFragment, beginToRing.");
        mMediaPlayer = RingUtil.init(getActivity(), descriptor,
                ResourceUtils.getResRawID("ring"));

        RingUtil.playRing(mMediaPlayer);

    }

    /**
     * Releases the player and clears the reference, so a second call does nothing.
     */
    protected void releaseRingtone() {
        LogWriter.info("CallIncomingFragment, releaseRingtone.");
        if (null != mMediaPlayer) {
            LogWriter.debug("CallIncomingFragment, releaseRingtone. mMediaPlayer not null.");
            RingUtil.releaseRingtone(mMediaPlayer);
            mMediaPlayer = null;
        }
    }

    /**
     * Starts a vibration that waits 1000 ms, then alternates 2000 ms on and 1000 ms off. Index 1
     * is the repeat point, so the pattern keeps looping until stopVibrate cancels it. Devices
     * without a vibrator skip it.
     */
    private static class VibrateManager {
        private Vibrator vibrator;

        public VibrateManager(Vibrator v) {
            this.vibrator = v;
        }

        public void startVibrateIncomingCall() {
            if (vibrator.hasVibrator()) {
                long[] pattern = {1000, 2000, 1000, 2000, 1000, 2000};
                vibrator.vibrate(pattern, 1);
            }
        }

        public void stopVibrate() {
            vibrator.cancel();
        }
    }
}
