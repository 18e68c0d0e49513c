package kd.scmc.conm.report.helper;

import kd.bos.algo.DataSet;

/**
 * Filters of the execute detail report on the logistics flag of inbound and return rows. A
 * non-empty extra expression is and-ed with the flag; the columns stay as they came.
 */
public class ConnDeailRptFunctionHelper {

    public static DataSet logisticsBill_False(DataSet dataSet, String extra) {
        return filter(dataSet, "logisticsbill=false", extra);
    }

    public static DataSet logisticsBill_True(DataSet dataSet, String extra) {
        return filter(dataSet, "logisticsbill=true", extra);
    }

    public static DataSet logisticsRedBill_False(DataSet dataSet, String extra) {
        return filter(dataSet, "returnlogisticsbill=false", extra);
    }

    public static DataSet logisticsRedBill_True(DataSet dataSet, String extra) {
        return filter(dataSet, "returnlogisticsbill=true", extra);
    }

    private static DataSet filter(DataSet dataSet, String condition, String extra) {
        if (extra == null || extra.trim().isEmpty()) {
            return dataSet.filter(condition);
        }
        return dataSet.filter(condition + " and (" + extra + ")");
    }
}
