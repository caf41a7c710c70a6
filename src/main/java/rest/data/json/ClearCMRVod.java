/*
 * Plain data holder pairing a long user profile id with a string meeting room id, each read and
 * written through a getter and setter.
 */
package rest.data.json;

public class ClearCMRVod {
	private long userProfileId;
	private String meetingRoomid;

	public long getUserProfileId() {
		return userProfileId;
	}

	public void setUserProfileId(long userProfileId) {
		this.userProfileId = userProfileId;
	}

	public String getMeetingRoomid() {
		return meetingRoomid;
	}

	public void setMeetingRoomid(String meetingRoomid) {
		this.meetingRoomid = meetingRoomid;
	}
}
