package com.valvirex.open.api.model;

/**
 * A meeting (conference room) number and its password; the password may be null.
 */
public class Meeting {
    private String number;
    private String password;

    public Meeting(String number, String password) {
        this.number = number;
        this.password = password;
    }

    public String getNumber() {
        return number;
    }

    public String getPassword() {
        return password;
    }
}
