package kd.scmc.conm.report.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.algo.Collector;
import kd.bos.algo.GroupReduceFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * Drops, within a group, each row that another row of the same key covers: the other row holds
 * every link key this row holds, with equal values, and at least one link key more. Other rows
 * pass unchanged.
 */
public class MergeProcessFunction extends GroupReduceFunction {

    private final RowMeta meta;
    private final int keyIndex;
    private final int[] linkIndexes;

    public MergeProcessFunction(RowMeta meta, String keyField, String[] linkKeys) {
        this.meta = meta;
        this.keyIndex = meta.getFieldIndex(keyField);
        this.linkIndexes = new int[linkKeys.length];
        for (int i = 0; i < linkKeys.length; i++) {
            linkIndexes[i] = meta.getFieldIndex(linkKeys[i]);
        }
    }

    @Override
    public void reduce(Iterable<Row> rows, Collector collector) {
        List<Object[]> rowValues = new ArrayList<>();
        for (Row row : rows) {
            Object[] values = new Object[meta.getFieldCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            rowValues.add(values);
        }
        for (Object[] values : rowValues) {
            boolean covered = false;
            for (Object[] other : rowValues) {
                if (other != values && Objects.equals(values[keyIndex], other[keyIndex]) && covers(other, values)) {
                    covered = true;
                    break;
                }
            }
            if (!covered) {
                collector.collect(values);
            }
        }
    }

    /**
     * Whether the row has every non-null link key of the other, with equal values, and one more.
     */
    private boolean covers(Object[] row, Object[] other) {
        boolean hasMore = false;
        for (int index : linkIndexes) {
            if (other[index] != null && !other[index].equals(row[index])) {
                return false;
            }
            hasMore |= other[index] == null && row[index] != null;
        }
        return hasMore;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return meta;
    }
}
