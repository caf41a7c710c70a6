package com.valvirex.openapi.activity.call;

import android.os.Bundle;

/**
 * Define all the call state and ui contol actions.
 *
 */
public interface UserActionListener {

    /**
     * Codes are dispatched as plain ints through onUserAction, so every value must stay unique.
     */
    int USER_ACTION_REJECT = 0; // hangup incoming call after local reject
    int USER_ACTION_ACCEPT = 1; // accept incoming call
    int USER_ACTION_CANCEL = 2; // hang up outgoing call before remote accept
    int USER_ACTION_HANGUP = 3; // hangup call after accepting
    int USER_ACTION_START_RECORDING = 4;
    int USER_ACTION_STOP_RECORDING = 5;

    int USER_ACTION_MUTE = 6;
    int USER_ACTION_CAPTURE = 7; // take a screenshot
    /**
     * Switch mute camera state
     */
    int USER_ACTION_MUTE_VIDEO = 9;
    
    /**
     * Switch display vertical / horizontal
     */
    int USER_ACTION_SWITCH_VERTICAL = 10;
    int USER_ACTION_SWITCH_TALK = 11;

    int USER_ACTION_FECC_LEFT = 12;
    int USER_ACTION_FECC_RIGHT = 13;
    int USER_ACTION_FECC_STOP = 14;
    int USER_ACTION_FECC_STEP_LEFT = 15;
    int USER_ACTION_FECC_STEP_RIGHT = 16;
    /**
     * Step up and down use 22 and 23, apart from the step left and right codes 15 and 16.
     */
    int USER_ACTION_FECC_STEP_UP=22;
    int USER_ACTION_FECC_STEP_DOWN=23;

    int USER_ACTION_CLICK_BUZZER = 17;

    int USER_ACTION_CLICK_ENABLE_VOICE = 18;

    int USER_ACTION_CLICK_ADD_OTHER = 19;

    int USER_ACTION_FECC_UP = 20;
    int USER_ACTION_FECC_DOWN = 21;

    int USER_ACTION_FECC_UP_DOWN_STOP= 24;
    
    int USER_ACTION_AUDIO_ONLY = 25; 
    int USER_ACTION_SPEAKER_MODE = 26;
    int USER_ACTION_CLICK_MINIMIZE = 27;
    
    /**
     * 8 is declared out of order; 0 to 27 are all taken.
     */
    int USER_ACTION_SWITCH_CAMERA=8;

    /**
     * The 200 range is for adding another party; 101 to 105 are debug commands.
     */
    int USER_ACTION_ADD_OTHER = 200;
    int USER_ACTION_ADD_OTHER_REJECT = 201;
    int USER_ACTION_ADD_OTHER_ACCEPT = 202;
    int USER_ACTION_CANCEL_ADDOTHER = 203;

    int DEBUG_STATISTICS_SHOW = 101;
    int DEBUG_STATISTICS_HIDE = 102;
    int DEBUG_ROSTER_SHOW = 103;
    int DEBUG_ROSTER_HIDE = 104;
    int DEBUG_SAVE_DUMP = 105;

	/**
	 * param may be null; the call fragments always pass null.
	 */
	void onUserAction(int action, Bundle param);

}
