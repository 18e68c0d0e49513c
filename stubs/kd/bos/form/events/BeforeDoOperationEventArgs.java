// Stand-in for the platform's class kd.bos.form.events.BeforeDoOperationEventArgs: an operation about to
// run; a plug-in may cancel it.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {
    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
