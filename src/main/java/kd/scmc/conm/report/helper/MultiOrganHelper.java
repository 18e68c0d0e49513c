package kd.scmc.conm.report.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * Org-dependent pickers of the synthesis reports, whose org field is a multi-select.
 */
public class MultiOrganHelper {

    /**
     * The ids held by a multi-basedata value; null when it is null or empty.
     */
    public static List<Long> getBaseDataIds(DynamicObjectCollection col) {
        if (col == null || col.size() < 1) {
            return null;
        }
        List<Long> pkIds = new ArrayList<>(col.size());
        for (DynamicObject baseData : col) {
            pkIds.add(baseData.getLong("fbasedataid_id"));
        }
        return pkIds;
    }

    public static List<Long> getBaseDataLongIds(IFormView view, String field) {
        return getBaseDataIds((DynamicObjectCollection) view.getModel().getValue(field));
    }

    /**
     * The ids of a multi-basedata value; the callers pass false only.
     */
    public static List<Long> getAllOrg(Object value, boolean flag) {
        return getBaseDataIds((DynamicObjectCollection) value);
    }

    /**
     * Base data usable by any of the orgs (each org's filter or-ed); null for no org.
     */
    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds) {
        QFilter qFilter = null;
        if (orgIds == null) {
            return null;
        }
        for (Long orgId : orgIds) {
            QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter(entity, orgId);
            if (qFilter == null) {
                qFilter = orgFilter;
            } else {
                qFilter.or(orgFilter);
            }
        }
        return qFilter;
    }

    /**
     * Operator groups of the given type (CGZ purchase, XSZ sales) used by the orgs.
     */
    public static QFilter getOrgGrpQfilter(List<Long> orgIds, String groupType) {
        QFilter qFilter = new QFilter("useorg", "in", orgIds == null ? Collections.emptyList() : orgIds);
        return qFilter.and(new QFilter("operatorgrouptype", "=", groupType));
    }
}
