// Stand-in for the platform's class kd.bos.servicehelper.QueryServiceHelper: queries over the host's
// entity tables (H2), as data sets or as flat rows named by the select aliases.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.HostDb;
import kd.bos.host.Prop;
import kd.bos.orm.query.QFilter;

/**
 * This stub ignores algoKey in queryDataSet, unlike the platform, which names the data set by it,
 * and query types every returned column as text, not by the entity's metadata.
 */
public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        return HostDb.queryDataSet(entityName, selectFields, filters, orderBys);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        List<Map<String, Object>> rows = HostDb.query(entityName, selectFields, filters, orderBys);
        DynamicObjectType type = new DynamicObjectType(entityName);
        DynamicObjectCollection result = new DynamicObjectCollection(type);
        for (Map<String, Object> row : rows) {
            for (String name : row.keySet()) {
                if (type.getProperties().get(name) == null) {
                    type.getProperties().add(new Prop(name, "text", null, null, null));
                }
            }
            DynamicObject object = result.addNew();
            row.forEach(object::set);
        }
        return result;
    }

    /** The distinct ids of the matching rows, at most limit of them (-1: all). */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int limit) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> row : HostDb.query(entityName, "id", filters, orderBys)) {
            if (!ids.contains(row.get("id")) && (limit < 0 || ids.size() < limit)) {
                ids.add(row.get("id"));
            }
        }
        return ids;
    }
}
