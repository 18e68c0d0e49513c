// Stand-in for the platform's class kd.bos.form.control.EntryGrid: the grid of an entry, whose cells
// may be hyperlinks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

    public EntryGrid(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    /** The host's side: who hears a hyperlink click in this grid. */
    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }
}
