// Stand-in for the platform's interface kd.bos.algo.GroupbyDataSet: a data set grouped by fields,
// summed (each sum keeps its field's name) or reduced group by group.
package kd.bos.algo;

public interface GroupbyDataSet {
    GroupbyDataSet sum(String field);

    DataSet finish();

    DataSet reduceGroup(GroupReduceFunction function);
}
