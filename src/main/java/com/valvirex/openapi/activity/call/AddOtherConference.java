/*
 * An invitation panel that shows who is inviting the user into another conference, with accept and
 * reject buttons. The caller passes call details through setCallInfo, then showAddOtherConference
 * rebuilds the layout from them, starts a rotating image and rearms the one-shot action guard.
 * Either button sends one action to the listener, carrying the call index, plus mode, URI and peer
 * type on accept, and then fades the panel out. Hiding keeps alpha at 0 and sets the view to GONE
 * only if it was not shown again during the fade.
 */
package com.valvirex.openapi.activity.call;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.utils.ResourceUtils;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.types.CallMode;
import api.types.PeerType;
import api.types.RemoteUri;

import com.valvirex.openapi.util.CommonUtils;

import rest.data.UserDevice;
import rest.data.UserProfile;

public class AddOtherConference extends RelativeLayout {

    private boolean mVisible = false;
    
    public final static int ANIMATION_DURATION_SHOW = 150;
    public final static int ANIMATION_DURATION_HIDE = 300;

    private ImageButton mButtonAccept;
    private ImageButton mButtonReject;
    private ImageView mProfilePicture;
    private ImageView mImageTurn;
    private Animation operatingAnim;
    
    private Context mContext;
    
    private int mCallIndex;
    private CallMode mCallmode;
    private RemoteUri mUri;
    private PeerType mPeertype;
    private UserProfile mContact;
    private UserDevice mDevice;
    
    private TextView mTextViewIncomingAddress;
    private String mCallerName;
    
    private AlphaAnimation mAlphaShowAnimation = null;
    private AlphaAnimation mAlphaHideAnimation = null;
    
    private UserActionListener mUserActionListener;
    /**
     * Set by the first button tap and cleared only by showAddOtherConference, so each shown
     * invitation yields at most one action.
     */
    private volatile boolean actionSent;
    public ImageLoader imageLoader;
    public AddOtherConference(Context context) {
        super(context);
        initAnimations();
        mContext = context;
        imageLoader = ImageLoader.getInstance();
    }

    public AddOtherConference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
        mContext = context;
        imageLoader = ImageLoader.getInstance();
    }

    public void setActionListener(UserActionListener actionListener){
        mUserActionListener = actionListener;
    }
    
    /**
     * A missing call index becomes -1 and other missing values become null; the same keys are
     * reused in the bundles that the buttons send.
     */
    public void setCallInfo(Bundle args){
        mCallIndex = args.getInt("key_callIdex", -1);
        mCallmode = args.getParcelable("key_callmode");
        mUri = args.getParcelable("key_remote_uri");
        mPeertype = args.getParcelable("key_peer_type");
        mContact = (UserProfile)args.get("key_contact");
        mDevice = (UserDevice)args.get("key_device");
        mCallerName = (String)args.get("key_caller_name");
    }
    
    private void initAnimations() {
        mAlphaShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAlphaShowAnimation.setDuration(ANIMATION_DURATION_SHOW);
        mAlphaHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mAlphaHideAnimation.setDuration(ANIMATION_DURATION_HIDE);
        mAlphaHideAnimation.setFillEnabled(true);
        mAlphaHideAnimation.setFillAfter(true);

        mAlphaHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mVisible) {
                    clearAnimation();
                    setVisibility(View.GONE);
                }
            }
        });
    }

    private void initView() {
        // Inflating into this view returns this view as the root, so the lookups below search the
        // newly added layout.
        View root = inflate(getContext(), ResourceUtils.getResLayoutID("conversation_addother_conference"), this);

        mButtonAccept = (ImageButton) root.findViewById(ResourceUtils.getResIdID("conn_mt_answer_btn"));
        mButtonReject = (ImageButton) root.findViewById(ResourceUtils.getResIdID("conn_mt_endcall_btn"));
        mProfilePicture = (ImageView) root.findViewById(ResourceUtils.getResIdID("user_capture"));
        operatingAnim = AnimationUtils.loadAnimation(mContext, ResourceUtils.getResAnimID("rotate"));
        LinearInterpolator lin = new LinearInterpolator();  
        // A linear interpolator keeps the spin at a steady speed, with no easing at the start or
        // end of each turn.
        operatingAnim.setInterpolator(lin); 
        
        mImageTurn = (ImageView) root.findViewById(ResourceUtils.getResIdID("bg_turn"));
        mImageTurn.startAnimation(operatingAnim);
        mTextViewIncomingAddress = (TextView)root.findViewById(ResourceUtils.getResIdID("conn_mt_dial_from_text"));
        
        // The name comes from the contact, else the device, else the caller name, else stays
        // empty; a picture is loaded only for a contact that has one.
        String displayName = "";
        if(mContact != null){
            displayName = mContact.getDisplayName();
            if (mContact.getProfilePicture() != null) {
                imageLoader.loadImage(CommonUtils.getImageHttpUri(mContact.getProfilePicture()), mProfilePicture, 0);
            }
        }else if(mDevice != null){
            displayName = mDevice.getDisplayName();
        }else if(mCallerName != null){
            displayName = mCallerName;
        }
        mTextViewIncomingAddress.setText(displayName);
        
        mButtonAccept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accept forwards the values stored by setCallInfo, so setCallInfo must run before
                // the panel is shown.
                Bundle args = new Bundle();
                args.putInt("key_callIdex", mCallIndex);
                args.putParcelable("key_callmode", mCallmode);
                args.putParcelable("key_remote_uri", mUri);
                args.putParcelable("key_peer_type", mPeertype);
                sendAction(UserActionListener.USER_ACTION_ADD_OTHER_ACCEPT, args);
                setVisible(false);
            }
        });
        
        mButtonReject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("key_callIdex", mCallIndex);
                sendAction(UserActionListener.USER_ACTION_ADD_OTHER_REJECT, args);
                setVisible(false);
            }
        });
    }
    
    /**
     * The listener must be set before either button is clicked. synchronized keeps listener calls
     * from overlapping; only the first tap on an invitation sends its action.
     */
    private synchronized void sendAction(int event, Bundle data) {
        if (actionSent) {
            return;
        }
        // The flag is set before the listener runs, so a later tap, or a call back into this
        // method from inside the listener, returns at once.
        actionSent = true;
        mUserActionListener.onUserAction(event, data);
    }
    
    public void showAddOtherConference() {
        // Rearms the guard for a new invitation before the views are rebuilt.
        actionSent = false;
        removeAllViews();
        initView();
        invalidate();
    }

    public boolean getVisible() {
        return mVisible;
    }

    /**
     * Calls with an unchanged state do nothing; showing sets VISIBLE before the fade-in, and
     * hiding leaves the view on screen until the hide animation ends.
     */
    public void setVisible(boolean visible) {
        if (mVisible != visible) {
            mVisible = visible;

            if (mVisible) {
                setVisibility(View.VISIBLE);
            }

            startAnimation(visible ? mAlphaShowAnimation : mAlphaHideAnimation);
        }
    }

    public void destroy() {
        setVisible(false);
    }

}
