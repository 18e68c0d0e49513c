// Stand-in for the platform's class kd.bos.form.field.TextEdit: the control of a text field.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class TextEdit extends Control {
    public TextEdit(String key) {
        super(key);
    }
}
