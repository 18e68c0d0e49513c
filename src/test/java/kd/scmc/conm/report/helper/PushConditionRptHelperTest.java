/*
 * Tests how PushConditionRptHelper.pushConditon turns contract rows into conditions on purchase
 * orders. The contract rows are built in memory from id and entryId columns and passed along with
 * the target order fields. The resulting conditions are then run as a primary-key query on
 * pm_purorderbill. The test checks forced and unforced use of an empty data set, a target array of
 * a different length, and a null data set.
 */
package kd.scmc.conm.report.helper;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.conm.report.HostDataTest;

public class PushConditionRptHelperTest extends HostDataTest {

    /**
     * Each row's values must follow the order of fields, since the builder appends them
     * positionally.
     */
    static DataSet dataSet(Field[] fields, Object[]... rows) {
        DataSetBuilder builder = Algo.create("test").createDataSetBuilder(new RowMeta(fields));
        for (Object[] row : rows) {
            builder.append(row);
        }
        return builder.build();
    }

    private static List<Object> orders(DataSet contracts, String[] targets, boolean force) {
        // The identity function passes the data set on unchanged. The returned conditions become
        // the filter array of the key query.
        return QueryServiceHelper.queryPrimaryKeys("pm_purorderbill", PushConditionRptHelper.pushConditon(contracts,
                new String[]{"id", "entryId"}, targets, force, ds -> ds).toArray(), "id", -1);
    }

    @Test
    public void forceWithEmptyColumnMatchesNothing() {
        String[] order = {"billentry.conbillid", "billentry.conbillentryid"};
        DataSet empty = dataSet(new Field[]{new Field("id", DataType.LongType), new Field("entryId", DataType.LongType)});
        // These are the five purchase orders in the host data, i.e. what an unrestricted query
        // returns.
        List<Object> all = asList(2001L, 2002L, 2003L, 2004L, 2005L);
        assertEquals(asList(), orders(empty, order, true));
        // Without force, an empty contract set adds no restriction, so every order comes back.
        assertEquals(all, orders(empty, order, false));
        // missing or mismatched arrays match everything, even forced
        assertEquals(all, orders(empty, new String[]{"billentry.conbillid"}, true));
        assertEquals(all, orders(null, order, true));
    }
}
