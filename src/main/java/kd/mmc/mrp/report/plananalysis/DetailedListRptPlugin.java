package kd.mmc.mrp.report.plananalysis;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.filter.ReportFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 计划明细表报表插件
 *
 */
public class DetailedListRptPlugin extends AbstractMRPRptPlugin implements HyperLinkClickListener {
  private static final String CALCLOGNO = "calclogno";

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    BasedataEdit edit = getControl(CALCLOGNO);
    if (edit != null)
      edit.addBeforeF7SelectListener(this);
    ReportList reportList = getControl("reportlistap");
    reportList.addHyperClickListener(this);
  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent e) {
    super.beforeF7Select(e);
    if (e.getSource() != null && e.getSource() instanceof BasedataEdit) {
      BasedataEdit base = (BasedataEdit) e.getSource();
      if (CALCLOGNO.equals(base.getFieldKey())) {
        ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
        QFilter filter = new QFilter("clearstatus", "!=", 'B');
        formShowParameter.getListFilterParameter().getQFilters().add(filter);
        formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("operatmodekey", "!=", "mrp_simulation"));
      }
    }
  }

  @Override
  public void afterCreateNewData(EventObject e) {
    super.afterCreateNewData(e);
    Map<String, Object> param = this.getView().getFormShowParameter().getCustomParams();
    if (!param.isEmpty() && param.containsKey(CALCLOGNO)) {
      this.getModel().setValue("planorg", param.get("planorg"));
      this.getModel().setValue(CALCLOGNO, param.get(CALCLOGNO));
      this.getModel().setValue("materialnumber", param.get("materialnumber"));
      this.getModel().setValue("materialattr", param.get("materialattr"));
      ReportFilter filter = getView().getControl("reportfilterap");
      filter.search();
    }
  }

  @Override
  public boolean verifyQuery(ReportQueryParam queryParam) {
    return verifyData(queryParam);
  }

  /**
   * 校验查询条件
   */
  private boolean verifyData(ReportQueryParam queryParam) {
    FilterInfo filter = queryParam.getFilter();
    StringBuilder sb = new StringBuilder();

    if (filter.getValue(CALCLOGNO) == null) {
      sb.append(String.format(ResManager.loadKDString("计划运算号不能为空。%s", "DetailedListRptPlugin_0", ""), "\n"));
    }
    if (filter.getValue("materialnumber") == null) {
      sb.append(String.format(ResManager.loadKDString("物料编码不能为空。%s", "DetailedListRptPlugin_1", ""), "\n"));
    }
    if (StringUtils.isBlank(filter.getString("materialattr"))) {
      sb.append(String.format(ResManager.loadKDString("物料属性不能为空。%s", "DetailedListRptPlugin_2", ""), "\n"));
    }

    if (sb.length() != 0) {
      this.getView().showMessage(ResManager.loadKDString("", "DetailedListRptPlugin_3", ""), sb.toString(), MessageTypes.Default);
      return false;
    }
    return true;
  }

  @Override
  public void hyperLinkClick(HyperLinkClickEvent e) {
    if ("billno".equals(e.getFieldName()) || "source".equals(e.getFieldName())) {
      Map<String, Object> para = new HashMap<>();
      String entity = e.getRowData().getString("billentity");
      DynamicObject obj = QueryServiceHelper.queryOne(entity, "", new QFilter[] {
          new QFilter("", "=", Long.valueOf(e.getRowData().getString("billid"))) });
      if (obj == null) {
        this.getView().showTipNotification(
            String.format(ResManager.loadKDString("%s数据已被删除。", "DetailedListRptPlugin_4", ""), e.getRowData().getString("billtype")));
        return;
      }
      if ("".equals(entity)) {
        getMDSData(obj.getString(""), para);
      } else {
        para.put("formId", entity);
        para.put("", obj.getString(""));
      }
      FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
      showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
      showParameter.setStatus(OperationStatus.VIEW);
      this.getView().showForm(showParameter);
    }
  }

  /**
   * 根据规划id获取下游单据Id
   */
  private void getMDSData(String id, Map<String, Object> para) {
    Long cvrNumId = 0L;
    String formId = "", newId = id;
    // 先查出关联id，并按版本类型确定打开的表单
    try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, "", "", new QFilter[] {
        new QFilter("", "=", Long.valueOf(id)) }, null, 1)) {
      while (dataSet.hasNext()) {
        Row row = dataSet.next();
        cvrNumId = row.getLong("");
        String vertype = row.getString("vertype");
        if ("0".equals(vertype)) {
          formId = "mds_forecastplandata";
        } else if ("1".equals(vertype))
          formId = "mds_mdsplandata";
        else {
          formId = "mds_dpsplandata";
        }
        break;
      }
    }
    // 再根据关联id取下游单据ID
    try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, "mds_plandata", "", new QFilter[] {
        new QFilter("", "=", cvrNumId) }, null, 1)) {
      while (dataSet.hasNext()) {
        newId = dataSet.next().getString("");// 找出第一个数据即可
        break;
      }
    }
    para.put("", newId);
    para.put("formId", formId);

  }
}
