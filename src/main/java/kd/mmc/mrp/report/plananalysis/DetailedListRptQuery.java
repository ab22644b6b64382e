package kd.mmc.mrp.report.plananalysis;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.DateType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 计划明细表数据查询
 *
 */
public class DetailedListRptQuery extends AbstractReportListDataPlugin {
  private String algoKey = this.getClass().getName();
  private static final Log logger = LogFactory.getLog(DetailedListRptQuery.class);

  @Override
  public DataSet query(ReportQueryParam reportQueryParam, Object rowData) throws Throwable {
    FilterInfo filterInfo = reportQueryParam.getFilter();
    // 选择字段
    StringBuilder selectStr = new StringBuilder();
    // 公共字段
    selectStr.append("caculatelog caculatelog,");

    selectStr.append("entryentity.material material,");
    selectStr.append("entryentity.materialattr materialattr,");
    selectStr.append("entryentity.supplydate supplydate,");
    selectStr.append("entryentity.origindemanddate demanddate,");
    selectStr.append("entryentity.supplybillf7 supplybillf7,");
    selectStr.append("entryentity.demandbillf7 demandbillf7,");
    selectStr.append("entryentity.supplybillno supplybillno,");
    selectStr.append("entryentity.billno billno,");
    selectStr.append("entryentity.supplybillid supplybillid,");
    selectStr.append("entryentity.billid billid,");
    selectStr.append("entryentity.supplybillentryseq supplybillentryseq,");
    selectStr.append("entryentity.billentryseq billentryseq,");
    selectStr.append("entryentity.bomversion bomversion,");
    selectStr.append("entryentity.supplyqty supplyqty,");
    selectStr.append("entryentity.demandqty demandqty,");
    selectStr.append("entryentity.supplyorg supplyorg,");
    selectStr.append("entryentity.requireorg requireorg,");
    selectStr.append("entryentity.reqpriority reqpriority,");
    selectStr.append("entryentity.suppriority suppriority,");
    selectStr.append("entryentity.supplybilltype supplybilltype,");
    selectStr.append("entryentity.demandbilltype demandbilltype,");
    selectStr.append("entryentity.exceptionnumber exceptionnumber,");
    selectStr.append("entryentity.billentryid billentryid,");
    selectStr.append("entryentity.configuredcode configuredcode,");
    selectStr.append("entryentity.tracknumber tracknumber,");
    selectStr.append("entryentity.suptracknumber suptracknumber,");
    selectStr.append("entryentity.demandproject demandproject,");
    selectStr.append("entryentity.supplyproject supplyproject,");
    selectStr.append("entryentity.demandauxpty demandauxpty,");
    selectStr.append("entryentity.supplyauxpty supplyauxpty,");
    selectStr.append("entryentity.supplybillentryid supplybillentryid");

    QFilter qFilter = new QFilter("caculatelog", "=", filterInfo.getDynamicObject("calclogno").getString("number"));
    qFilter.and(new QFilter("entryentity.material", "=", filterInfo.getDynamicObject("materialnumber").getPkValue()));
    String materialattr = filterInfo.getString("materialattr");
    String[] attrs = materialattr.split(",");
    attrs = Arrays.stream(attrs).filter(StringUtils::isNotBlank).toArray(String[]::new);
    qFilter.and(new QFilter("entryentity.materialattr", "", attrs));
    DataSet calDataSet = QueryServiceHelper.queryDataSet(algoKey, "mrp_calcdetail", selectStr.toString(), new QFilter[] { qFilter }, null);

    Object unit = filterInfo.getDynamicObject("materialnumber").getDynamicObject("baseunit").getPkValue();
    return mergeRowData(calDataSet, unit);
  }

  /**
   * 合并需求、供给数据集并进行排序
   */
  private DataSet mergeRowData(DataSet dataSet, Object unit) {
    Map<String, Map<String, Object>> dataMap = new HashMap<>();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    try {
      while (dataSet.hasNext()) {
        Row row = dataSet.next();
        Long material = row.getLong("material");
        // 需求字段
        String requireBillType = row.getString("demandbillf7");// 需求单据标识
        String dtype = row.getString("demandbilltype");// 需求单据类型
        String requireDate = row.getDate("demanddate") != null ? sdf.format(row.getDate("demanddate")) : "";// 需求日期
        // 供给字段
        String supplyBillType = row.getString("supplybillf7");// 供给单据标识
        String stype = row.getString("supplybilltype");// 供给单据类型
        // 需求主键
        String billentryid = row.getString("billentryid");
        String billid = row.getString("billid");
        // 供给主键
        String supplybillentryid = row.getString("supplybillentryid");
        String supplybillid = row.getString("supplybillid");

        String supplyDate = row.getDate("supplydate") != null ? sdf.format(row.getDate("supplydate")) : null;// 供给日期

        // 需求为现存量时，合并用的单据id统一为"00"
        boolean isRequireInv = isInvData(requireBillType);
        if (isRequireInv) {
          billid = "00";
          billentryid = "00";
        }
        // 供给为现存量时，合并用的单据id统一为"00"
        boolean isSupplyInv = isInvData(supplyBillType);
        if (isSupplyInv) {
          supplybillid = "00";
          supplybillentryid = "00";
        }
        String requireKey = String.format("", dtype, requireDate, billid, billentryid);
        String supplyKey = String.format("", stype, supplyDate, supplybillid, supplybillentryid);

        // 取供给量与需求量相对较小值
        BigDecimal supplyQty = row.get("supplyqty") == null ? BigDecimal.ZERO : row.getBigDecimal("supplyqty");
        BigDecimal requireQty = row.get("demandqty") == null ? BigDecimal.ZERO : row.getBigDecimal("demandqty");
        BigDecimal qty = BigDecimal.ZERO;
        if (requireQty.compareTo(supplyQty) <= 0 && requireQty.compareTo(BigDecimal.ZERO) > 0)// 需求量为正数
          qty = requireQty;
        else
          qty = supplyQty;

        // 数量为0且异常编号不为空时，不进行组装
        if (BigDecimal.ZERO.compareTo(qty) == 0 && row.get("exceptionnumber") != null && !"".equals(row.getString("exceptionnumber").trim()))
          continue;

        // 组装需求单据数据
        if (!"tmp_safe_inv".equals(requireBillType)) {
          PutData putData = new PutData();
          putData.key = requireKey;
          putData.date = row.getDate("demanddate");
          putData.type = "";
          putData.priority = row.getString("reqpriority");// 需求优先级
          putData.billType = dtype;
          putData.billno = row.getString("billno");// 需求单号
          putData.entryseq = row.getString("billentryseq");// 需求单号分录
          putData.bomversion = row.get("bomversion");// 需求单bom版本
          putData.qty = requireQty;
          putData.org = row.get("requireorg");
          putData.unit = unit;
          putData.material = material;
          putData.attr = row.get("materialattr");
          putData.tracknumber = isRequireInv ? 0L : row.get("tracknumber");
          putData.project = isRequireInv ? 0L : row.get("demandproject");
          putData.configuredcode = isRequireInv ? 0L : row.get("configuredcode");
          putData.auxpty = isRequireInv ? 0L : row.get("demandauxpty");
          putData.billid = row.get("billid");// 需求单id
          putData.billentity = requireBillType;
          putMapData(putData, dataMap);
        }
        // 组装供给单据数据
        if (!"tmp_safe_inv".equals(supplyBillType)) {
          PutData putData = new PutData();
          putData.key = supplyKey;
          putData.date = row.getDate("supplydate");
          putData.type = "";
          putData.priority = row.getString("suppriority");// 供给优先级
          putData.billType = stype;
          putData.billno = row.getString("supplybillno");// 供给单号
          putData.entryseq = row.getString("supplybillentryseq");// 供给单号分录
          putData.bomversion = row.get("bomversion");// 供给单bom版本
          putData.qty = qty;
          putData.org = row.get("supplyorg");
          putData.unit = unit;
          putData.material = material;
          putData.attr = row.get("materialattr");
          putData.tracknumber = isSupplyInv ? 0L : row.get("suptracknumber");
          putData.project = isSupplyInv ? 0L : row.get("supplyproject");
          putData.configuredcode = isSupplyInv ? 0L : row.get("configuredcode");
          putData.auxpty = isSupplyInv ? 0L : row.get("supplyauxpty");
          putData.billid = row.get("supplybillid");// 供给单id
          putData.billentity = supplyBillType;
          putMapData(putData, dataMap);
        }
      }
    } finally {
      dataSet.close();
    }
    List<Map<String, Object>> list = new ArrayList<>(dataMap.size());
    for (Map.Entry<String, Map<String, Object>> entry : dataMap.entrySet()) {
      list.add(entry.getValue());
    }
    // 日期从小到大排序，相同日期时按类型排序
    list.sort((map1, map2) -> {
      Date date1 = (Date) map1.get("date");
      Date date2 = (Date) map2.get("date");
      String type1 = (String) map1.get("type");
      String type2 = (String) map2.get("type");
      if (date1.after(date2))
        return 1;
      if (date1.before(date2))
        return -1;
      if (StringUtils.equals(type1, type2))
        return 0;
      if (StringUtils.equals("", type1))
        return 1;
      return -1;
    });
    // 组装已使用量
    for (int i = 0; i < list.size(); i++) {
      Map<String, Object> map = list.get(i);
      if (i == 0) {
        map.put("useqty", map.get("qty"));
      } else {
        BigDecimal qty = ((BigDecimal) list.get(i - 1).get("useqty")).add((BigDecimal) map.get("qty"));
        map.put("useqty", qty);
      }
    }
    return getReturnData(list);

  }

  /**
   * 是否现存量数据
   */
  private boolean isInvData(String billType) {
    return "im_inv_realbalance".equalsIgnoreCase(billType);
  }

  /**
   * 放入数据模型
   */
  private static class PutData {
    public String key;
    public Date date;
    public String type;
    public String priority;
    public String billType;
    public String billno;
    public String entryseq;
    public Object bomversion;
    public BigDecimal qty;
    public Object org;
    public Object unit;
    public Object material;
    public Object attr;
    public Object tracknumber;
    public Object project;
    public Object configuredcode;
    public Object auxpty;
    public Object billid;
    public Object billentity;
  }

  private void putMapData(PutData putData, Map<String, Map<String, Object>> dataMap) {
    if (putData == null || putData.date == null) {
      return;
    }
    Map<String, Object> map = dataMap.get(putData.key);
    boolean isRequire = "".equals(putData.type);
    // 需求数量取成负数
    if (isRequire)
      putData.qty = BigDecimal.ZERO.subtract(putData.qty);
    // 来源
    String source = putData.billno;
    // 单号与分录号均有值时进行拼接
    if (StringUtils.isNotBlank(putData.entryseq) && StringUtils.isNotBlank(putData.billno)) {
      source = String.format("", putData.billno, putData.entryseq);
    }
    if (map == null) {
      map = new HashMap<>(13);
      map.put("date", putData.date);
      map.put("type", putData.type);
      map.put("priority", putData.priority);
      map.put("billtype", putData.billType);
      map.put("billno", putData.billno);
      map.put("entryseq", putData.entryseq);
      map.put("bomversion", putData.bomversion);
      map.put("qty", putData.qty);
      map.put("useqty", BigDecimal.ZERO);
      map.put("org", putData.org);
      map.put("unit", putData.unit);
      map.put("material", putData.material);
      map.put("source", source);
      map.put("materialattribute", putData.attr);
      map.put("configuredcode", putData.configuredcode);
      map.put("tracknumber", putData.tracknumber);
      map.put("project", putData.project);
      map.put("auxpty", putData.auxpty);
      map.put("billid", putData.billid);
      map.put("billentity", putData.billentity);
      dataMap.put(putData.key, map);
    } else {
      map.put("qty", putData.qty.add((BigDecimal) map.get("qty")));
    }
  }

  /**
   * 根据list组装Rowset返回集
   */
  private DataSet getReturnData(List<Map<String, Object>> list) {
    ArrayList<Field> fields = new ArrayList<>();
    fields.add(new Field("date", DateType.DateType, true));
    fields.add(new Field("type", DateType.StringType, true));
    fields.add(new Field("priority", DateType.StringType, true));
    fields.add(new Field("billtype", DateType.StringType, true));
    fields.add(new Field("billno", DateType.StringType, true));
    fields.add(new Field("entryseq", DateType.StringType, true));
    fields.add(new Field("bomversion", DateType.StringType, true));
    fields.add(new Field("unit", DateType.StringType, true));
    fields.add(new Field("qty", DateType.BigDecimalType, true));
    fields.add(new Field("useqty", DateType.BigDecimalType, true));
    fields.add(new Field("org", DateType.StringType, true));
    fields.add(new Field("material", DateType.LongType, true));
    fields.add(new Field("source", DateType.StringType, true));
    fields.add(new Field("materialattribute", DateType.StringType, true));
    fields.add(new Field("configuredcode", DateType.LongType, true));
    fields.add(new Field("tracknumber", DateType.LongType, true));
    fields.add(new Field("project", DateType.LongType, true));
    fields.add(new Field("auxpty", DateType.LongType, true));
    fields.add(new Field("billid", DateType.StringType, true));
    fields.add(new Field("billentity", DateType.StringType, true));

    RowMeta metas = new RowMeta(fields.toArray(new Field[0]));
    Algo algo = Algo.create(algoKey);
    DataSetBuilder builder = algo.createDataSetBuilder(metas);

    for (Map<String, Object> entry : list) {
      Object[] values = new Object[fields.size()];
      Field[] field = metas.getFields();

      for (int i = 0; i < field.length; i++)
        values[i] = entry.get(field[i].getName());
      builder.append(values);
    }
    return builder.build();
  }
}
