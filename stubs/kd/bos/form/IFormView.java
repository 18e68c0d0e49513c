// Stand-in for the platform's interface kd.bos.form.IFormView: the view of an open form. The host's
// form runtime (kd.bos.host.FormHost) implements it and records what it shows.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    /** The control of that key, or null when the form has none. */
    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    String getEntityId();

    IDataModel getModel();

    void showTipNotification(String text);

    void showErrorNotification(String text);

    void showMessage(String title, String text, MessageTypes type);

    void showForm(FormShowParameter parameter);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void updateView(String key);

    void returnDataToParent(Object data);

    void close();
}
