// Stand-in for the platform's class kd.bos.servicehelper.user.UserServiceHelper: the logged-in user.
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;

public class UserServiceHelper {
    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
