// Stand-in for the platform's kd.bos.entity.report.AbstractReportListDataPlugin: the query plug-in of a report list.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {

    private ReportQueryParam queryParam;

    /** The rows of the list; rowData is the expanded row's data, or null for the list itself. */
    public abstract DataSet query(ReportQueryParam param, Object rowData) throws Throwable;

    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return columns;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }
}
