/*
 * Tests MergeProcessFunction as a group reducer: within a group it drops a row whose keys are all
 * contained in the next row with the same conmkey. Rows that differ from their neighbours, or that
 * carry another conmkey, are kept in their input order.
 */
package kd.scmc.conm.report.functions;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;

public class MergeProcessFunctionTest {

    @Test
    public void subsumedRowDroppedOthersKept() {
        // groupkey is 1 in every row, so all five rows go through one reduce call.
        Field[] fields = { new Field("groupkey", DataType.IntegerType), new Field("conmkey", DataType.StringType),
                new Field("orderkey", DataType.StringType), new Field("imkey", DataType.StringType) };
        DataSet dataSet = ConmAmountCalcFunctionTest.dataSet(fields,
                new Object[] { 1, "c1", "o1", null },      // covered by the next row: dropped
                new Object[] { 1, "c1", "o1", "i1" },
                new Object[] { 1, "c2", "o2", "i2" },      // keys differ from the next: both kept
                new Object[] { 1, "c2", "o3", null },
                new Object[] { 1, "c3", "o1", null });     // another conmkey: kept
        // conmkey is the column rows must share; orderkey and imkey are compared to decide whether
        // a row is covered.
        DataSet result = dataSet.groupBy(new String[] { "groupkey" })
                .reduceGroup(new MergeProcessFunction(dataSet.getRowMeta(), "conmkey",
                        new String[] { "orderkey", "imkey" }));
        List<String> rows = new ArrayList<>();
        for (Row row : result) {
            rows.add(row.getString("conmkey") + row.getString("orderkey") + row.getString("imkey"));
        }
        // Only the first row is gone, and the rest keep their input order.
        assertEquals("[c1o1i1, c2o2i2, c2o3null, c3o1null]", rows.toString());
    }
}
