// Stand-in for the platform's kd.bos.form.field.format.FlexValueFormatter: the texts of a loaded flex property's values, which need its loaded base material.
package kd.bos.form.field.format;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FlexProp;

public class FlexValueFormatter {

    /** The value texts of the aux property, in their order, as an ArrayList. */
    @SuppressWarnings("unchecked")
    public Object getDisplayValueForReport(DynamicObject data, FlexProp flexProp, String basePropertyKey) {
        if (data.getDynamicObject(basePropertyKey) == null) {
            throw new IllegalArgumentException("no " + basePropertyKey + " is loaded for " + flexProp.getName());
        }
        ArrayList<String> texts = new ArrayList<>();
        for (DynamicObject value : (List<DynamicObject>) data.getDynamicObject(flexProp.getName()).get("entryentity")) {
            texts.add(value.getString("name"));
        }
        return texts;
    }
}
