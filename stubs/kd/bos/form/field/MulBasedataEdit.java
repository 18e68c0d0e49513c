// Stand-in for the platform's class kd.bos.form.field.MulBasedataEdit: the control of a multi-basedata
// field, a basedata control that picks several rows.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
    public MulBasedataEdit(String key) {
        super(key);
    }
}
