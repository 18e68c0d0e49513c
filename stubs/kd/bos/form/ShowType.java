// Stand-in for the platform's enum kd.bos.form.ShowType: the ways a form opens.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
