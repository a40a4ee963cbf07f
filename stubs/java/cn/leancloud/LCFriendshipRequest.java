// Stand-in for the LeanCloud client's friendship request: "user" (sender) asks "friend" (receiver);
// "status" is "pending", "accepted" or "declined"; "attributes" are the sender's.
package cn.leancloud;

/**
 * A friendship request. The status masks are the ones friendshipRequestQuery filters by.
 */
public class LCFriendshipRequest extends LCObject {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_ACCEPTED = 2;
    public static final int STATUS_DECLINED = 4;
    public static final int STATUS_ANY = 7;

    /**
     * Told of each request created, accepted or declined (the local server pushes these to the users).
     */
    public interface Listener {
        void onChanged(LCFriendshipRequest request);
    }

    static volatile Listener listener;

    public static void setListener(Listener listener) {
        LCFriendshipRequest.listener = listener;
    }

    public LCUser getSourceUser() {
        return (LCUser) getServerData().get("user");
    }
}
