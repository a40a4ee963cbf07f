// Stand-in for the LeanCloud client's friendship row: user -> followee.
package cn.leancloud;

/**
 * A friendship of the user in "user" with the user in "followee".
 */
public class LCFriendship extends LCObject {
    public LCUser getFollowee() {
        return (LCUser) getServerData().get("followee");
    }
}
