// Stand-in for the platform's kd.bos.data.BusinessDataReader: the stand-in's DynamicObjects hold plain values, so there are no references to load.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;

public class BusinessDataReader {

    private BusinessDataReader() {
    }

    public static void loadRefence(DynamicObject[] objects, DynamicObjectType type) {
    }
}
