// Stand-in for the platform's kd.bos.algo.Field: one named, typed field of a RowMeta.
package kd.bos.algo;

import kd.bos.algo.datatype.DateType;

public class Field {

    private final String name;
    private final DateType dataType;

    public Field(String name, DateType dataType, boolean nullable) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public DateType getDataType() {
        return dataType;
    }
}
