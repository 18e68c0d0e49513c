// Stand-in for the platform's interface kd.bos.algo.DataSetBuilder: collects rows (values in the
// order of its RowMeta) and builds a data set of them.
package kd.bos.algo;

public interface DataSetBuilder {
    DataSetBuilder append(Object[] values);

    DataSet build();
}
