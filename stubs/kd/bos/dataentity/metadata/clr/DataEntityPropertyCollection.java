// Stand-in for the platform's kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection: an entity type's property metadata by name; empty until a caller describes a property.
package kd.bos.dataentity.metadata.clr;

import java.util.HashMap;

public class DataEntityPropertyCollection extends HashMap<String, Object> {
}
