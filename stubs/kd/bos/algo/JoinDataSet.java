// Stand-in for the platform's interface kd.bos.algo.JoinDataSet: a join being set up; on() pairs
// a left field with a right field, select() names the fields kept.
package kd.bos.algo;

public interface JoinDataSet {
    JoinDataSet on(String leftField, String rightField);

    JoinDataSet select(String[] leftFields, String[] rightFields);

    DataSet finish();
}
