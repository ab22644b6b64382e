// Stand-in for the platform's kd.bos.entity.datamodel.IDataModel: the field values of a form.
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);
}
