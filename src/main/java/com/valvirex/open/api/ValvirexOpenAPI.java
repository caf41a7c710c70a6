package com.valvirex.open.api;

import android.content.Context;

import com.valvirex.open.api.model.CreateMeetingParam;
import com.valvirex.open.api.model.Meeting;
import com.valvirex.open.api.model.Nemo;
import com.valvirex.open.api.model.Settings;
import com.valvirex.open.api.model.User;

/**
 * The SDK entry points a host app calls. Results come back asynchronously through the
 * ValvirexListener given to init.
 */
public interface ValvirexOpenAPI {

    /** Starts and binds the SDK service; call once before any other method. */
    void init(Context context, ValvirexListener listener, Settings settings);

    /** Joins the meeting with the given number (and password, if it has one) as the given user. */
    void makeCallMeeting(Meeting meeting, User user);

    /** Calls the device with the given nemo number as the given user. */
    void makeCallNemo(Nemo nemo, User user);

    /** Ends the current call. */
    void hangup();

    /** Creates a meeting; the outcome reaches ValvirexListener.onCreateMeetingResult. */
    void createMeeting(CreateMeetingParam param);

    /** Sets the callback run when the call screen is minimised. */
    void setStartExtActivity(ValvirexStartExtActivity startExtActivity);
}
