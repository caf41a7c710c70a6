/*
 * Holds one device number string, set in the constructor and never changed.
 */
package com.valvirex.open.api.model;

/**
 * A device (nemo) number.
 */
public class Nemo {
    private String number;

    public Nemo(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
