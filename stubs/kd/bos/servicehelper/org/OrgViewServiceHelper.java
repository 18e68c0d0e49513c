// Stand-in for the platform's class kd.bos.servicehelper.org.OrgViewServiceHelper: the orgs the
// current user holds in an org view, from the host's table perm_userorg.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.host.HostDb;
import kd.bos.orm.query.QFilter;

public class OrgViewServiceHelper {
    public static List<Map<String, String>> getAllPermissionOrgs(String entityName, String orgViewType) {
        QFilter filter = new QFilter("userid", "=", RequestContext.get().getCurrUserId())
                .and(new QFilter("viewtype", "=", orgViewType)).and(QFilter.of("orgid is not null"));
        List<Map<String, String>> orgs = new ArrayList<>();
        for (Map<String, Object> row : HostDb.query("perm_userorg", "orgid", filter.toArray(), "orgid")) {
            orgs.add(Collections.singletonMap("id", String.valueOf(row.get("orgid"))));
        }
        return orgs;
    }
}
