// Stand-in for the platform's kd.bos.form.IFormView: what a plug-in shows the user and the controls of its form.
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {

    void showMessage(String message);

    void showMessage(String title, String message, MessageTypes type);

    void showTipNotification(String message);

    void showForm(FormShowParameter parameter);

    void download(String url);

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();
}
