package rest.data;

/**
 * Reply of the nemo-number and bind-code lookups; admin names the nemo's administrator.
 * fromDial is not sent by the server: it tells the listener where the query came from.
 */
public class SimpleNemoInfo {
    private String admin;
    private boolean fromDial;

    public String getAdmin() {
        return admin;
    }

    public void setFromDial(boolean fromDial) {
        this.fromDial = fromDial;
    }
}
