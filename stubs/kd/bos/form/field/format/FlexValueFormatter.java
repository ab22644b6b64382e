// Stand-in for the platform's kd.bos.form.field.format.FlexValueFormatter: the stand-in's entities describe no flex properties, so there is nothing it can format.
package kd.bos.form.field.format;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FlexProp;

public class FlexValueFormatter {

    public Object getDisplayValueForReport(DynamicObject data, FlexProp flexProp, String basePropertyKey) {
        throw new UnsupportedOperationException("the stand-in describes no flex property to format");
    }
}
