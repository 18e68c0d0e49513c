// Stand-in for the platform's class kd.bos.report.ReportList: the grid of a report's rows; its cells may
// be hyperlinks and its rows clicked.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEventListener;

public class ReportList extends EntryGrid {
    private final IReportListModel reportModel;
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public ReportList(String key, IReportListModel reportModel) {
        super(key);
        this.reportModel = reportModel;
    }

    public IReportListModel getReportModel() {
        return reportModel;
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    /** The host's side: who hears a row click. */
    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickListeners;
    }
}
