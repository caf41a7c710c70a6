/*
 * Serializable description of one call: the remote party, rate, mode, state, content state and
 * disconnect reason. setAppend also parses its JSON text to fill in callerNumber, so calling
 * setAppend can change what getCallerNumber returns.
 */
package api.types;

import android.utils.BaseUtils;

import java.io.Serializable;

import fenneto.utils.JsonUtil;

public class CallInfo implements Serializable {

    /**
     * A fixed stream ID, so serialized forms stay readable across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -3102179770388270472L;

    private String remoteName;
    private String remoteURI;
    private int callRate;//bps
    private PeerType peerType;
    private CallMode callMode;
    private CallState callState;
    private ContentState contentState;
    private String disconnectReason;
    private boolean caller;
    private String append;
    /** 呼叫者号码 */
    private String callerNumber;

    private String groupvc;

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getRemoteURI() {
        return remoteURI;
    }

    public void setRemoteURI(String remoteURI) {
        this.remoteURI = remoteURI;
    }

    public int getCallRate() {
        return callRate;
    }

    public void setCallRate(int callRate) {
        this.callRate = callRate;
    }

    public PeerType getPeerType() {
        return peerType;
    }

    public void setPeerType(PeerType peerType) {
        this.peerType = peerType;
    }

    public CallMode getCallMode() {
        return callMode;
    }

    public void setCallMode(CallMode callMode) {
        this.callMode = callMode;
    }

    public CallState getCallState() {
        return callState;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public ContentState getContentState() {
        return contentState;
    }

    public void setContentState(ContentState contentState) {
        this.contentState = contentState;
    }

    public String getDisconnectReason() {
        return disconnectReason;
    }

    public void setDisconnectReason(String disconnectReason) {
        this.disconnectReason = disconnectReason;
    }

    public boolean isCaller() {
        return caller;
    }

    public void setCaller(boolean caller) {
        this.caller = caller;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public String getAppend() {
        return append;
    }

    /**
     * Returns "" instead of null, so callers can compare or concatenate the result without a null
     * check.
     */
    public String getGroupvc() {
        return groupvc == null ? "" : groupvc;
    }

    public void setGroupvc(String groupvc) {
        this.groupvc = groupvc;
    }

    /**
     * 是否为群呼（groupvc 非空）
     */
    public boolean isGroupVc() {
        // True only for a non-null, non-empty value. Both null and "" count as not a group call.
        return groupvc != null && !"".equals(groupvc);
    }

    /**
     * Parses the append text as JSON and copies its caller_number into callerNumber. An example is
     * {"caller_number":"1001"}, which gives callerNumber "1001". If append is null or empty, if
     * parsing yields null, or if the key is absent, callerNumber keeps its earlier value. The raw
     * append text is stored in every case.
     */
    public void setAppend(String append) {
        if (append != null && !append.isEmpty()) {
            CallerNumberJson cnj = JsonUtil.toObject(append, CallerNumberJson.class);
            if (cnj != null && cnj.getCaller_number() != null) {
                this.setCallerNumber(BaseUtils.toStr(cnj.getCaller_number(), ""));
            }
        }
        this.append = append;
    }


    /**
     * A target type for JsonUtil. Its field name caller_number must equal the JSON key for the
     * value to be filled. As a static nested class, it can be created without a CallInfo.
     */
    public static class CallerNumberJson {
        private String caller_number;

        public String getCaller_number() {
            return caller_number;
        }

        public void setCaller_number(String caller_number) {
            this.caller_number = caller_number;
        }
    }
}
