package com.valvirex.open.api.model;

/**
 * The server's answer to a create-temporary-user request, filled by Gson from
 * {"userName":"...","password":"..."}; these are the credentials the SDK then logs in with.
 */
public class OpenApiUser {
    private String userName;
    private String password;

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
