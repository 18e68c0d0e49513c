// Stand-in for the platform's class kd.bos.servicehelper.basedata.BaseDataServiceHelper: unit
// conversion rates from table bd_measureunitconv, and the base data an org may use (useorg).
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {
    /** The conversion row (numerator, denominator) of the material from srcUnit to desUnit, or null. */
    public static DynamicObject getMUConv(Long materialId, Long srcUnitId, Long desUnitId) {
        QFilter filter = new QFilter("material", "=", materialId).and(new QFilter("srcunit", "=", srcUnitId))
                .and(new QFilter("desunit", "=", desUnitId));
        return QueryServiceHelper.query("bd_measureunitconv", "numerator,denominator", filter.toArray())
                .stream().findFirst().orElse(null);
    }

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("useorg", "=", orgId);
    }
}
