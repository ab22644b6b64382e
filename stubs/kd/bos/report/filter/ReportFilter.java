// Stand-in for the platform's kd.bos.report.filter.ReportFilter: the filter panel of a report, whose search runs the report.
package kd.bos.report.filter;

import kd.bos.form.control.Control;

public class ReportFilter extends Control {

    private final Runnable search;

    public ReportFilter(String key, Runnable search) {
        super(key);
        this.search = search;
    }

    public void search() {
        search.run();
    }
}
