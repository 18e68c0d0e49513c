package kd.scmc.conm.report.blockchain.helper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.servicehelper.org.OrgViewServiceHelper;

public class UpChainOverViewHelper {

    /**
     * The ids of the orgs of this view type that the current user may use on the form.
     */
    public static Set<Long> getHasPermissionOrgs(String formId, String viewType) {
        Set<Long> orgIds = new LinkedHashSet<>();
        List<Map<String, String>> permissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(formId, viewType);
        if (permissionOrgs != null) {
            for (Map<String, String> org : permissionOrgs) {
                orgIds.add(Long.valueOf(org.get("id")));
            }
        }
        return orgIds;
    }
}
