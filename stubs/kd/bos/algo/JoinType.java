// Stand-in for the platform's enum kd.bos.algo.JoinType: the kinds of join a data set can make.
package kd.bos.algo;

public enum JoinType {
    LEFT, INNER
}
