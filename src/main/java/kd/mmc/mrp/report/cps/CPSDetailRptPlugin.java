/*
 * Report form logic for a detail report that is keyed by a calculation log. When new data is
 * created, it preselects the newest qualifying calculation log. It refuses to run a query that has
 * no log. It tags the log picker's list with a custom parameter. registerListener has to run so
 * that beforeF7Select is attached to the filter_log control.
 */
package kd.mmc.mrp.report.cps;

import java.util.EventObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;

public class CPSDetailRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    @Override
    public void afterCreateNewData(EventObject e) {

        QFilter logFilter = new QFilter("runtype", "=", "B");
        logFilter.and("calculatestatus", "=", "A");//已运算成功
        logFilter.and("clearstatus", "!=", 'B');//未清理的正式运算日志
        // Sorting by startdate descending with a row limit of one picks only the newest matching
        // log. If nothing matches, filter_log stays empty and verifyQuery blocks the query until
        // the user picks a log.
        DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "mrp_caculate_log", "id,number",
                new QFilter[] {logFilter}, "startdate desc", 1);
        // The try-with-resources block closes the DataSet whether or not a row was found.
        try (dataSet) {
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                this.getModel().setValue("filter_log", row.get("id"));
            }
        }

    }

    @Override
    public void registerListener(EventObject e) {

        BasedataEdit edit = this.getControl("filter_log");
        edit.addBeforeF7SelectListener(this);
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {

        FilterInfo filter = queryParam.getFilter();
        // Only the log is required here; every other filter is optional and is checked, if at all,
        // by the base class.
        if (filter.getValue("filter_log") == null) {
            getView().showMessage(ResManager.loadKDString("计划运算号不能为空。", "PEGInfoRptPlugin_4", "mmc-mrp-report"));
            return false;
        }

        return super.verifyQuery(queryParam);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

        BasedataEdit edit = (BasedataEdit)evt.getSource();
        // The listener is attached only to filter_log, but the key is still checked so that the
        // parameter is added only to that field's selection list.
        if ("filter_log".equals(edit.getKey())) {
            ListShowParameter formShowParameter = (ListShowParameter)evt.getFormShowParameter();
            formShowParameter.setCustomParam("noclearstatus", "");
        }
    }

}
