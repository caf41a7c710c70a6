/*
 * Result of starting a call. It is built through succeed() or failure(reason) and then given a
 * callIndex with the setter. It crosses a Parcel as a single Serializable object.
 */
package api.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MakeCallResult implements Serializable,Parcelable {
    public static final Creator<MakeCallResult> CREATOR = new Creator<MakeCallResult>() {
        @Override
        public MakeCallResult createFromParcel(Parcel source) {
            return (MakeCallResult) source.readSerializable();
        }

        @Override
        public MakeCallResult[] newArray(int size) {
            return new MakeCallResult[size];
        }
    };

    /**
     * Fixed so that both sides of the parcel accept the same class version.
     */
    private static final long serialVersionUID = 148212040704013796L;

    private boolean succeed;

    private int callIndex;

    private FailureType reason;

    /**
     * A nested enum that Java serializes by name, so it travels with the result. Renaming a
     * constant breaks reading it.
     */
    public static enum FailureType {
        /**
         * 未知错误
         */
        UN_KNOWN,

        /**
         * 没有网络错误
         */
        NO_NETWORK,

        /**
         * 没有呼叫配置错误
         */
        NO_CALL_CONFIG,

        /**
         * 推送模块未激活
         */
        PUSH_MODULE_NOT_ACTIVE
    }

    /**
     * Leaves reason null and callIndex 0. The caller sets the call index afterwards.
     */
    public static MakeCallResult succeed() {
        MakeCallResult mr = new MakeCallResult();
        mr.setSucceed(true);
        return mr;
    }

    /**
     * Leaves callIndex at 0, so a failed result has no call to refer to.
     */
    public static MakeCallResult failure(FailureType reason) {
        MakeCallResult mr = new MakeCallResult();
        mr.setSucceed(false);
        mr.setReason(reason);
        return mr;
    }

    public int getCallIndex() {
        return callIndex;
    }

    public void setCallIndex(int callIndex) {
        this.callIndex = callIndex;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public FailureType getReason() {
        return reason;
    }

    public void setReason(FailureType reason) {
        this.reason = reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public String toString() {
        return "MakeCallResult [succeed=" + succeed + ", callIndex=" + callIndex + ", reason=" + reason + "]";
    }
}
