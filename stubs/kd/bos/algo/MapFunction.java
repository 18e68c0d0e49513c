// Stand-in for the platform's class kd.bos.algo.MapFunction: turns each row of a data set into one
// row of the result, whose fields getResultRowMeta names.
package kd.bos.algo;

public abstract class MapFunction {
    public abstract Object[] map(Row row);

    public abstract RowMeta getResultRowMeta();
}
