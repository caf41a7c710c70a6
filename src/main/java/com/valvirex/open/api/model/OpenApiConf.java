package com.valvirex.open.api.model;

/**
 * The server's answer to a create-meeting request, filled by Gson from
 * {"meetingNumber":"...","password":"..."}.
 */
public class OpenApiConf {
    private String meetingNumber;
    private String password;

    public String getMeetingNumber() {
        return meetingNumber;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "OpenApiConf [meetingNumber=" + meetingNumber + ", password=" + password + "]";
    }
}
