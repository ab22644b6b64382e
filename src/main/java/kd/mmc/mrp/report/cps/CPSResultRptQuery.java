/*
 * Builds the delivery result report, with one row per demand bill line and material. Each row
 * carries summed planned and assigned quantities, a derived status letter and the material's base
 * unit. query turns the filter into QFilters through getQFilter. It reads top-level (llc '0') rows
 * from mrp_cps_detail and mrp_cps_shortage using the column lists of getDetailSQL and
 * getShortageSQL, and unions them. It then aggregates, adds the latest start date per bill line,
 * and adds the unit. Both column lists keep the same aliases in the same order so the two sets can
 * be unioned.
 */
package kd.mmc.mrp.report.cps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CPSResultRptQuery extends AbstractReportListDataPlugin {

	/**
	 * Returns the report rows; when filter_status is set, only rows whose derived e_status is in
	 * that list are kept.
	 */
	@Override
	public DataSet query(ReportQueryParam param, Object rowData) throws Throwable {
		
		FilterInfo filter = param.getFilter();

		QFilter[] qFilter = getQFilter(filter);
		
		String detailSQL = getDetailSQL();
		// 获取环计算欠料
		DataSet detailDataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "mrp_cps_detail", detailSQL, qFilter, null);
		// Lower-level rows (llc not '0') only supply a date: the latest e_cpsdate per bill id and
		// entry id, which replaces the date on that line's top-level row; a top-level row without
		// lower-level rows is kept with no date.
		DataSet lowerDateDataSet = detailDataSet.copy().where("llc != '0'").select("e_billid,e_billentryid,e_cpsdate");
		lowerDateDataSet = lowerDateDataSet.groupBy(new String[] { "e_billid", "e_billentryid" }).max("e_cpsdate").finish();
		detailDataSet = detailDataSet.where("llc = '0'");
		// The top-level row's own date is dropped and re-added from lowerDateDataSet at the end of
		// the field list, where e_cpsdate also sits in getShortageSQL, so the field order matches
		// before the union.
		detailDataSet = detailDataSet.removeFields(new String[] {"e_cpsdate"});
		detailDataSet = detailDataSet.leftJoin(lowerDateDataSet).on("e_billid", "e_billid").on("e_billentryid", "e_billentryid").select(detailDataSet.getRowMeta().getFieldNames(), new String[] {"e_cpsdate"}).finish();
		
		// 配送计算欠料
		String shortageSQL = getShortageSQL();
		DataSet shortageDataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "mrp_cps_shortage", shortageSQL, qFilter, null);
		// Only top-level shortage rows are kept; unlike detail rows they keep their own e_cpsdate.
		shortageDataSet = shortageDataSet.where("llc = '0'");
		
		DataSet union = detailDataSet.union(shortageDataSet);
		// Turns the flag into a number, 1 for unhandled and 0 for handled, so the max per group
		// below is 1 as soon as any row of the line is unhandled.
		union = union.updateField("ishandle", "case when ishandle then 0 else 1 end");
		
		// 头规则，最新的日志、完结未处理 -- 取最新的计算日志 投放日期
		DataSet billLineDataSet = union.copy().groupBy(new String[] {"e_lognumber", "e_requireorg","e_billtype", "e_billid", "e_billentryid", "e_billno", "e_billrow" })
				.max("e_startdate").finish();
		// Copies the key fields under new names and drops the originals so the later join has no
		// clashing names; billLineDataSet supplies log number, org, bill type, bill no, row and
		// latest start date.
		billLineDataSet = billLineDataSet.addFields(new String[] {"e_billid", "e_billentryid"}, new String[] {"e_billid1", "e_billentryid1"});
		billLineDataSet = billLineDataSet.removeFields(new String[] {"e_billid", "e_billentryid"});

		// One row per bill line and material: quantities are summed, while codes, dates and the
		// numeric handle flag take their maximum.
		DataSet finish = union.groupBy(new String[] { "e_billid", "e_billentryid", "e_material"}).max("e_configuredcode")
				.max("e_tracknumber").max("e_auxpty").sum("e_cpsqty").max("e_requiredate").sum("e_cancpsqty")
				.max("e_cpsdate").max("ishandle").finish();
		
		// Checked in order: C when nothing is assigned, D when assigned is below planned, B when
		// any row is unhandled, else A. Example: planned 10, assigned 4 gives D; planned 10,
		// assigned 10, all handled gives A.
		finish = finish.addField("case when e_cancpsqty = 0 then 'C' else "
				+ "(case when e_cancpsqty < e_cpsqty then 'D' else "
				+ "(case when ishandle = 1 then 'B' else 'A' end) end) end", "e_status"); 
		
		// 单位
		Set<Long> materialSet = new HashSet<Long>(16);
		// Iterates a copy so that finish is not consumed before the join with the units.
		finish.copy().forEach(r -> materialSet.add(r.getLong("e_material")));
		DataSet materialDataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "bd_material", "id,baseunit e_unit",
				new QFilter[] { new QFilter("id", "in", materialSet) }, null);
		DataSet finishWithUnit = finish.join(materialDataSet).on("e_material", "id")
				.select(finish.getRowMeta().getFieldNames(), materialDataSet.getRowMeta().getFieldNames()).finish();
		
		finish = finishWithUnit.join(billLineDataSet).on("e_billid", "e_billid1").on("e_billentryid", "e_billentryid1").select(finishWithUnit.getRowMeta().getFieldNames(), billLineDataSet.getRowMeta().getFieldNames()).finish();
		String statuses = filter.getString("filter_status");
		if (statuses != null) {
			// Turns a comma-separated list into an IN clause: "A,C" becomes e_status in ('A','C');
			// the last item gets a closing quote, the others a quote and a comma.
			String[] split = statuses.split(",");

			StringBuilder s = new StringBuilder();
			s.append("e_status in ");
			s.append('(');
			for (int i = 0; i < split.length; i++) {
				s.append('\'').append(split[i]);
				if (i == split.length - 1) {
					s.append('\'');
				} else {
					s.append("',");
				}
			}
			s.append(')');
			finish = finish.filter(s.toString());
		}
		
		return finish;
	}

    /**
     * Detail columns: the supplying material, the demand quantity as planned quantity, the supply
     * quantity as assigned quantity and the log's createtime as start date.
     */
    private String getDetailSQL() {
    	StringBuilder sql = new StringBuilder();
    	sql.append("caculatelog e_lognumber,");										// 日志编号					
		sql.append("entryentity.requireorg e_requireorg,");							// 需求组织
		sql.append("entryentity.demandbilltype e_billtype,");						// 需求单据类型

		sql.append("entryentity.billid e_billid,entryentity.billentryid e_billentryid,");	// 需求单据id 行
		sql.append("entryentity.billno e_billno,entryentity.billentryseq e_billrow,");		// 需求单据编号 行
		sql.append("entryentity.supmaterial e_material,entryentity.configuredcode e_configuredcode,");		// 物料 配置码
		sql.append("entryentity.tracknumber e_tracknumber,entryentity.demandauxpty e_auxpty,");	// 跟踪号 辅助属性
		
		sql.append("entryentity.demandqty e_cpsqty,entryentity.demanddate e_requiredate,");	// 计划配送数量、要货日期
		sql.append("entryentity.supplyqty e_cancpsqty,entryentity.ishandle ishandle,");	// 分配数量 是否处理完结
		
		// 取计算日志的投放时间
		sql.append("createtime e_startdate,");	// 投放时间
		sql.append("entryentity.llc llc,");	
		sql.append("entryentity.supplydate e_cpsdate");														// 配送日期
    	return sql.toString();
    }
	
	/**
	 * Same aliases and order as getDetailSQL; assigned quantity is srcdemandqty minus adjustqty,
	 * e.g. 10 and 3 give 7, and e_startdate is always null here.
	 */
	private String getShortageSQL() {
		StringBuilder sql = new StringBuilder();
		sql.append("caculatelog e_lognumber,");										// 日志编号					
		sql.append("entryentity.requireorg e_requireorg,");							// 需求组织
		sql.append("entryentity.demandbilltype e_billtype,");						// 需求单据类型

		sql.append("entryentity.billid e_billid,entryentity.billentryid e_billentryid,");	// 需求单据id 行
		sql.append("entryentity.billno e_billno,entryentity.billentryseq e_billrow,");		// 需求单据编号 行
		sql.append("entryentity.material e_material,entryentity.configuredcode e_configuredcode,");		// 物料 配置码
		sql.append("entryentity.tracknumber e_tracknumber,entryentity.demandauxpty e_auxpty,");	// 跟踪号 辅助属性
		
		sql.append("entryentity.srcdemandqty e_cpsqty,entryentity.demanddate e_requiredate,");	// 配送数量、需求日期
		sql.append("entryentity.srcdemandqty - entryentity.adjustqty e_cancpsqty,entryentity.ishandle ishandle,");	// 分配数量 处理完结
		
		sql.append("null e_startdate,");	// 投放时间
		sql.append("entryentity.llc llc,");	
		sql.append("entryentity.supplydate e_cpsdate");												// 配送日期
		return sql.toString();
    }
	
    /**
     * filter_log must be set, since its number is matched against caculatelog; the other filters
     * are added only when present, and bill type and bill no also skip empty strings. The same
     * array is used for both entities.
     */
    private QFilter[] getQFilter(FilterInfo filter) {

		List<QFilter> qfList = new ArrayList<>();

		DynamicObject runlog = filter.getDynamicObject("filter_log");
		QFilter qf = new QFilter("caculatelog", "=", runlog.getString("number"));
		qfList.add(qf);

		if (filter.getValue("filter_requireorg") != null)
			qfList.add(new QFilter("entryentity.requireorg", "=", filter.getDynamicObject("filter_requireorg").getPkValue()));

		if (filter.getValue("filter_billtype") != null && !"".equals(filter.getString("filter_billtype")))
			qfList.add(new QFilter("entryentity.demandbilltype", "=", filter.getString("filter_billtype")));

		if(filter.getValue("filter_billno") != null && !"".equals(filter.getString("filter_billno")))
			qfList.add(new QFilter("entryentity.billno","=",filter.getString("filter_billno")));

		if (filter.getValue("filter_rowno") != null)
			qfList.add(new QFilter("entryentity.billentryseq", "=", filter.getInt("filter_rowno")));

		if (filter.getValue("filter_material") != null)
			qfList.add(new QFilter("entryentity.material", "=", filter.getDynamicObject("filter_material").getPkValue()));

		return qfList.toArray(new QFilter[0]);
	}
	
}
