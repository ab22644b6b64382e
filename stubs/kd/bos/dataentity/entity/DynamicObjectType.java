// Stand-in for the platform's kd.bos.dataentity.entity.DynamicObjectType: the entity type of a DynamicObject, with its property metadata.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
