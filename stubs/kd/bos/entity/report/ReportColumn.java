// Stand-in for the platform's kd.bos.entity.report.ReportColumn: a report column bound to one field of the rows.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

public class ReportColumn extends AbstractReportColumn {

    /**
     * Caption, field type, display property and zero-show are never read here, unlike the
     * platform's column.
     */
    private LocaleString caption;
    private String fieldKey;
    private String fieldType;
    private String displayProp;
    private boolean zeroShow;
    private boolean hide;

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isHide() {
        return hide;
    }
}
