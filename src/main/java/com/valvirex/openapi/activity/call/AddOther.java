/*
 * A panel view that lets the user pick people and devices from their circles and ask to add them
 * to the current call. loadAddOthers inflates the layout and builds the list adapter from the
 * circles given earlier to setNemoCircles, so that call must come first; setLayoutInfos and
 * setMyUserId are dropped until the adapter exists. Each item tap goes through onItemClick, which
 * checks the item against the circles and updates the selection in mAddModels; the add button is
 * enabled only while that selection is non-empty. Clicking it turns the selection into URI
 * strings, hands them to the action listener and fades the panel out.
 */
package com.valvirex.openapi.activity.call;

import android.content.Context;
import android.log.LogWriter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.utils.ResourceUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import api.app.DeviceType;
import api.media.SDKLayoutInfo;
import api.types.RemoteUri;

import com.valvirex.openapi.activity.call.view.AddOtherListViewAdapter;
import com.valvirex.openapi.activity.call.view.AddOtherMemberAdapter;

import java.util.ArrayList;
import java.util.List;

import rest.data.DeviceNemoCircle;
import rest.data.NemoCircle;
import rest.data.UserNemoCircle;
import rest.data.UserProfile;
import rest.model.NemoCircleCollModel;

public class AddOther extends RelativeLayout implements AddOtherListViewAdapter.ActionClickListener {

    /**
     * The logical state; on hiding, the view stays on screen until the hide animation ends.
     */
    private boolean mVisible = false;
    /**
     * Recreated on each loadAddOthers, so a reload starts with an empty selection.
     */
    private List<NemoCircleCollModel> mAddModels = null;

    public final static int ANIMATION_DURATION_SHOW = 150;
    public final static int ANIMATION_DURATION_HIDE = 300;

    private ListView mNemoCircleListView;
    private AddOtherListViewAdapter mListViewAdapter;
    private List<NemoCircle> mNemoCircleList;
    private Button mAddOtherButton;

    private Context mContext;

    private AlphaAnimation mAlphaShowAnimation = null;
    private AlphaAnimation mAlphaHideAnimation = null;

    private UserActionListener actionListener;

    public AddOther(Context context) {
        super(context);
        initAnimations();
        mContext = context;
    }

    public AddOther(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
        mContext = context;
    }

    /**
     * Forwarded only once loadAddOthers has created the adapter; earlier calls are not kept.
     */
    public void setLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
        if (null != mListViewAdapter) {
            mListViewAdapter.updateLayoutInfos(layoutInfos);
        }
    }

    /**
     * Only the reference is stored; the adapter reads it at the next loadAddOthers, while
     * onItemClick and checkInDeviceCircle read it on every call.
     */
    public void setNemoCircles(List<NemoCircle> nemoCircles) {
        mNemoCircleList = nemoCircles;
    }

    public void setActionListener(UserActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setMyUserId(long userId) {
        if (null != mListViewAdapter) {
            mListViewAdapter.setMyUserId(userId);
        }
    }

    /**
     * Fill-after keeps alpha at 0 when the fade-out ends, so the view does not flash back at full
     * alpha before it is set to GONE.
     */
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
                // A setVisible(true) during the fade-out flips mVisible back, and then the view
                // must stay shown.
                if (!mVisible) {
                    clearAnimation();
                    setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * True when the id matches the main device of any circle in mNemoCircleList; false when the
     * list is null or has no match.
     */
    private boolean checkInDeviceCircle(Long nemoDeviceId) {
        if (null != mNemoCircleList) {
            for (NemoCircle nemoCircle : mNemoCircleList) {
                if (nemoCircle.getNemo().getId() == nemoDeviceId) {
                    return true;
                }
            }
        }

        return false;
    }

    private void initViewList() {
        mAddModels = new ArrayList<NemoCircleCollModel>();

        mListViewAdapter = new AddOtherListViewAdapter(mContext, mNemoCircleList);
        mListViewAdapter.setActionClickListener(this);
        mNemoCircleListView = (ListView) findViewById(ResourceUtils.getResIdID("nemo_circle"));
        mNemoCircleListView.setAdapter(mListViewAdapter);

        mAddOtherButton = (Button) findViewById(ResourceUtils.getResIdID("add_other"));
        // An alpha of 100 out of 255 marks the disabled look; onItemClick switches between 100 and
        // 250 as the selection empties or fills.
        mAddOtherButton.getBackground().setAlpha(100);
        mAddOtherButton.setEnabled(false);
        mAddOtherButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Bundle data = new Bundle();
                ArrayList<String> urilist = new ArrayList<String>();
                if (null != mAddModels) {
                    for (NemoCircleCollModel model : mAddModels) {
                        RemoteUri remoteUri = null;
                        // A device that is the main device of one of the circles becomes HARD, any
                        // other device NEMONO, and a user SOFT; each id is sent as its decimal
                        // string.
                        if (model.getType() == NemoCircleCollModel.Type.NEMO) {
                            if (! checkInDeviceCircle(model.getUserDevice().getId())) {
                                remoteUri = new RemoteUri(String.valueOf(model.getUserDevice().getId()), DeviceType.NEMONO);
                            } else {
                                remoteUri = new RemoteUri(String.valueOf(model.getUserDevice().getId()), DeviceType.HARD);
                            }
                        } else {
                            remoteUri = new RemoteUri(String.valueOf(model.getUserProfile().getId()), DeviceType.SOFT);
                        }

                        urilist.add(remoteUri.getUri());
                    }
                }

                data.putStringArrayList("CALL_EVENT_ADDOTHER", urilist);
                // The listener is called without a null check, so setActionListener must run
                // before the button can be clicked.
                actionListener.onUserAction(UserActionListener.USER_ACTION_ADD_OTHER, data);

                setVisible(false);
                // The button stays disabled until a later item tap leaves the selection non-empty.
                mAddOtherButton.setEnabled(false);
            }
        });
    }

    public void loadAddOthers() {
        // Clearing first keeps repeated loads from stacking one inflated layout on another.
        removeAllViews();

        inflate(getContext(), ResourceUtils.getResLayoutID("conversation_add_other"), this);

        initViewList();
        invalidate();
    }

    public boolean getVisible() {
        return mVisible;
    }
    
    /**
     * Calls with an unchanged state do nothing, so an animation is not restarted. Showing sets
     * VISIBLE before the fade-in; hiding leaves the view visible until the hide listener sets it
     * to GONE.
     */
    public void setVisible(boolean visible){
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

    /**
     * Matches entries by type and id, using the device id for NEMO and the user id for USER. In
     * add mode a match only gets its flag copied and a miss is appended; otherwise a match is
     * removed. For example, tapping user 42 on adds one entry, and tapping it off removes the
     * entry with user id 42. Each removal inside the for-each loop is followed at once by break,
     * which avoids a ConcurrentModificationException.
     */
    private void updateAddModels(NemoCircleCollModel item) {
        boolean find = false;
        if (item.isActionAddOtherMode()) {
            for (NemoCircleCollModel model : mAddModels) {
                if (null == model) {
                    continue;
                }

                if (item.getType() == NemoCircleCollModel.Type.NEMO) {
                    if (model.getType() == NemoCircleCollModel.Type.NEMO) {
                        if (model.getUserDevice().getId() == item.getUserDevice().getId()) {
                            model.setActionAddOtherMode(item.isActionAddOtherMode());
                            find = true;
                            break;
                        }
                    }
                } else if (item.getType() == NemoCircleCollModel.Type.USER) {
                    if (model.getType() == NemoCircleCollModel.Type.USER) {
                        if (model.getUserProfile().getId() == item.getUserProfile().getId()) {
                            model.setActionAddOtherMode(item.isActionAddOtherMode());
                            find = true;
                            break;
                        }
                    }
                }
            }
            //if not found, just add to the list
            if (! find) {
                mAddModels.add(item);
            }
        } else {
            for (NemoCircleCollModel model : mAddModels) {
                if (null == model) {
                    continue;
                }

                //found, then remove it out
                if (item.getType() == NemoCircleCollModel.Type.NEMO) {
                    if (model.getType() == NemoCircleCollModel.Type.NEMO) {
                        if (model.getUserDevice().getId() == item.getUserDevice().getId()) {
                            model.setActionAddOtherMode(item.isActionAddOtherMode());
                            find = true;
                            mAddModels.remove(model);
                            break;
                        }
                    }
                } else if (item.getType() == NemoCircleCollModel.Type.USER) {
                    if (model.getType() == NemoCircleCollModel.Type.USER) {
                        if (model.getUserProfile().getId() == item.getUserProfile().getId()) {
                            model.setActionAddOtherMode(item.isActionAddOtherMode());
                            find = true;
                            mAddModels.remove(model);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * An item counts only if it is in a circle: for a device, as the circle's main device or one
     * of its listed devices; for a user, as the circle's manager or one of its users. Except for a
     * main-device match, which leaves the outer loop, the loop goes on to later circles, so
     * updateAddModels may run more than once. Repeats change nothing, because a second add finds
     * the existing entry and a second remove finds nothing.
     */
    @Override
    public void onItemClick(NemoCircleCollModel item) {
        if (null != mNemoCircleList) {
            for (NemoCircle nemoCircle : mNemoCircleList) {
                if (item.getType() == NemoCircleCollModel.Type.NEMO) {
                    if (nemoCircle.getNemo().getId() == item.getUserDevice().getId()) {
                        updateAddModels(item);
                        break;
                    }

                    //check all the devices in this circle
                    for (DeviceNemoCircle dp : nemoCircle.getNemos()) {
                        if (dp.getDevice() == null) {
                            LogWriter.error("dp is null !, dp:" + dp.toString());
                            continue;
                        }
                        if (dp.getDevice().getId() == item.getUserDevice().getId()) {
                            updateAddModels(item);
                            break;
                        }
                    }
                } else if (item.getType() == NemoCircleCollModel.Type.USER) {
                    //check manager
                    UserProfile managerProfile = nemoCircle.getManager();
                    if (managerProfile.getId() == item.getUserProfile().getId()) {
                        updateAddModels(item);
                        continue;
                    }

                    //check all the users in this circle
                    for (UserNemoCircle up : nemoCircle.getUsers()) {
                        if (up.getUser() == null) {
                            LogWriter.error("up.getUser() is null !, up:" + up);
                            continue;
                        }
                        if (up.getUser().getId() == item.getUserProfile().getId()) {
                            updateAddModels(item);
                            break;
                        }
                    }
                }
            }

            // The adapter gets the same list reference on each tap, so it sees the current
            // selection.
            mListViewAdapter.setAddModels(mAddModels);

            // The button state is refreshed after every tap, even when the tapped item matched no
            // circle.
            if (mAddModels.size() > 0) {
                mAddOtherButton.getBackground().setAlpha(250);
                mAddOtherButton.setEnabled(true);
            } else {
                mAddOtherButton.getBackground().setAlpha(100);
                mAddOtherButton.setEnabled(false);
            }
        }
    }
}
