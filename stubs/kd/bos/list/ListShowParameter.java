// Stand-in for the platform's kd.bos.list.ListShowParameter: an entity list to open, such as the one an F7 field picks from.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    @Override
    public String toString() {
        return super.toString() + " filters " + listFilterParameter.getQFilters();
    }
}
