// Stand-in for the platform's class kd.bos.servicehelper.DispatchServiceHelper. The chain service's
// checkStcLog answers {"result": true} when the host's ledger table bea_chain holds the record
// number; the stand-in has no other service.
package kd.bos.servicehelper;

import java.util.Collections;

import kd.bos.host.HostDb;
import kd.bos.orm.query.QFilter;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        if (!"bea".equals(appId) || !"StcLogService".equals(serviceName) || !"checkStcLog".equals(methodName)) {
            throw new UnsupportedOperationException("No service " + appId + "." + serviceName + "." + methodName);
        }
        QFilter filter = new QFilter("no", "=", params[0]);
        return Collections.singletonMap("result", !HostDb.query("bea_chain", "no", filter.toArray(), null).isEmpty());
    }
}
