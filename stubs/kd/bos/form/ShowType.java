// Stand-in for the platform's kd.bos.form.ShowType: where a form opens.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
