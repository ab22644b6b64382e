// Stand-in for the platform's kd.bos.report.plugin.AbstractReportFormPlugin: the form plug-in of a report, told of the form's events.
package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;

public abstract class AbstractReportFormPlugin {

    private IFormView view;
    private IDataModel model;

    public void initialize(IFormView view, IDataModel model) {
        this.view = view;
        this.model = model;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return model;
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    /** Whether the query may run; the form itself asks nothing more. */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
    }
}
