/*
 * Item model for a collection in which each entry is a user, a device or an action tile, chosen by
 * Type. The constructors fix the kind: device or profile entries take a privacy flag, profile
 * entries may also mark a manager, and action entries take an ActionType for add or delete.
 * getDataId reads the id from whichever of device or profile is set, while boolean flags record
 * remove mode, add-other mode and an in-call state. The object parcels itself by writing itself as
 * one Serializable.
 */
package rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

import rest.data.UserDevice;
import rest.data.UserProfile;

public class NemoCircleCollModel implements
        Serializable, Parcelable {

    private static final long serialVersionUID = 8439938177052776177L;


    public static final Parcelable.Creator<NemoCircleCollModel> CREATOR = new Parcelable.Creator<NemoCircleCollModel>() {
        @Override
        public NemoCircleCollModel createFromParcel(Parcel source) {
            return (NemoCircleCollModel) source.readSerializable();
        }

        @Override
        public NemoCircleCollModel[] newArray(int size) {
            return new NemoCircleCollModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as one Serializable, so the UserProfile and UserDevice it holds
        // must be serializable too or the write fails at runtime.
        dest.writeSerializable(this);
    }

    public enum Type {
        USER, NEMO, ACTION
    }
    public enum ActionType {
        ADD, DELETE
    }
    private Type type;
    /**
     * userProfile可以增加值，
     * userDevice也可以增加值，
     * 但是不同时装入。
     */
    private UserProfile userProfile;
    private UserDevice userDevice;
    private boolean manager;
    private boolean actionRemoveMode;
    private boolean actionPrivacyMode;
    private ActionType actionType;
    /**
     * Starts false, and only setIncalling changes it, since no constructor sets it.
     */
    private boolean incalling = false;
    private boolean actionAddOtherMode = false;

    public NemoCircleCollModel(Type type, UserDevice userDevice,
                               boolean privacyMode) {
        this.type = type;
        this.userDevice = userDevice;
        this.actionPrivacyMode = privacyMode;
    }

    public NemoCircleCollModel(Type type, UserProfile userProfile,
                               boolean privacyMode) {
        this.type = type;
        this.userProfile = userProfile;
        this.actionPrivacyMode = privacyMode;
    }

    public NemoCircleCollModel(Type type, UserProfile userProfile,
                               boolean manager, boolean privacyMode) {
        this.type = type;
        this.userProfile = userProfile;
        this.manager = manager;
        this.actionPrivacyMode = privacyMode;
    }

    /**
     * Action entries hold neither a profile nor a device, so getDataId returns 0 for them and the
     * privacy flag stays false.
     */
    public NemoCircleCollModel(Type type, ActionType actionType) {
        this.type = type;
        this.actionType = actionType;
    }

    /**
     * Prefers the device id when a device is set, else the profile id, else 0; for example an
     * entry built with a device whose id is 42 returns 42 even if a profile is added later with
     * setUserProfile.
     */
    public long getDataId() {

        return userDevice != null ? userDevice.getId() : userProfile != null ? userProfile
                .getId() : 0;
    }
    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public UserDevice getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(UserDevice userDevice) {
        this.userDevice = userDevice;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public boolean isActionRemoveMode() {
        return actionRemoveMode;
    }

    public void setActionRemoveMode(boolean removeMode) {
        this.actionRemoveMode = removeMode;
    }

    public boolean isActionPrivacyMode() {
        return actionPrivacyMode;
    }

    public void setActionPrivacyMode(boolean privacyMode) {
        this.actionPrivacyMode = privacyMode;
    }

    /**
     * Lower-cases the enum name with a fixed locale, so NEMO becomes nemo whatever the device
     * language; throws NullPointerException when type is null.
     */
    public String getTypeString() {
        return getType().toString().toLowerCase(Locale.US);
    }

    public boolean isIncalling() {
        return incalling;
    }

    public void setIncalling(boolean incalling) {
        this.incalling = incalling;
    }

    public boolean isActionAddOtherMode() {
        return actionAddOtherMode;
    }

    public void setActionAddOtherMode(boolean actionAddOtherMode) {
        this.actionAddOtherMode = actionAddOtherMode;
    }
}
