// Stand-in for the platform's class kd.bos.algo.Algo: the entry point for building data sets.
package kd.bos.algo;

import kd.bos.host.HostDataSet;

public final class Algo {
    private Algo() {
    }

    public static Algo create(String name) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta meta) {
        return HostDataSet.newBuilder(meta);
    }
}
