// Stand-in for the platform's class kd.bos.algo.GroupReduceFunction: gets the rows of one group, in
// the data set's order, and emits result rows (fields as getResultRowMeta names them).
package kd.bos.algo;

public abstract class GroupReduceFunction {
    public abstract void reduce(Iterable<Row> rows, Collector collector);

    public abstract RowMeta getResultRowMeta();
}
