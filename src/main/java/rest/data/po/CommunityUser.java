package rest.data.po;

import rest.data.UserProfile;

/**
 * A user member of a nemo circle with its rules; the same shape as CommunityNemo, whose rules it
 * shares, with the member being a user.
 */
public class CommunityUser extends CommunityNemo {
    private UserProfile user;

    public UserProfile getUser() {
        return user;
    }
}
