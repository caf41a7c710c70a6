/*
 * Carries the display state of one video layout slot: its source id, mute and speaker flags,
 * participant data, layout state and an optional mute reason. It is a plain bean with one getter
 * and one setter per field and no checks, so nulls and any int values pass through. It crosses
 * component boundaries as a Parcelable by writing itself as one Serializable blob, so every field
 * value it holds must serialize too. toString prints every field.
 */
package api.media;

import android.os.Parcel;
import android.os.Parcelable;

import api.app.DeviceType;

import java.io.Serializable;

public class SDKLayoutInfo implements Serializable, Parcelable {

	/**
	 * Fixed serial id; changing it makes data serialized before the change fail to read back with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -7637604234490950454L;

	// video state related properties
	private String dataSourceID;
	/**
	 * These four flags have package access, unlike the private fields, so classes in api.media can
	 * set them without the setters.
	 */
	boolean isAudioMute;
	boolean isVideoMute;
	boolean isActiveSpeaker;
	boolean isAudioOnly;
	private int participantId;
	private int feccOri;
	private DeviceType remoteType;
	private String remoteName;
	private String remoteID;
	private LayoutVideoState layoutVideoState;
	private String remotePicture;
	private boolean isAddOther;
	private MuteReason videoMuteReason;

	public int getParticipantId() {
		return participantId;
	}

	public void setParticipantId(int participantId) {
		this.participantId = participantId;
	}

	public int getFeccOri() {
		return feccOri;
	}

	public void setFeccOri(int feccOri) {
		this.feccOri = feccOri;
	}

	public DeviceType getRemoteType() {
		return remoteType;
	}

	public void setRemoteType(DeviceType remoteType) {
		this.remoteType = remoteType;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}

	public String getRemoteID() {
		return remoteID;
	}

	public void setRemoteID(String remoteID) {
		this.remoteID = remoteID;
	}

	public String getDataSourceID() {
		return dataSourceID;
	}

	public void setDataSourceID(String dataSourceID) {
		this.dataSourceID = dataSourceID;
	}

	public boolean isAudioMute() {
		return isAudioMute;
	}

	public void setAudioMute(boolean isAudioMute) {
		this.isAudioMute = isAudioMute;
	}

	public boolean isVideoMute() {
		return isVideoMute;
	}

	public void setVideoMute(boolean isVideoMute) {
		this.isVideoMute = isVideoMute;
	}

	public boolean isActiveSpeaker() {
		return isActiveSpeaker;
	}

	public void setActiveSpeaker(boolean isActiveSpeaker) {
		this.isActiveSpeaker = isActiveSpeaker;
	}

	public boolean isAudioOnly() {
		return isAudioOnly;
	}

	public void setAudioOnly(boolean isAudioOnly) {
		this.isAudioOnly = isAudioOnly;
	}

	public LayoutVideoState getLayoutVideoState() {
		return layoutVideoState;
	}

	public void setLayoutVideoState(LayoutVideoState layoutVideoState) {
		this.layoutVideoState = layoutVideoState;
	}

	public String getRemotePicture() {
		return remotePicture;
	}

	public void setRemotePicture(String remotePicture) {
		this.remotePicture = remotePicture;
	}

	public boolean isAddOther() {
		return isAddOther;
	}

	public void setAddOther(boolean isAddOther) {
		this.isAddOther = isAddOther;
	}

	public MuteReason getVideoMuteReason() {
		return videoMuteReason;
	}

	public void setVideoMuteReason(MuteReason videoMuteReason) {
		this.videoMuteReason = videoMuteReason;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the whole object through Java serialization rather than field by field. Adding a
		// field therefore needs no parcel code, but a non-serializable field value makes the write
		// fail.
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<SDKLayoutInfo> CREATOR = new Parcelable.Creator<SDKLayoutInfo>() {

		@Override
		public SDKLayoutInfo createFromParcel(Parcel source) {
			// The cast assumes the parcel was written by writeToParcel above. Deserializing builds
			// a new object, so changes to it do not reach the sender's instance.
			return (SDKLayoutInfo) source.readSerializable();
		}

		@Override
		public SDKLayoutInfo[] newArray(int size) {
			return new SDKLayoutInfo[size];
		}

	};

	@Override
	public String toString() {
		// String fields are wrapped in single quotes, so a null name prints as remoteName='null'.
		return "SDKLayoutInfo{" +
				"dataSourceID='" + dataSourceID + '\'' +
				", isAudioMute=" + isAudioMute +
				", isVideoMute=" + isVideoMute +
				", isActiveSpeaker=" + isActiveSpeaker +
				", isAudioOnly=" + isAudioOnly +
				", participantId=" + participantId +
				", feccOri=" + feccOri +
				", remoteType=" + remoteType +
				", remoteName='" + remoteName + '\'' +
				", remoteID='" + remoteID + '\'' +
				", layoutVideoState=" + layoutVideoState +
				", remotePicture='" + remotePicture + '\'' +
				", isAddOther=" + isAddOther +
				", videoMuteReason=" + videoMuteReason +
				'}';
	}

	/**
	 * Reasons why a video stream is muted
	 */
	public enum MuteReason {
		MuteByUser, // video mute by user manually
		MuteByBWLimit, // video mute by NEMOSDK for BW limited
		MuteByNoInput, // video mute by NEMOSDK for no incoming data
		MuteByConfMgmt, // video mute by conference management server
	}
}
