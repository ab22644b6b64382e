// Stand-in for the platform's kd.bos.servicehelper.QueryServiceHelper: reads an entity's rows from H2, joining its entry rows as entryentity when asked for.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entity, selectFields, filters, orderBy, -1);
    }

    /**
     * The header table is named as the entity; its entry rows, in the table entity_entry, join as
     * entryentity when a field or filter names entryentity. top is the most rows kept, -1 for all.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<Object> params = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        for (QFilter filter : filters) {
            conditions.add(filter.toSql(params));
        }
        String where = conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
        StringBuilder sql = new StringBuilder("SELECT ").append(selectFields).append(" FROM ").append(entity);
        if ((selectFields + where + orderBy).contains("entryentity.")) {
            sql.append(" LEFT JOIN ").append(entity).append("_entry entryentity ON entryentity.parentid = ")
                .append(entity).append(".id");
        }
        sql.append(where);
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (top >= 0) {
            sql.append(" LIMIT ?");
            params.add(top);
        }
        return DataSet.fromQuery(sql.toString(), params);
    }

    /** The first matching row, or null when none matches. */
    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        try (DataSet dataSet = queryDataSet(QueryServiceHelper.class.getName(), entity, selectFields, filters, null, 1)) {
            return dataSet.hasNext() ? new DynamicObject(dataSet.next(), dataSet.getRowMeta().getFieldNames()) : null;
        }
    }
}
