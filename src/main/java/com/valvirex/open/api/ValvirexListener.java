package com.valvirex.open.api;

import api.types.CallState;

import com.valvirex.open.api.model.Meeting;
import com.valvirex.open.api.model.Nemo;
import com.valvirex.open.api.model.Result;

/**
 * Receives the SDK's asynchronous results and call events.
 */
public interface ValvirexListener {

    void onMakeCallMeetingResult(Meeting meeting, Result result);

    void onMakeCallNemoResult(Nemo nemo, Result result);

    /** meeting is null when the creation failed. */
    void onCreateMeetingResult(Meeting meeting, Result result);

    void onParticipantChange(int participantsCount);

    void onCallStateChange(CallState state);
}
