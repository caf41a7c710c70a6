/*
 * Shows the outgoing-call screen with a single cancel button. It follows the same lifecycle as the
 * incoming screen: setArguments supplies the contact and device, onAttach prepares the loaders,
 * listener and spin animation, and onCreateView fills in the name and picture. Unlike the incoming
 * screen, the device takes precedence for the name, no device avatar is loaded, and the spin is
 * cleared in onDetach.
 */
package com.valvirex.openapi.activity.call;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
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

import com.valvirex.openapi.util.CommonUtils;

import rest.data.UserDevice;
import rest.data.UserProfile;

public class CallOutgoingFragment extends Fragment {

    private ImageButton mButtonCancel;
    private ImageView mProfilePicture;
    private ImageView mImageTurn;
    private Animation operatingAnim;

    private TextView mTextViewAddress;

    /**
     * The host activity, cast in onAttach; that cast throws if the activity does not implement the
     * interface.
     */
    private UserActionListener mUserActionListener;

    private UserProfile contact;
    private UserDevice device;
    public ImageLoader imageLoader;
    private NemoAvatarLoader nemoAvatarLoader;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // load Image
        imageLoader = ImageLoader.getInstance();
        nemoAvatarLoader = NemoAvatarLoader.getInstance();

        // create listener
        mUserActionListener = (UserActionListener) activity;

        // create rotate anim
        operatingAnim = AnimationUtils.loadAnimation(getActivity(),
                ResourceUtils.getResAnimID("rotate"));
        // Keeps the spin at a steady speed through each loop.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getResLayoutID("calloutgoing_fragment"), container, false);
        mButtonCancel = (ImageButton) root.findViewById(ResourceUtils.getResIdID("conn_mt_cancelcall_btn"));

        mProfilePicture = (ImageView) root.findViewById(ResourceUtils.getResIdID("user_capture"));

        mImageTurn = (ImageView) root.findViewById(ResourceUtils.getResIdID("bg_turn"));
        mImageTurn.startAnimation(operatingAnim);

        // Every tap calls the listener again with USER_ACTION_CANCEL and a null parameter bundle.
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserActionListener.onUserAction(UserActionListener.USER_ACTION_CANCEL, null);
            }
        });

        mTextViewAddress = (TextView) root.findViewById(ResourceUtils.getResIdID("conn_mt_dial_to_text"));
        // The device is checked first. With both a device and a contact, the device's name is
        // shown and the contact's picture is never loaded. With neither, the text stays empty.
        String displayName = "";
        if (device != null) {
            displayName = device.getDisplayName();
        } else if (contact != null) {
            if (contact.getProfilePicture() != null) {
                imageLoader.loadImage(CommonUtils.getImageHttpUri(contact.getProfilePicture()),
                        mProfilePicture, 0);
            }
            displayName = contact.getDisplayName();
        }
        mTextViewAddress.setText(displayName);

        // Swaps the profile-picture panel for the device panel, but no device avatar is loaded
        // into it here.
        if (device != null) {
            mTextViewAddress.setText(displayName);
            root.findViewById(ResourceUtils.getResIdID("profile_pic")).setVisibility(View.GONE);
            root.findViewById(ResourceUtils.getResIdID("nemo_pic")).setVisibility(View.VISIBLE);
        }

        return root;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Reads the same keys as the incoming screen. args must be non-null.
        contact = (UserProfile) args.get("key_contact");
        device = (UserDevice) args.get("key_device");
    }

    /**
     * Plays the ring through RingUtil from the descriptor and the raw "ring" resource, keeping the
     * player for releaseRingtone.
     */
    protected void beginToRing(AssetFileDescriptor descriptor) {
        mMediaPlayer = RingUtil.init(getActivity(), descriptor,
                ResourceUtils.getResRawID("ring"));
        RingUtil.playRing(mMediaPlayer);
    }

    /**
     * mImageTurn is assigned only in onCreateView, so this relies on a view having been created
     * before detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // cancel animate
        mImageTurn.clearAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private MediaPlayer mMediaPlayer;

    /**
     * Nulls the reference after releasing, so repeated calls are no-ops.
     */
    protected void releaseRingtone() {
        if (null != mMediaPlayer) {
            RingUtil.releaseRingtone(mMediaPlayer);
            mMediaPlayer = null;
        }
    }
}
