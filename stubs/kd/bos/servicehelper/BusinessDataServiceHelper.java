// Stand-in for the platform's class kd.bos.servicehelper.BusinessDataServiceHelper: loads entities
// from the host's tables as DynamicObjects grouped by id, with their entries and basedata objects.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Entities;
import kd.bos.orm.query.QFilter;

/**
 * This stub reads the host's tables on every call, so loadFromCache caches nothing, unlike the
 * platform, which serves it from a cache.
 */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Entities.load(entityName, selectProperties, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = Entities.load(entityName, selectProperties, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters) {
        return byId(Entities.load(entityName, selectProperties, filters));
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pkIds, String entityName) {
        return byId(Entities.load(entityName, "*", new QFilter[]{new QFilter("id", "in", pkIds)}));
    }

    private static Map<Object, DynamicObject> byId(List<DynamicObject> objects) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject object : objects) {
            result.put(object.getPkValue(), object);
        }
        return result;
    }
}
