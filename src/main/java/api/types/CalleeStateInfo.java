package api.types;

import java.io.Serializable;

/**
 * The outcome of inviting one callee into a call, filled by Gson from the engine's
 * {"remoteURI":"id@TYPE","isSuccess":bool}.
 */
public class CalleeStateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String remoteURI;
    private boolean isSuccess;

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public String getRemoteURI() {
        return remoteURI;
    }
}
