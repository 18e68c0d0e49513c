// Stand-in for the platform's class kd.bos.list.ListShowParameter: a list form (or picker) of an entity
// and its filter.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    /** Kept as set; the stand-in's lists show every matching row. */
    private boolean showApproved = true;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }
}
