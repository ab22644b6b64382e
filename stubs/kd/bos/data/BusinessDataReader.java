// Stand-in for the platform's kd.bos.data.BusinessDataReader: loads the references an entity type describes, each from its "<name>_id" value out of H2. The one kind it knows is a FlexProp: its base material (bd_material) and its aux property (bd_auxproperty, with its value rows as entryentity).
package kd.bos.data;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.property.FlexProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BusinessDataReader {

    private BusinessDataReader() {
    }

    /** Sets each reference to its loaded row, or to null when no row has its id. */
    public static void loadRefence(DynamicObject[] objects, DynamicObjectType type) {
        for (Object property : type.getProperties().values()) {
            if (!(property instanceof FlexProp)) {
                continue;
            }
            String name = ((FlexProp) property).getName();
            String baseName = ((FlexProp) property).getBasePropertyKey();
            for (DynamicObject object : objects) {
                object.set(baseName, load("bd_material", object.get(baseName + "_id")));
                DynamicObject auxProperty = load("bd_auxproperty", object.get(name + "_id"));
                if (auxProperty != null) {
                    auxProperty.set("entryentity", values(auxProperty.getPkValue()));
                }
                object.set(name, auxProperty);
            }
        }
    }

    private static DynamicObject load(String entity, Object id) {
        return QueryServiceHelper.queryOne(entity, "*", new QFilter[] {new QFilter("id", "=", id)});
    }

    /** The aux property's value rows, in the order of their ids. */
    private static List<DynamicObject> values(Object auxPropertyId) {
        List<DynamicObject> values = new ArrayList<>();
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(BusinessDataReader.class.getName(), "bd_auxproperty_entry",
            "*", new QFilter[] {new QFilter("parentid", "=", auxPropertyId)}, "id")) {
            String[] names = dataSet.getRowMeta().getFieldNames();
            dataSet.forEach(row -> values.add(new DynamicObject(row, names)));
        }
        return values;
    }
}
