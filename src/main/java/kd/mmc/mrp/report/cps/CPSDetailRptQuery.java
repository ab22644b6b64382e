/*
 * Builds the rows of the detail report from the supply-detail and shortage entries of the chosen
 * calculation log. The same filters apply to both source queries, and both select the same aliases
 * in the same order, so their rows can be unioned. After the union, rows are grouped per demand
 * bill entry, and each top-level row takes the latest child supply date. Each row is then joined
 * to its material's base unit and to a per-entry top-level summary. The result is sorted by bill
 * id, entry id and level.
 */
package kd.mmc.mrp.report.cps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.ReduceGroupFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CPSDetailRptQuery extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam param, Object rowData) throws Throwable {

        FilterInfo filter = param.getFilter();
        //构建过滤条件
        QFilter[] qFilter = getQFilter(filter);

        //供给明细
        String detailSQL = this.getDetailSQL();
        // Both queries must keep identical column lists, because the union below stacks their
        // rows.
        DataSet detailDataSet =
            QueryServiceHelper.queryDataSet(this.getClass().getName(), "mrp_cps_detail", detailSQL, qFilter, null);
        String shortageSQL = this.getShortageSQL();
        DataSet shortageDataSet =
            QueryServiceHelper.queryDataSet(this.getClass().getName(), "mrp_cps_shortage", shortageSQL, qFilter, null);
        //取顶层物料基本信息
        DataSet detailTopDataSet = detailDataSet.copy().where("e_level = '0'").select(
            "e_billid e_billid1,e_billentryid e_billentryid1,e_material e_topmaterial,e_requireqty,e_configuredcode,e_tracknumber,e_auxpty");
        // 供应类型为空且有供应数量时，将类型设置为“齐套建议计划”
        shortageDataSet = shortageDataSet.updateField("e_supplybilltype", String.format(
            "case when e_supplybilltype = '' then (case when e_supplyqty > 0 then '%s' else '' end) else e_supplybilltype end",
            ResManager.loadKDString("齐套建议计划", "CPSDetailRptQuery_0", "mmc-mrp-report")));
        // Top-level rows are those whose e_level is '0'. Only identifying columns are kept,
        // renamed so they can be joined back to every row of the same bill entry.
        DataSet shortageTopDataSet = shortageDataSet.copy().where("e_level = '0'").select(
            "e_billid e_billid1,e_billentryid e_billentryid1,e_material e_topmaterial,e_requireqty,e_configuredcode,e_tracknumber,e_auxpty");
        DataSet topUnionDataSet = detailTopDataSet.union(shortageTopDataSet);
        // A bill entry can have a top-level row in both the detail and shortage sets. Their
        // require quantities are added into e_cpsqty (for example, 60 and 40 give 100). The max
        // aggregates just pick one value for the other top fields.
        DataSet topDataSet =
            topUnionDataSet.groupBy(new String[] {"e_billid1", "e_billentryid1"}).max("e_topmaterial").sum("e_requireqty", "e_cpsqty").max("e_configuredcode", "e_topconfiguredcode")
                .max("e_tracknumber", "e_toptracknumber").max("e_auxpty", "e_topauxpty").finish();

        DataSet union = detailDataSet.union(shortageDataSet);

        // This child-material filter runs after topDataSet is built, so the top summary still
        // reflects the whole bill entry.
        if (filter.getValue("filter_childmaterial") != null) {
            union = union.where("e_material = " + filter.getDynamicObject("filter_childmaterial").getPkValue());
        }

        // The meta is captured before grouping, and the reduce function returns rows in exactly
        // this layout.
        RowMeta rowMeta = union.getRowMeta();
        union = union.groupBy(new String[] {"e_billid", "e_billentryid"}).reduceGroup(new ReduceGroupFunction() {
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
                    // Only child rows (level other than '0') with a supply date take part in the
                    // maximum.
                    if (!"0".equals(row.getString("e_level"))
                        && row.getDate("e_supplydate") != null) {// 找到子件中供应最大日期
                        if (date == null || date.before(row.getDate("e_supplydate"))) {
                            date = row.getDate("e_supplydate");
                        }
                    }
                    arrays.add(arr);
                }
                // For example, if the children have supply dates on day 3 and day 10, the top row
                // gets day 10. If no child has a date, the top row's supply date becomes null.
                for (Object[] arr : arrays) {// 将顶层中供应时间改为子件中最大供应日期
                    if ("0".equals(arr[rowMeta.getFieldIndex("e_level")])) {
                        arr[rowMeta.getFieldIndex("e_supplydate")] = date;
                    }
                }
                return arrays.iterator();
            }
        });

        Set<Long> materialSet = new HashSet<>(16);
        // A copy is iterated so that union itself is still unread for the join below.
        union.copy().forEach(row -> materialSet.add(row.getLong("e_material")));
        DataSet materialDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_material",
            "id,baseunit e_unit", new QFilter[] {new QFilter("id", "in", materialSet)}, null);

        DataSet dataSet =
            union.join(materialDataSet).on("e_material", "id").select(union.getRowMeta().getFieldNames(), materialDataSet.getRowMeta().getFieldNames()).finish();
        // The join matches on both bill id and entry id, which adds the e_topmaterial, e_cpsqty
        // and top configured code, track number and aux property columns.
        DataSet finish =
            dataSet.join(topDataSet).on("e_billid", "e_billid1").on("e_billentryid", "e_billentryid1").select(dataSet
                .getRowMeta().getFieldNames(), topDataSet.getRowMeta().getFieldNames()).finish();

        return finish.orderBy(new String[] {"e_billid", "e_billentryid", "e_level"});
    }

    /**
     * filter_log is dereferenced without a null check, so a log must already be selected. The
     * log's number, not its id, is matched against caculatelog.
     */
    private QFilter[] getQFilter(FilterInfo filter) {
        List<QFilter> qfList = new ArrayList<>();
        DynamicObject runlog = filter.getDynamicObject("filter_log");
        qfList.add(new QFilter("caculatelog", "=", runlog.getString("number")));

        if (filter.getValue("filter_requireorg") != null) {
            qfList.add(
                new QFilter("entryentity.requireorg", "=", filter.getDynamicObject("filter_requireorg").getPkValue()));
        }
        // Text filters are skipped when they are null or an empty string, so a cleared field does
        // not narrow the result.
        if (filter.getValue("filter_billtype") != null && !"".equals(filter.getString("filter_billtype"))) {
            qfList.add(new QFilter("entryentity.demandbilltype", "=", filter.getString("filter_billtype")));
        }
        if (filter.getValue("filter_billno") != null && !"".equals(filter.getString("filter_billno"))) {
            qfList.add(new QFilter("entryentity.billno", "=", filter.getString("filter_billno")));
        }
        // The row number filter is matched as an integer against billentryseq.
        if (filter.getValue("filter_rowno") != null) {
            qfList.add(new QFilter("entryentity.billentryseq", "=", filter.getInt("filter_rowno")));
        }
        if (filter.getValue("filter_material") != null) {
            qfList.add(
                new QFilter("entryentity.material", "=", filter.getDynamicObject("filter_material").getPkValue()));
        }

        return qfList.toArray(new QFilter[0]);
    }

    /**
     * Detail rows describe the supply side, so material, attribute, configured code, track number
     * and aux property come from the sup* fields. The shortage quantity is demand minus supply.
     */
    private String getDetailSQL() {

        StringBuilder sql = new StringBuilder();
        sql.append("caculatelog e_lognumber,entryentity.requireorg e_requireorg,");
        sql.append("entryentity.demandbilltype e_billtype,");
        sql.append("entryentity.billid e_billid,entryentity.billentryid e_billentryid,");
        sql.append("entryentity.billno e_billno,entryentity.billentryseq e_billrow,");
        sql.append("entryentity.llc e_level,entryentity.supmaterial e_material,");
        sql.append("entryentity.supmaterialattr e_materialattr,entryentity.supconfigcode e_configuredcode,");
        sql.append("entryentity.suptracknumber e_tracknumber,entryentity.supplyauxpty e_auxpty,");
        sql.append("entryentity.demandqty e_requireqty,entryentity.demanddate e_requiredate,");
        sql.append("entryentity.supplyqty e_supplyqty,entryentity.supplydate e_supplydate,");
        sql.append("entryentity.supplybilltype e_supplybilltype,entryentity.supplybillno e_supplybillno,");
        sql.append("entryentity.supplybillentryseq e_supplybillrow,");
        sql.append("entryentity.demandqty - entryentity.supplyqty e_shortageqty,entryentity.supplydetail e_supplydetail");

        return sql.toString();

    }

    /**
     * Shortage rows take material data from the demand-side fields. The supply quantity is
     * srcdemandqty minus adjustqty, and the shortage quantity is the negated adjustqty. For
     * example, with 100 and 30, the supply quantity is 70 and the shortage quantity is -30.
     */
    private String getShortageSQL() {

        StringBuilder sql = new StringBuilder();
        sql.append("caculatelog e_lognumber,entryentity.requireorg e_requireorg,");
        sql.append("entryentity.demandbilltype e_billtype,");
        sql.append("entryentity.billid e_billid,entryentity.billentryid e_billentryid,");
        sql.append("entryentity.billno e_billno,entryentity.billentryseq e_billrow,");
        // The aliases and their order must match getDetailSQL, or the union in query would
        // misalign columns.
        sql.append("entryentity.llc e_level,entryentity.material e_material,");
        sql.append("entryentity.materialattr e_materialattr,entryentity.configuredcode e_configuredcode,");
        sql.append("entryentity.tracknumber e_tracknumber,entryentity.demandauxpty e_auxpty,");
        sql.append("entryentity.srcdemandqty e_requireqty,entryentity.demanddate e_requiredate,");
        sql.append("entryentity.srcdemandqty - entryentity.adjustqty e_supplyqty,entryentity.supplydate e_supplydate,");
        sql.append("entryentity.supplybilltype e_supplybilltype,entryentity.supplybillno e_supplybillno,");
        sql.append("entryentity.supplybillentryseq e_supplybillrow,");
        sql.append(
            "0-entryentity.adjustqty e_shortageqty,entryentity.supplydetail e_supplydetail");

        return sql.toString();

    }
}
