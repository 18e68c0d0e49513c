// Stand-in for the platform's enum kd.bos.form.MessageTypes: the kinds of message box.
package kd.bos.form;

public enum MessageTypes {
    Default, Business
}
