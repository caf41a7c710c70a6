/*
 * Mutable holder for a device listed together with its permission rules: a long id, display name,
 * number, admin display name, avatar and a list of CommunityRules. The accessors come first and
 * the fields are declared at the end of the class, which has no effect on behaviour.
 */
package rest.data.po;

import java.util.List;

public class NemoCircleAuthDevice {

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public List<CommunityRules> getAuthorityRules() {
        return authorityRules;
    }
    /**
     * Stores the caller's list reference as given; a null argument leaves the rules null.
     */
    public void setAuthorityRules(List<CommunityRules> authorityRules) {
        this.authorityRules = authorityRules;
    }

    public String getAdminDisplayName() {
        return adminDisplayName;
    }

    public void setAdminDisplayName(String adminDisplayName) {
        this.adminDisplayName = adminDisplayName;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public void setNemoNumber(String nemoNumber) {
        this.nemoNumber = nemoNumber;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    /**
     * Primitive long, so it reads 0 when it was never set.
     */
    private long id;
    private String displayName;
    private String nemoNumber;
    private String adminDisplayName;
    private String avatar;
    private List<CommunityRules> authorityRules;
}
