/*
 * Mutable holder for one circle: its id, a UserDevice, a managing UserProfile, and lists of
 * CommunityUser and CommunityNemo members, where each CommunityNemo carries its own rules.
 */
package rest.data.po;

import java.util.List;

import rest.data.UserDevice;
import rest.data.UserProfile;

public class NemoCircleRestData {
    private long id;
    private UserDevice nemo;
    private UserProfile manager;
    /**
     * Both lists hold the references passed to their setters and stay null until set.
     */
    private List<CommunityUser> users;
    private List<CommunityNemo> nemos;
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public UserDevice getNemo() {
        return nemo;
    }
    public void setNemo(UserDevice nemo) {
        this.nemo = nemo;
    }
    public UserProfile getManager() {
        return manager;
    }
    public void setManager(UserProfile manager) {
        this.manager = manager;
    }

    public List<CommunityUser> getUsers() {
        return users;
    }
    public void setUsers(List<CommunityUser> users) {
        this.users = users;
    }

    public void setNemos(List<CommunityNemo> nemos) {
        this.nemos = nemos;
    }

    public List<CommunityNemo> getNemos() {
        return nemos;
    }

    /**
     * Concatenates the nested objects and lists through their own toString, so the output grows
     * with the member lists; null members print as null.
     */
    @Override
    public String toString() {
        return "NemoCircleRestData [id=" + id + ", nemo=" + nemo + ", manager="
                + manager +  ", users=" + users + ", nemos=" + nemos + "]";
    }

}
