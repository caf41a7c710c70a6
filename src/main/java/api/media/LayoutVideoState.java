package api.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * enum of all the video status
 */
public enum LayoutVideoState implements Parcelable {

	// idle
	kLayoutStateIdle,
	// observing
	kLayoutStateObserving,
	// mute
	kLayoutStateMute,
	// start up is requesting peer to send stream
	kLayoutStateRequesting,
	// from requesting to this state need set videosize to 0 kbps
	kLayoutStateNoBandwidth,
	// no decoder for this stream
	kLayoutStateNoDecoder,
	// stream received
	kLayoutStateReceived,
	// telephone state, don't mute audio when peer has video
	kLayoutStateTelephone,
	// stream received while video size is 0,just playing audio
	kLayoutStateReceivedAudioOnly,
	// audio only stream
	kLayoutStateAudioOnly,
	// Add Other Team Member
	kLayoutStateAddother,
	kLayoutStateAddotherFailed;

	/**
	 * Parcelled through Java serialization, which carries an enum by constant name. Renaming a
	 * constant breaks reading parcels that hold the old name; reordering does not.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	/**
	 * Deserialization returns the existing enum constant, so == comparison still works after a
	 * round trip.
	 */
	public static final Parcelable.Creator<LayoutVideoState> CREATOR = new Parcelable.Creator<LayoutVideoState>() {

		@Override
		public LayoutVideoState createFromParcel(Parcel source) {
			return (LayoutVideoState) source.readSerializable();
		}

		@Override
		public LayoutVideoState[] newArray(int size) {
			return new LayoutVideoState[size];
		}

	};
}
