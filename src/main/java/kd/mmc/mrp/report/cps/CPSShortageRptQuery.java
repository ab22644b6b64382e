/*
 * Builds the delivery shortage report, showing for each demand bill line the required, supplied,
 * shortage and plan quantities of each material. Supply is split into plan, handled (e_invqty) and
 * unhandled (e_wayqty) parts. query reads mrp_cps_detail and mrp_cps_shortage with the same
 * filters and derives the split separately for each source. It then unions them, dates each
 * top-level row by its latest lower-level supply date and adds base units. It groups by material
 * or by level according to groyptype and joins in the top-level data of each bill line. getColumns
 * hides the level column in material mode.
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
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**=========================================
 * Title: 配送欠料表
 * =========================================
 * 
 * 指示需求单据或需求行或需物料的配送欠料情况
 * 
 */

public class CPSShortageRptQuery extends AbstractReportListDataPlugin {

	/* (non-Javadoc)
	 * @see kd.bos.entity.report.AbstractReportListDataPlugin#query(kd.bos.entity.report.ReportQueryParam, java.lang.Object)
	 */

	@Override
	public DataSet query(ReportQueryParam param, Object rowData) throws Throwable {
		
		FilterInfo filter = param.getFilter();

		QFilter[] qFilter = getQFilter(filter);
		
		String detailSQL = getDetailSQL();
		// 获取环计算欠料
		DataSet detailDataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "mrp_cps_detail", detailSQL, qFilter, null);

		// Each detail row's supply lands in exactly one part: plan when editreason is PLAN,
		// otherwise handled or unhandled by ishandle. Example: supply 5, reason not PLAN, handled
		// gives plan 0, e_invqty 5, e_wayqty 0.
		detailDataSet = detailDataSet.updateField("e_planqty", "case when editreason = 'PLAN' then e_supplyqty else 0 end");
		detailDataSet = detailDataSet.addFields(new String[] {"case when editreason = 'PLAN' then 0 else (case when ishandle then e_supplyqty else 0 end) end",
				"case when editreason = 'PLAN' then 0 else (case when ishandle then 0 else e_supplyqty end) end"}, new String[] {"e_invqty","e_wayqty"});
		
		// 配送计算欠料
		String shortageSQL = getShortageSQL();
		DataSet shortageDataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "mrp_cps_shortage", shortageSQL, qFilter, null);
		
		// e_planqty arrives as supplyqty from getShortageSQL and becomes required minus the
		// absolute shortage, less that supply when nonzero. Example: required 10, adjust 3
		// (shortage -3), supply 2 gives 10 - 3 - 2 = 5; supply 0 gives 7.
		shortageDataSet = shortageDataSet.updateField("e_planqty", "case when NullToZero(e_planqty) = 0 then e_requireqty - abs(e_shortageqty) else e_requireqty - abs(e_shortageqty) - e_planqty end");
		// The rest of e_supplyqty goes to e_invqty if handled or e_wayqty if not; with required
		// 10, adjust 3 and plan 5 that is 7 - 5 = 2.
		shortageDataSet = shortageDataSet.addFields(new String[] {"case when ishandle then e_supplyqty - e_planqty else 0 end",
				"case when ishandle then 0 else e_supplyqty - e_planqty end"}, new String[] {"e_invqty","e_wayqty"});
		
		// 父项单据
		DataSet detailTopDataSet = detailDataSet.copy().where("e_level = '0'").select("e_billid e_billid1,e_billentryid e_billentryid1,e_material e_topmaterial,e_requireqty,e_configuredcode,e_tracknumber,e_auxpty");
		DataSet shortageTopDataSet = shortageDataSet.copy().where("e_level = '0'").select("e_billid e_billid1,e_billentryid e_billentryid1,e_material e_topmaterial,e_requireqty,e_configuredcode,e_tracknumber,e_auxpty");
		DataSet topUnionDataSet = detailTopDataSet.union(shortageTopDataSet);
		// Top-level (e_level '0') rows of both sources, keys renamed, reduce to one row per bill
		// line: top material, configuration, track number and auxiliary property by max, and the
		// summed required quantity as e_cpsqty.
		DataSet topdataSet = topUnionDataSet.groupBy(new String[] { "e_billid1","e_billentryid1"}).max("e_topmaterial").sum("e_requireqty","e_cpsqty").max("e_configuredcode","e_topconfiguredcode").max("e_tracknumber","e_toptracknumber")
				.max("e_auxpty","e_topauxpty").finish();

		// 配送明细
		DataSet alldataSet = detailDataSet.union(shortageDataSet);
		
		// 按所选子项物料过滤
		if(filter.getValue("filter_childmaterial") != null) {
			// Applied after the top-level rows were taken, so topdataSet still covers every bill
			// line; the material id is written straight into the expression.
			alldataSet = alldataSet.where("e_material = " + filter.getDynamicObject("filter_childmaterial").getPkValue());
		}
		
		// 取配送明细的最大配送日期
		RowMeta rowMeta  = alldataSet.getRowMeta();
		// Per bill line every row is kept, but level-0 rows get the latest e_supplydate of the
		// line's lower-level rows, or null when none has a date. Example: lower levels dated day 5
		// and day 9 give the top row day 9.
		alldataSet = alldataSet.groupBy(new String[] {"e_billid", "e_billentryid"}).reduceGroup(new ReduceGroupFunction() {

			@Override
			public RowMeta getResultRowMeta() {
				// The output keeps the input field layout, so later unit joins and groupings see
				// the same columns.
				return rowMeta;
			}
			@Override
			public Iterator<Object[]> reduce(Iterator<Row> iterator) {
				ArrayList<Object[]> arrays = new ArrayList<>(8);
				Date date = null;
				while (iterator.hasNext()) {
					Object[] arr = new Object[rowMeta.getFieldCount()];
					Row row = iterator.next();
					
					// Copies each field by name, in rowMeta order, into a new array so values can
					// be changed before returning.
					for (int i = 0; i < rowMeta.getFields().length; i++) {
						arr[i] = row.get(rowMeta.getFields()[i].getName());
					}
					if(!"0".equals(row.getString("e_level")) && row.getDate("e_supplydate") != null) {
						if(date == null || date.before(row.getDate("e_supplydate")))
						    date = row.getDate("e_supplydate");
					}
					arrays.add(arr);
				}
				
				// Second pass runs after all rows of the group were read, because only then is the
				// latest date known.
				for(Object[] arr : arrays) {
					if ("0".equals(arr[rowMeta.getFieldIndex("e_level")])) {
						arr[rowMeta.getFieldIndex("e_supplydate")] = date;
					}
				}
				return arrays.iterator();
			}
		});
		
		// 单位
		Set<Long> materialSet = new HashSet<Long>(16);
		// Iterates a copy so that alldataSet is still available for the join with the units.
		alldataSet.copy().forEach(r -> materialSet.add(r.getLong("e_material")));
		DataSet materialDataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "bd_material", "id,baseunit e_unit", new QFilter[] { new QFilter("id", "in", materialSet)}, null);
		DataSet finish = alldataSet.join(materialDataSet).on("e_material", "id").select(alldataSet.getRowMeta().getFieldNames(), materialDataSet.getRowMeta().getFieldNames()).finish();
        
        // 分组：物料汇总模式汇总 按组织、需求单据类型、物料分组，
 		String groupType = filter.getString("groyptype");
 		// Only the value A selects the material summary; any other value, including none, selects
 		// the per-level grouping.
 		if("A".equals(groupType)) {
 			finish = group4Summary(finish);
 		}else {
 			// 物料分层模式，按层级分组
        	finish = group4Layered(finish);
 		}
 		
 		// 添加单据行级物料数据 单据维度
 		finish = finish.join(topdataSet).on("e_billid", "e_billid1").on("e_billentryid", "e_billentryid1").select(finish.getRowMeta().getFieldNames(), topdataSet.getRowMeta().getFieldNames()).finish();

 		// Rows are sorted by bill line, and in layered mode by level within each line.
 		return "A".equals(groupType) ? finish.orderBy(new String[] {"e_billid","e_billentryid"}) : finish.orderBy(new String[] {"e_billid","e_billentryid","e_level"});
	}

	// 多层级汇总
	private DataSet group4Layered(DataSet dataSet) {
		// The key includes e_level, so each material gets one row per level of each bill line;
		// quantities are summed, unit, codes and dates take the max.
		dataSet = dataSet.groupBy(new String[] { "e_lognumber", "e_requireorg", "e_billtype", "e_billno",
				"e_billrow", "e_billid", "e_billentryid", "e_material","e_materialattr","e_level"})
				.max("e_unit")
				.max("e_configuredcode")
				.max("e_tracknumber")
				.max("e_auxpty")
				.sum("e_requireqty")
				.max("e_requiredate")
				.sum("e_supplyqty")
				.sum("e_invqty")
				.sum("e_wayqty")
				.sum("e_planqty")
				.max("e_supplydate")
				.sum("e_shortageqty")
				.finish();
		return dataSet;
	}
	
	// 按物料汇总
	private DataSet group4Summary(DataSet dataSet) {
		// Same aggregation as group4Layered without e_level, so a material appearing on several
		// levels of one bill line collapses into one row with summed quantities.
		dataSet = dataSet.groupBy(new String[] { "e_lognumber", "e_requireorg", "e_billtype", "e_billno",
				"e_billrow", "e_billid", "e_billentryid", "e_material","e_materialattr"})
				.max("e_unit")
				.max("e_configuredcode")
				.max("e_tracknumber")
				.max("e_auxpty")
				.sum("e_requireqty")
				.max("e_requiredate")
				.sum("e_supplyqty")
				.sum("e_invqty")
				.sum("e_wayqty")
				.sum("e_planqty")
				.max("e_supplydate")
				.sum("e_shortageqty")
				.finish();
		return dataSet;
	}
	
	/**
	 * Same rules as CPSResultRptQuery.getQFilter: the log number always, the other filters only
	 * when set and, for text values, non-empty.
	 */
	private QFilter[] getQFilter(FilterInfo filter) {

		List<QFilter> qfList = new ArrayList<>();
		
		DynamicObject runlog = filter.getDynamicObject("filter_log");	
		QFilter qf = new QFilter("caculatelog", "=", runlog.getString("number"));
		qfList.add(qf);

		if (filter.getValue("filter_requireorg") != null)
			qfList.add(new QFilter("entryentity.requireorg", "=", filter.getDynamicObject("filter_requireorg").getPkValue()));

		if(filter.getValue("filter_billtype") != null && !"".equals(filter.getString("filter_billtype")))
			qfList.add(new QFilter("entryentity.demandbilltype", "=", filter.getString("filter_billtype")));

		if(filter.getValue("filter_billno") != null && !"".equals(filter.getString("filter_billno")))
			qfList.add(new QFilter("entryentity.billno","=",filter.getString("filter_billno")));

		if (filter.getValue("filter_rowno") != null)
			qfList.add(new QFilter("entryentity.billentryseq", "=", filter.getInt("filter_rowno")));

		if (filter.getValue("filter_material") != null)
			qfList.add(new QFilter("entryentity.material", "=", filter.getDynamicObject("filter_material").getPkValue()));

		return qfList.toArray(new QFilter[0]);
	}
	
    /**
     * Detail columns describe the supplying side (supmaterial, supconfigcode, suptracknumber);
     * shortage is demand minus supply, e.g. 10 and 6 give 4, and e_planqty starts as supplyqty
     * before query overwrites it.
     */
    private String getDetailSQL() {
    	StringBuilder sql = new StringBuilder();
    	sql.append("caculatelog e_lognumber,");										// 日志编号					
		sql.append("entryentity.requireorg e_requireorg,");							// 需求组织
		sql.append("entryentity.demandbilltype e_billtype,");						// 需求单据类型

		sql.append("entryentity.billid e_billid,entryentity.billentryid e_billentryid,");	// 需求单据id 行
		sql.append("entryentity.billno e_billno,entryentity.billentryseq e_billrow,");		// 需求单据编号 行
		sql.append("entryentity.llc e_level,entryentity.supmaterial e_material,");			// 层级 物料
		sql.append("entryentity.supmaterialattr e_materialattr,entryentity.supconfigcode e_configuredcode,");		// 物料属性 配置码
		sql.append("entryentity.suptracknumber e_tracknumber,entryentity.supplyauxpty e_auxpty,");	// 跟踪号 辅助属性
		
		sql.append("entryentity.demandqty e_requireqty,entryentity.demanddate e_requiredate,");	// 需求数量、需求日期
		sql.append("entryentity.supplyqty e_supplyqty,entryentity.supplydate e_supplydate,");	// 供给数量 供给终止日期
		sql.append("entryentity.ishandle ishandle,entryentity.editreason editreason,");			// 是否处理完结、修改原因
		sql.append("entryentity.demandqty - entryentity.supplyqty e_shortageqty," );			// 欠料数量
		sql.append("entryentity.supplyqty e_planqty");														// 计划数
    	return sql.toString();
    }
	
	/**
	 * Same aliases and order as getDetailSQL: supply is srcdemandqty minus adjustqty, shortage is
	 * the negated adjustqty (adjust 3 gives -3), and e_planqty carries supplyqty into the formula
	 * in query.
	 */
	private String getShortageSQL() {
		StringBuilder sql = new StringBuilder();
		sql.append("caculatelog e_lognumber,");										// 日志编号					
		sql.append("entryentity.requireorg e_requireorg,");							// 需求组织
		sql.append("entryentity.demandbilltype e_billtype,");						// 需求单据类型

		sql.append("entryentity.billid e_billid,entryentity.billentryid e_billentryid,");	// 需求单据id 行
		sql.append("entryentity.billno e_billno,entryentity.billentryseq e_billrow,");		// 需求单据编号 行
		sql.append("entryentity.llc e_level,entryentity.material e_material,");				// 层级 物料
		sql.append("entryentity.materialattr e_materialattr,entryentity.configuredcode e_configuredcode,");		// 物料属性 配置码
		sql.append("entryentity.tracknumber e_tracknumber,entryentity.demandauxpty e_auxpty,");	// 跟踪号 辅助属性
		
		sql.append("entryentity.srcdemandqty e_requireqty,entryentity.demanddate e_requiredate,");	// 需求数量、需求日期
		sql.append("entryentity.srcdemandqty - entryentity.adjustqty e_supplyqty,entryentity.supplydate e_supplydate,");	// 供给数量 供给日期
		sql.append("entryentity.ishandle ishandle,entryentity.editreason editreason,");	
		sql.append("0 - entryentity.adjustqty e_shortageqty," );			// 欠料数量
		sql.append("entryentity.supplyqty e_planqty");
		return sql.toString();
    }
	
	@Override
	public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
		// In mode A, removes the first column whose field key is contained in the text e_level,
		// which hides the level column; other modes return the list unchanged.
		ReportQueryParam queryParam = this.getQueryParam();
		final FilterInfo filter = queryParam.getFilter();
		
		// 物料模式下隐藏层级列
		String type = filter.getString("groyptype");
		if("A".equals(type)) {
			Iterator<AbstractReportColumn> iterator = columns.iterator();
			while(iterator.hasNext()) {
				ReportColumn next = (ReportColumn) iterator.next();
				if("e_level".contains(next.getFieldKey())) {
					iterator.remove();
					break;
				}
			}
		}
		
		return columns;
	}
}
