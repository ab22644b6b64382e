/*
 * Form logic for a result report. It preselects the newest qualifying calculation log and rejects
 * queries that have none. It passes a custom parameter to the log picker. When a bill number is
 * clicked, it drills through to a shortage report for that bill and row. On export, it downloads
 * the report list as Excel. registerListener must attach both the F7 listener and the hyperlink
 * listener for beforeF7Select and hyperLinkClick to be called.
 */
package kd.mmc.mrp.report.cps;

import java.util.EventObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;

public class CPSResultRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener,
        HyperLinkClickListener {

    @Override
    public void afterCreateNewData(EventObject e) {

        QFilter logFilter = new QFilter("runtype", "=", "B");
        logFilter.and("calculatestatus", "=", "A");// 已运算成功
        logFilter.and("clearstatus", "!=", 'B');// 未清理的正式运算日志
        // The newest log by start date is chosen. If there is none, the field stays empty and
        // verifyQuery will block the query.
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "mrp_caculate_log", "id,number",
            new QFilter[] {logFilter}, "startdate desc", 1);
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
        // The hyperlink listener is registered on the reportlistap list, whose s_billno column
        // triggers the drill-through.
        ReportList reportList = this.getControl("reportlistap");
        reportList.addHyperClickListener(this);
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filter = queryParam.getFilter();
        if (filter.getValue("filter_log") == null) {
            getView().showMessage(
                ResManager.loadKDString("计划运算号不能为空。", "PEGInfoRptPlugin_4", "mmc-mrp-report"));
            return false;
        }
        return super.verifyQuery(queryParam);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        BasedataEdit edit = (BasedataEdit)evt.getSource();
        if ("filter_log".equals(edit.getKey())) {
            ListShowParameter formShowParameter = (ListShowParameter)evt.getFormShowParameter();
            formShowParameter.setCustomParam("noclearstatus", "");
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {

        String fieldName = e.getFieldName();
        // Clicks on any other column are ignored.
        if ("s_billno".equals(fieldName)) {
            ReportShowParameter parameter = new ReportShowParameter();
            ReportQueryParam param = new ReportQueryParam();
            // The new report receives the log currently chosen on this form, plus the clicked
            // row's bill number and row. These are the same filter keys that the detail query
            // reads.
            param.getFilter().addFilterItem("filter_log", this.getModel().getValue("filter_log"));
            param.getFilter().addFilterItem("filter_billno", e.getRowData().get("s_billno"));
            param.getFilter().addFilterItem("filter_rowno", e.getRowData().get("s_billrow"));
            param.getFilter().addFilterItem("groyptype", "B");

            // The report opens in a new main tab, so this report and its filters stay open.
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setFormId("mrp_cps_shortagerpt");
            parameter.setQueryParam(param);
            getView().showForm(parameter);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {

        String operateKey = evt.getOperateKey();
        // afterDoOperation runs for every operation, but only exportexcel produces a download.
        if ("exportexcel".equals(operateKey)) {
            ReportList ap = this.getControl("reportlistap");
            this.getView().download(ap.exportExcel());
        }
    }

}
