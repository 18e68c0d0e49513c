// Stand-in for the platform's class kd.bplat.scmc.report.core.ReportDataHandle: reads a report's layout,
// the "reportConf" of the form's metadata.
package kd.bplat.scmc.report.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Metadata;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;

public class ReportDataHandle {
    public static ReportConf loadReportConf(String formId) {
        JSONObject form = Metadata.json(formId);
        JSONArray blocks = form == null ? null : form.getJSONArray("reportConf");
        if (blocks == null) {
            throw new IllegalArgumentException("No reportConf in the metadata of " + formId);
        }
        List<SrcBlockConf> conf = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            JSONObject block = blocks.getJSONObject(i);
            Map<String, String> columns = new LinkedHashMap<>();
            block.getJSONObject("repoColSrcColMap").forEach((report, src) -> columns.put(report, (String) src));
            conf.add(new SrcBlockConf(block.getString("srcEntity"), columns));
        }
        return new ReportConf(conf);
    }
}
