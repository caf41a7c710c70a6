/*
 * Five plain string fields with getters and setters and no checks. Gson fills them by field name,
 * so renaming a field loses its value.
 */
package api.types;

import java.io.Serializable;

/**
 * The body of a ReportEvent, filled by Gson from the engine's CDR report.
 */
public class ReportContent implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String module;
    private String content;
    private String details;
    /**
     * Kept as the text it arrives as. Nothing here parses it.
     */
    private String time;
    private String device;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
