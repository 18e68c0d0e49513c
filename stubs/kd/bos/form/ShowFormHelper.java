// Stand-in for the platform's class kd.bos.form.ShowFormHelper: builds the parameter of a list form.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    /** The list of the entity formId; the look-up flag and F7 style change nothing here. */
    public static ListShowParameter createShowListForm(String formId, boolean isLookUp, int f7Style) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }
}
