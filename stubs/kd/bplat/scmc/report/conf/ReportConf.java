// Stand-in for the platform's class kd.bplat.scmc.report.conf.ReportConf: the layout of a report filled
// by the report engine: its source blocks.
package kd.bplat.scmc.report.conf;

import java.util.List;

public class ReportConf {
    private final List<SrcBlockConf> srcBlockConf;

    public ReportConf(List<SrcBlockConf> srcBlockConf) {
        this.srcBlockConf = srcBlockConf;
    }

    public List<SrcBlockConf> getSrcBlockConf() {
        return srcBlockConf;
    }
}
