// Stand-in for the platform's kd.bos.entity.report.AbstractReportColumn: a column of a report list.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
}
