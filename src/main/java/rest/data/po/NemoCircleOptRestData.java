package rest.data.po;

/**
 * Result of a member or privacy change in a circle: which member (user or nemo) of which nemo,
 * and the rules sent.
 */
public class NemoCircleOptRestData {
    private long nemoId;
    private long memberId;
    private String memberType;
    private CommunityRules[] rules;

    public long getNemoId() {
        return nemoId;
    }

    public void setNemoId(long nemoId) {
        this.nemoId = nemoId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public CommunityRules[] getRules() {
        return rules;
    }

    public void setRules(CommunityRules[] rules) {
        this.rules = rules;
    }
}
