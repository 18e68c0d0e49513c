// Stand-in for the platform's class kd.bos.form.control.AttachmentPanel: the files uploaded to a form,
// each a map with its name and the url the host's upload gave it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public AttachmentPanel(String key) {
        super(key);
    }

    /** A copy, so that a caller may remove what it iterates. */
    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(attachments);
    }

    /** The host's upload. */
    public void add(Map<String, Object> attachment) {
        attachments.add(attachment);
    }

    public void remove(Map<String, Object> attachment) {
        attachments.remove(attachment);
    }
}
