// Stand-in for the platform's interface kd.bos.form.control.events.ClickListener: hears clicks on a
// control; the event's source is the control.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    void click(EventObject evt);
}
