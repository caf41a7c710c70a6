/*
 * Mutable holder tying one UserDevice to its number, its admin's display name, its own display
 * name and a list of CommunityRules entries, each rule being a name with a Boolean value.
 */
package rest.data.po;

import java.util.List;

import rest.data.UserDevice;

/**
 * @Description:用户的权限信息
 */
public class CommunityNemo {
    private UserDevice nemo;
    private String nemoNumber;
    private String adminDisplayName;
    private String displayName;
    /**
     * Holds the exact list reference passed to setRules, without copying it, so later changes made
     * by the caller show up here; it is null until set.
     */
    private List<CommunityRules> rules;

    public UserDevice getNemo() {
        return nemo;
    }

    public void setNemo(UserDevice nemo) {
        this.nemo = nemo;
    }

    public List<CommunityRules> getRules() {
        return rules;
    }

    public void setRules(List<CommunityRules> rules) {
        this.rules = rules;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public void setNemoNumber(String nemoNumber) {
        this.nemoNumber = nemoNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAdminDisplayName() {
        return adminDisplayName;
    }

    public void setAdminDisplayName(String adminDisplayName) {
        this.adminDisplayName = adminDisplayName;
    }
}
