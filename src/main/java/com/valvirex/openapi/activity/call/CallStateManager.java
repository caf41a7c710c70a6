/*
 * Switches which call-state fragment fills a container view as the call moves between incoming,
 * outgoing, ongoing and disconnecting. Each show method records its data, then setCurrentFragment
 * stores the requested type. changeFragment maps that type to a fragment and commits a replace.
 * While paused, only the type is recorded, and onResume replays it. The host must forward its
 * onPause and onResume calls and call destroy when done.
 */
package com.valvirex.openapi.activity.call;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Manage the call state and the fragment Shows the appropriate fragment
 * according to the call state
 * 
 *
 */
public class CallStateManager {
    /**
     * Incoming, outgoing and disconnecting each map to a fragment. Ongoing removes the current
     * fragment, and OUTGOINGTOWATCH has no case, so it only makes the container visible.
     */
    public static final int FRAGMENT_TYPE_CALL_INCOMING = 0;
    public static final int FRAGMENT_TYPE_CALL_OUTGOING = 1;
    public static final int FRAGMENT_TYPE_CALL_OUTGOINGTOWATCH = 2;
    public static final int FRAGMENT_TYPE_CALL_ONGOING = 3;
    public static final int FRAGMENT_TYPE_CALL_DISCONNECTING = 4;
    public static final int FRAGMENT_TYPE_INVALID = -1;

    private boolean paused;
    /**
     * Holds the pending type and is reset to INVALID once a fragment is committed. For example,
     * showIncomingView sets it to 0, the commit resets it to -1, and a repeat call is rebuilt
     * because 0 != -1. Two showCallOngoing calls in a row act only once, because 3 stays stored.
     */
    private int mCurrentFragmentType = FRAGMENT_TYPE_INVALID;

    private ViewGroup mFragmentContainerView;
    private FragmentManager fragmentManager;
    private Fragment mCurrentFragment;
    private Bundle callInfo;
    private String disConnMsg;
    public static final String KEY_CALLINFO="";

    /**
     * 
     * @param fragmentContainerView
     *            is a container view for a new fragment to be inserted
     *            container
     * @param fragmentManager
     */
    public CallStateManager(ViewGroup fragmentContainerView, FragmentManager fragmentManager) {
        this.mFragmentContainerView = fragmentContainerView;
        this.fragmentManager = fragmentManager;
    }

    /**
     * While paused, no transaction runs; only the type is recorded for onResume.
     */
    private void setCurrentFragment(int type) {
        if (paused) {
            mCurrentFragmentType = type;
        } else if (mCurrentFragmentType != type) {
            mCurrentFragmentType = type;
            changeFragment();
        }
    }

    private void changeFragment() {
        // The container is shown before the switch, even for ONGOING, which then hides it again.
        setVisible(true);

        Fragment fragment = null;
        switch (mCurrentFragmentType) {
        case FRAGMENT_TYPE_CALL_INCOMING:
            fragment = new CallIncomingFragment();
            // callInfo must be non-null, because both call fragments read keys from it in
            // setArguments.
            fragment.setArguments(callInfo);
            break;
        case FRAGMENT_TYPE_CALL_OUTGOING:
            fragment = new CallOutgoingFragment();
            fragment.setArguments(callInfo);
            break;
        case FRAGMENT_TYPE_CALL_ONGOING:
            clearCallStateFragments();
            break;
        case FRAGMENT_TYPE_CALL_DISCONNECTING:
            fragment = new DisconnectingFragment();
            // A null message is allowed; DisconnectingFragment then keeps its layout text.
            Bundle data = new Bundle();
            data.putString(DisconnectingFragment.TOAST_MSG, disConnMsg);
            fragment.setArguments(data);
            break;
        default:
            break;
        }

        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // The container must have an id and sit in the hierarchy this FragmentManager serves.
            transaction.replace(mFragmentContainerView.getId(), fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Allowing state loss avoids an exception if the activity state has already been
            // saved.
            transaction.commitAllowingStateLoss();

            mCurrentFragment = fragment;

            mCurrentFragmentType = FRAGMENT_TYPE_INVALID;
        }
    }

    protected void showIncomingView(Bundle data) {
        setCallInfo(data);
        setCurrentFragment(FRAGMENT_TYPE_CALL_INCOMING);
    }

    protected void showOutGoingView(Bundle data) {
        setCallInfo(data);
        setCurrentFragment(FRAGMENT_TYPE_CALL_OUTGOING);
    }

    protected void showCallOngoing() {
        setCurrentFragment(FRAGMENT_TYPE_CALL_ONGOING);
    }

    protected void showCallOngoingToWatch() {
        setCurrentFragment(FRAGMENT_TYPE_CALL_OUTGOINGTOWATCH);
    }

    protected void showDisconnectingView(String disConnMsg) {
        this.disConnMsg = disConnMsg;
        setCurrentFragment(FRAGMENT_TYPE_CALL_DISCONNECTING);
    }

    /**
     * Removes only the tracked fragment, then hides the container with INVISIBLE, so its layout
     * space is kept.
     */
    private void clearCallStateFragments() {
        if (mCurrentFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(mCurrentFragment);
            transaction.commitAllowingStateLoss();
            mCurrentFragment = null;
        }
        setVisible(false);
    }

    protected void destroy() {
        clearCallStateFragments();
    }

    private void setVisible(boolean visible) {
        mFragmentContainerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    // Pause all updates of the manager to prevent transaction after onSaveInstanceState
    protected void onResume() {
        // Replays whatever type was stored while paused. With INVALID, nothing is committed, but
        // the container is still made visible.
        paused = false;
        changeFragment();
    }

    protected void onPause() {
        paused = true;

    }

    /**
     * Read at the next changeFragment. Replacing it does not touch a fragment that is already
     * shown.
     */
    public void setCallInfo(Bundle callInfo) {
        this.callInfo = callInfo;
    }
    
    public int getCurrentFragmentType(){
    	return mCurrentFragmentType;
    }

}
