// Stand-in for the platform's class kd.bos.context.RequestContext: the user and org the host logged in.
package kd.bos.context;

public class RequestContext {
    private static RequestContext current = new RequestContext(0L, 0L);

    private final long userId;
    private final long orgId;

    private RequestContext(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }

    public static RequestContext get() {
        return current;
    }

    /** The host's login. */
    public static void login(long userId, long orgId) {
        current = new RequestContext(userId, orgId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public long getOrgId() {
        return orgId;
    }
}
