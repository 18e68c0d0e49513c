// Stand-in for the platform's class kd.bos.servicehelper.permission.PermissionServiceHelper: a user's
// permitted orgs from the host's table perm_userorg; a row with a null orgid grants all orgs.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.host.HostDb;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * This stub ignores appId, entityNum, permItemId and includeSub, unlike the platform, which grants
 * orgs per permission item and can add sub-orgs.
 */
public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        return permOrgs(new QFilter("userid", "=", userId));
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
            String permItemId, boolean includeSub) {
        return permOrgs(new QFilter("userid", "=", userId).and(new QFilter("viewtype", "=", orgViewType)));
    }

    private static HasPermOrgResult permOrgs(QFilter filter) {
        boolean all = false;
        List<Long> orgs = new ArrayList<>();
        for (Map<String, Object> row : HostDb.query("perm_userorg", "orgid", filter.toArray(), "orgid")) {
            Object orgId = row.get("orgid");
            if (orgId == null) {
                all = true;
            } else if (!orgs.contains(((Number) orgId).longValue())) {
                orgs.add(((Number) orgId).longValue());
            }
        }
        return new HasPermOrgResult(all, orgs);
    }
}
