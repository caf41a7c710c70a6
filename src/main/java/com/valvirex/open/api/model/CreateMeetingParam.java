/*
 * Carries the settings for creating a meeting, such as start time, duration, name, participant
 * limit and password flag, and passes them between Android components as a Parcelable.
 * writeToParcel writes the five values in a fixed order, and the Parcel constructor reads them
 * back in that same order through the five-argument constructor, so the two lists must change
 * together. Setters let a caller change any value after construction.
 */
package com.valvirex.open.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 创建会议的参数
 */

public class CreateMeetingParam implements Parcelable {


  private long duration;
  private int maxParticipantCount;
  private String meetingName;
  private boolean requirePassword;
  private long startTime;


  public CreateMeetingParam(long startTime, long duration, String meetingName,
      int maxParticipantCount, boolean requirePassword) {
    this.startTime = startTime;
    this.duration = duration;
    this.meetingName = meetingName;
    this.maxParticipantCount = maxParticipantCount;
    this.requirePassword = requirePassword;
  }

  public CreateMeetingParam(Parcel in) {
    // Java evaluates arguments left to right, so the reads follow the write order: start time,
    // duration, name, count, then the flag byte, where any nonzero byte becomes true.
    this(in.readLong(), in.readLong(), in.readString(), in.readInt(), in.readByte() != 0);
  }

  public static final Creator<CreateMeetingParam> CREATOR = new Creator<CreateMeetingParam>() {
    @Override
    public CreateMeetingParam createFromParcel(Parcel in) {
      return new CreateMeetingParam(in);
    }

    @Override
    public CreateMeetingParam[] newArray(int size) {
      return new CreateMeetingParam[size];
    }
  };

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    dest.writeLong(startTime);
    dest.writeLong(duration);
    dest.writeString(meetingName);
    dest.writeInt(maxParticipantCount);
    // The flag goes out as one byte, 1 or 0, which the Parcel constructor turns back into a
    // boolean.
    dest.writeByte((byte) (requirePassword ? 1 : 0));
  }

  /**
   * 获取时长
   */
  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  /**
   *获取会议的最大与会人数
   */
  public int getMaxParticipantCount() {
    return maxParticipantCount;
  }

  public void setMaxParticipantCount(int maxParticipantCount) {
    this.maxParticipantCount = maxParticipantCount;
  }

  /**
   * 获取会议的名称
   */
  public String getMeetingName() {
    return meetingName;
  }

  public void setMeetingName(String meetingName) {
    this.meetingName = meetingName;
  }

  /**
   * 获取是否需要密码
   */
  public boolean isRequirePassword() {
    return requirePassword;
  }

  public void setRequirePassword(boolean requirePassword) {
    this.requirePassword = requirePassword;
  }

  /**
   * 获取开始时间
   */
  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  @Override
  public String toString() {
    return "CreateMeetingParam{" +
        "duration=" + duration +
        ", startTime=" + startTime +
        ", meetingName='" + meetingName + '\'' +
        ", maxParticipantCount=" + maxParticipantCount +
        ", requirePassword=" + requirePassword +
        '}';
  }
}
