/*
 * Base of the plan analysis report form plug-ins. It is the form's F7 listener, so a subclass can
 * register itself on its basedata fields and add to beforeF7Select, and it gives the subclass the
 * algo key under which the subclass runs its queries.
 */
package kd.mmc.mrp.report.plananalysis;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public abstract class AbstractMRPRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    protected String algoKey = this.getClass().getName();

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
    }
}
