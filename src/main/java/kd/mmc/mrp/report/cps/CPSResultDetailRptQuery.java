package kd.mmc.mrp.report.cps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.ReduceGroupFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CPSResultDetailRptQuery extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam param, Object rowData) throws Throwable {
        FilterInfo filter = param.getFilter();

        DynamicObject runlog = filter.getDynamicObject("filter_log");
        QFilter qf = new QFilter("caculatelog", "=", runlog.getString("number"));
        if (rowData != null) { // 展开时查询
            DynamicObject obj = (DynamicObject)rowData;
            qf.and(new QFilter("entryentity.billid", "=", obj.getString("e_billid")));
            qf.and(new QFilter("entryentity.billentryid", "=", obj.getString("e_billentryid")));
        } else {// 报表打开时查询空数据
            qf.and(new QFilter("entryentity.billid", "=", "\u0001"));
            qf.and(new QFilter("entryentity.billentryid", "=", "\u0001"));
        }

        String detailSQL = this.getDetailSQL();
        DataSet detailDataSet =
            QueryServiceHelper.queryDataSet(this.getClass().getName(), "mrp_cps_detail", detailSQL, new QFilter[] {qf}
                , null);

        // 按编辑原因拆分计划量、现有量与在途量
        detailDataSet = detailDataSet.updateField("s_planqty", "case when editreason = 'PLAN' then s_supplyqty else 0 end");
        detailDataSet = detailDataSet
            .addFields(
                new String[] {"case when editreason = 'PLAN' then 0 else (case when ishandle then s_supplyqty else 0 end) end",
                    "case when editreason = 'PLAN' then 0 else (case when ishandle then 0 else s_supplyqty end) end"},
                new String[] {"s_invqty", "s_wayqty"});

        String shortageSQL = this.getShortageSQL();
        DataSet shortageDataSet =
            QueryServiceHelper.queryDataSet(this.getClass().getName(), "mrp_cps_shortage", shortageSQL, new QFilter[] {
                qf}, null);
        // 计划数量为需求数量减去短缺数量，已有计划数量时再减去计划数量
        shortageDataSet = shortageDataSet.updateField("s_planqty", "case when NullToZero(s_planqty) = 0 then s_requireqty - abs(s_shortageqty) else s_requireqty - abs(s_shortageqty) - s_planqty end");
        shortageDataSet = shortageDataSet.addFields(
            new String[] {"case when ishandle then s_supplyqty - s_planqty else 0 end",
                "case when ishandle then 0 else s_supplyqty - s_planqty end"}, new String[] {"s_invqty", "s_wayqty"});

        DataSet union = detailDataSet.union(shortageDataSet);

        DataSet finish =
            union.groupBy(new String[] {"s_billno", "s_billrow", "s_material", "s_materialattr", "llc"}).max("s_configuredcode")
                .max("s_tracknumber").max("s_auxpty").sum("s_requireqty").max("s_requiredate").sum("s_supplyqty")
                .sum("s_invqty").sum("s_wayqty").sum("s_planqty").max("s_supplydate").sum("s_shortageqty").finish();

        RowMeta rowMeta = finish.getRowMeta();
        finish = finish.reduceGroup(new ReduceGroupFunction() {
            @Override
            public RowMeta getResultRowMeta() {
                return rowMeta;
            }

            @Override
            public Iterator<Object[]> reduce(Iterator<Row> iterator) {
                ArrayList<Object[]> arrays = new ArrayList<>(8);
                Date date = null;
                while (iterator.hasNext()) {
                    Object[] arr = new Object[rowMeta.getFieldCount()];
                    Row row = iterator.next();
                    for (int i = 0; i < rowMeta.getFields().length; i++) {
                        arr[i] = row.get(rowMeta.getFields()[i].getName());
                    }
                    if (!"0".equals(row.getString("llc"))
                        && row.getDate("s_supplydate") != null) {// 找到子件中供应最大日期
                        if (date == null || date.before(row.getDate("s_supplydate"))) {
                            date = row.getDate("s_supplydate");
                        }
                    }
                    arrays.add(arr);
                }
                for (Object[] arr : arrays) {// 将顶层中供应时间改为子件中最大供应日期
                    if ("0".equals(arr[rowMeta.getFieldIndex("llc")])) {
                        arr[rowMeta.getFieldIndex("s_supplydate")] = date;
                    }
                }
                return arrays.iterator();
            }
        });
        Set<Long> materialSet = new HashSet<>(16);
        finish.copy().forEach(row -> materialSet.add(row.getLong("s_material")));
        DataSet materialDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_material",
            "id,baseunit s_unit", new QFilter[] {new QFilter("id", "in", materialSet)}, null);

        DataSet dataSet =
            finish.join(materialDataSet).on("s_material", "id").select(finish.getRowMeta().getFieldNames(), materialDataSet.getRowMeta().getFieldNames())
                .finish();

        return dataSet.orderBy(new String[] {"llc asc"});
    }

    private String getDetailSQL() {

        StringBuilder sql = new StringBuilder();
        sql.append("entryentity.billno s_billno,entryentity.billentryseq s_billrow,");
        sql.append("entryentity.supmaterial s_material,entryentity.supconfigcode s_configuredcode,");
        sql.append("entryentity.suptracknumber s_tracknumber,entryentity.supplyauxpty s_auxpty,");
        sql.append("entryentity.demandqty s_requireqty,entryentity.demanddate s_requiredate,");
        sql.append("entryentity.supplyqty s_supplyqty,entryentity.supplydate s_supplydate,");
        sql.append("entryentity.ishandle ishandle,entryentity.supmaterialattr s_materialattr,");
        sql.append("entryentity.demandqty - entryentity.supplyqty s_shortageqty,entryentity.supplyqty s_planqty,");
        sql.append("entryentity.editreason editreason,entryentity.llc llc");

        return sql.toString();
    }

    private String getShortageSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("entryentity.billno s_billno,entryentity.billentryseq s_billrow,");
        sql.append("entryentity.material s_material,entryentity.configuredcode s_configuredcode,");
        sql.append("entryentity.tracknumber s_tracknumber,entryentity.demandauxpty s_auxpty,");
        sql.append("entryentity.srcdemandqty s_requireqty,entryentity.demanddate s_requiredate,");
        sql.append("entryentity.srcdemandqty - entryentity.adjustqty s_supplyqty,entryentity.supplydate s_supplydate,");
        sql.append("entryentity.ishandle ishandle,entryentity.materialattr s_materialattr,");
        sql.append("0-entryentity.adjustqty s_shortageqty,entryentity.supplyqty s_planqty,");
        sql.append("entryentity.editreason editreason,entryentity.llc llc");

        return sql.toString();

    }
}
