// Stand-in for the platform's class kd.bplat.scmc.report.conf.SrcBlockConf: one source entity of a
// report and which of its columns fills which report column.
package kd.bplat.scmc.report.conf;

import java.util.Map;

public class SrcBlockConf {
    private final String srcEntity;
    private final Map<String, String> repoColSrcColMap;

    public SrcBlockConf(String srcEntity, Map<String, String> repoColSrcColMap) {
        this.srcEntity = srcEntity;
        this.repoColSrcColMap = repoColSrcColMap;
    }

    public String getSrcEntity() {
        return srcEntity;
    }

    /** Report column to source column. */
    public Map<String, String> getRepoColSrcColMap() {
        return repoColSrcColMap;
    }
}
