// Stand-in for the LeanCloud client's block row: "user" has blocked "blockedUser".
package cn.leancloud;

/**
 * A block made by the user in "user".
 */
public class LCBlockRelation extends LCObject {
    /**
     * The blocked user.
     */
    public LCUser getUser() {
        return (LCUser) getServerData().get("blockedUser");
    }
}
