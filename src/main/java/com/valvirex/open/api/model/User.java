package com.valvirex.open.api.model;

/**
 * The host app's user. Login mode needs id (positive) and securityKey; guest mode needs only
 * displayName, so the others may be 0 or null there.
 */
public class User {
    private long id;
    private String securityKey;
    private String displayName;
    private String cellPhone;
    private String profilePicture;

    public User(long id, String securityKey, String displayName, String cellPhone, String profilePicture) {
        this.id = id;
        this.securityKey = securityKey;
        this.displayName = displayName;
        this.cellPhone = cellPhone;
        this.profilePicture = profilePicture;
    }

    public long getId() {
        return id;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getProfilePicture() {
        return profilePicture;
    }
}
