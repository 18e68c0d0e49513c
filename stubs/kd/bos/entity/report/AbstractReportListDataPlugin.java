// Stand-in for the platform's class kd.bos.entity.report.AbstractReportListDataPlugin: the query of a
// report; the host shows the rows of the data set it returns.
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {
    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj);
}
