package api.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks the engine for one far-end video stream. A list of these is sent as the engine's
 * {"videoStreamRequests":[{"participantId":n,"sourceId":"...","width":w,"height":h,"framerate":f}]}
 * (Gson, field names as written): the participant whose video is wanted, the data source that
 * will render it, and the size and frame rate wanted for the cell showing it.
 */
public class VideoStreamRequest implements Parcelable {
    private int participantId;
    private String sourceId;
    private int width;
    private int height;
    private float framerate;

    public VideoStreamRequest(int participantId, String sourceId, int width, int height, float framerate) {
        this.participantId = participantId;
        this.sourceId = sourceId;
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    /** Reads in the order writeToParcel writes. */
    protected VideoStreamRequest(Parcel in) {
        this(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readFloat());
    }

    public static final Creator<VideoStreamRequest> CREATOR = new Creator<VideoStreamRequest>() {
        @Override
        public VideoStreamRequest createFromParcel(Parcel in) {
            return new VideoStreamRequest(in);
        }

        @Override
        public VideoStreamRequest[] newArray(int size) {
            return new VideoStreamRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(participantId);
        dest.writeString(sourceId);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(framerate);
    }

    @Override
    public String toString() {
        return "VideoStreamRequest [participantId=" + participantId + ", sourceId=" + sourceId
                + ", width=" + width + ", height=" + height + ", framerate=" + framerate + "]";
    }
}
