// Stand-in for the platform's interface kd.bos.form.field.events.BeforeF7SelectListener: hears before a
// picker opens.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
