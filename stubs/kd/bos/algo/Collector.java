// Stand-in for the platform's collector of kd.bos.algo: takes the rows a reduce function emits,
// values in the order of the function's result RowMeta.
package kd.bos.algo;

public interface Collector {
    void collect(Object[] values);
}
