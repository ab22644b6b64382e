// Stand-in for the platform's kd.bos.algo.RowMeta: the ordered fields of a DataSet's rows.
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public Field[] getFields() {
        return fields;
    }

    public int getFieldCount() {
        return fields.length;
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }

    /** The index of the named field; a name the rows do not have is refused. */
    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + Arrays.toString(getFieldNames()));
    }
}
