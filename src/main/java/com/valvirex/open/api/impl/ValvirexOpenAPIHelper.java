/*
 * Static helpers that turn account and media-SDK data into the REST and model objects the API
 * hands back: a user becomes a LoginResponse carrying a profile and a device, and SDK layout
 * entries become Participant lists. No state is kept between calls.
 */
package com.valvirex.open.api.impl;

import api.media.SDKLayoutInfo;

import com.valvirex.open.api.model.Participant;
import com.valvirex.open.api.model.User;
import com.valvirex.openapi.types.Uris;

import java.util.ArrayList;
import java.util.List;

import rest.data.LoginResponse;
import rest.data.UserDevice;
import rest.data.UserProfile;

public class ValvirexOpenAPIHelper {

  /**
   * Gives the development host when the flag is true and the production host otherwise, with no
   * scheme or port added.
   */
  public static String getServerUrl(boolean isDevServer) {
    return isDevServer ? "dev.videoconf.example" : "www.videoconf.example";
  }

  public static LoginResponse generateLoginResponse(User user, boolean isDevServer) {
    LoginResponse loginResponse = new LoginResponse();

    loginResponse.setId(user.getId());
    // The server init chose, so a private cloud address is kept for every later request.
    loginResponse.setServerUrl(Uris.getServerAddress());
    loginResponse.setSecurityKey(user.getSecurityKey());
    UserProfile profile = new UserProfile();
    profile.setId(user.getId());
    profile.setCellPhone(user.getCellPhone());
    profile.setDisplayName(user.getDisplayName());
    profile.setProfilePicture(user.getProfilePicture());
    UserDevice device = new UserDevice();
    // The same security key as on the response is copied here, so both places hold one key.
    device.setSecurityKey(user.getSecurityKey());
    loginResponse.setUserProfile(profile);
    loginResponse.setUserDevice(device);

    return loginResponse;
  }

  public static Participant convertSDKLayoutInfo2MeetingMember(
      SDKLayoutInfo sdkLayoutInfo) {
    // Maps participant id, remote name and remote ID, in that order, onto the Participant
    // constructor.
    return new Participant(sdkLayoutInfo.getParticipantId(),
        sdkLayoutInfo.getRemoteName(), sdkLayoutInfo.getRemoteID());
  }

  public static ArrayList<Participant> convertSDKLayoutInfos2MeetingMembers(
      List<SDKLayoutInfo> sdkLayoutInfos) {
    // Keeps input order with one Participant per entry; an empty list gives an empty list, and a
    // null list throws NullPointerException at the loop.
    ArrayList<Participant> meetingMembers = new ArrayList<>();
    for (SDKLayoutInfo sdkLayoutInfo : sdkLayoutInfos) {
      Participant meetingMember = convertSDKLayoutInfo2MeetingMember(
          sdkLayoutInfo);
      meetingMembers.add(meetingMember);
    }
    return meetingMembers;
  }

}
