/*
 * Form plugin for the delivery shortage report. On a new form it preselects the newest calculation
 * log that meets fixed status conditions, and it refuses to query without a log. It also passes a
 * parameter to the log picker and handles clicks on bill numbers. The field groyptype drives a
 * two-step drill-down: in mode A a bill-number click switches to mode B and reruns the search. In
 * mode B the click opens the delivery detail report for that bill line.
 */
package kd.mmc.mrp.report.cps;

import java.util.EventObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;

/**=========================================
 * Title: 配送欠料表
 * =========================================
 * 
 * 指示需求单据或需求行或需物料的配送欠料情况
 * 
 */

public class CPSShortageRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener, HyperLinkClickListener {

	/* (non-Javadoc)
	 * @see kd.bos.report.plugin.AbstractReportFormPlugin#afterCreateNewData(java.util.EventObject)
	 */

	@Override
	public void afterCreateNewData(EventObject e) {

		// Only the newest log by startdate meeting these three conditions is read (limit 1); if
		// none matches, filter_log stays empty and verifyQuery will block the query.
		QFilter logFilter = new QFilter("runtype","=","B");
		logFilter.and(new QFilter("calculatestatus","=","A")); //最新已完成的一次投放，最新计划
		logFilter.and(new QFilter("clearstatus", "!=", 'B'));
		
		DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "mrp_caculate_log" , "id,number",
				new QFilter[] { logFilter },"startdate desc",1);
		
		// Closing in finally releases the DataSet even when setValue throws.
		try {
			if(dataSet.hasNext()) {
				Row row = dataSet.next();
				this.getModel().setValue("filter_log", row.get("id"));
			}
		} finally {
			if (dataSet != null) {
				dataSet.close();
			}
		}
	}

	/* (non-Javadoc)
	 * @see kd.bos.report.plugin.AbstractReportFormPlugin#registerListener(java.util.EventObject)
	 */

	@Override
	public void registerListener(EventObject e) {
		// 运算编号选择事件监听
		BasedataEdit edit = this.getControl("filter_log");
		// Only filter_log is registered here, so beforeF7Select sees just that field.
		edit.addBeforeF7SelectListener(this);
		
		// 超链接单击事件监听
		ReportList reportList = this.getControl("reportlistap");
		reportList.addHyperClickListener(this);
	}

	/* (non-Javadoc)
	 * @see kd.bos.report.plugin.AbstractReportFormPlugin#verifyQuery(kd.bos.entity.report.ReportQueryParam)
	 */

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {

		final FilterInfo filter = queryParam.getFilter();
		// A missing log stops the query with a message; getQFilter in the query classes reads
		// filter_log's number without a null check.
		if (filter.getValue("filter_log") == null) {
			this.getView().showMessage(ResManager.loadKDString("计划运算号不能为空。",  "PEGInfoRptPlugin_4", "mmc-mrp-report"));
			return false;
		}
		return super.verifyQuery(queryParam);
	}

	public void beforeF7Select(BeforeF7SelectEvent evt) {

		BasedataEdit evtSource = (BasedataEdit) evt.getSource();
		if ("filter_log".equals(evtSource.getKey())) {
			// 运算编号选择
			ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
			// Sets the custom parameter noclearstatus, with an empty value, on the list that opens
			// for picking a log.
			formShowParameter.setCustomParam("noclearstatus", "");
		}
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent e) {
		String fieldName = e.getFieldName();
        // CPSShortageRptQuery groups rows per material when groyptype is A and per level
        // otherwise.
        String groupType = (String) this.getModel().getValue("groyptype");
        if ("e_billno".equals(fieldName) && "A".equals(groupType)) {
            // 进入分层模式
            this.getModel().setValue("groyptype", "B");
            // search() reruns the report with the changed mode, so the same filter now returns
            // layered rows.
            ReportFilter reportFilter = this.getView().getControl("reportfilterap");
            reportFilter.search();
        }else if("e_billno".equals(fieldName) && "B".equals(groupType)) {
        	// 跳转到配送明细表
        	ReportShowParameter showParameter = new ReportShowParameter();
        	// The detail report gets the current log plus the clicked row's bill number and row
        	// number; clicks on other fields, or with any other mode, do nothing.
        	ReportQueryParam queryParam = new ReportQueryParam();
            queryParam.getFilter().addFilterItem("filter_log", this.getModel().getValue("filter_log"));
            queryParam.getFilter().addFilterItem("filter_billno", e.getRowData().get("e_billno"));
            queryParam.getFilter().addFilterItem("filter_rowno", e.getRowData().get("e_billrow"));
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setFormId("mrp_cps_detailrpt");
            showParameter.setQueryParam(queryParam);
            this.getView().showForm(showParameter);
        }
	}
}
