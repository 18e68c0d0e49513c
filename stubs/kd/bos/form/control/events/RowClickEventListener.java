// Stand-in for the platform's interface kd.bos.form.control.events.RowClickEventListener: hears row
// clicks on a grid.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    void entryRowClick(RowClickEvent evt);
}
