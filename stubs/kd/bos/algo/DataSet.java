// Stand-in for the platform's interface kd.bos.algo.DataSet: rows with a RowMeta; every operation
// returns a new data set and leaves this one readable.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {
    DataSet copy();

    DataSet filter(String expr);

    DataSet select(String fields);

    DataSet select(String[] fields);

    DataSet addField(String expr, String name);

    JoinDataSet join(DataSet other, JoinType type);

    JoinDataSet leftJoin(DataSet other);

    GroupbyDataSet groupBy(String[] fields);

    DataSet map(MapFunction function);

    DataSet union(DataSet[] others);

    DataSet distinct();

    DataSet orderBy(String[] fields);

    RowMeta getRowMeta();

    @Override
    void close();
}
