// Stand-in for the platform's kd.bos.orm.query.QFilter: conditions "=", "!=" and "in" on entity properties, joined by and.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QFilter {

    private static final List<String> OPERATORS = List.of("=", "!=", "in");

    private final String property;
    private final String cp;
    private final Object value;
    /**
     * Conditions here can only be joined by and, while the platform's QFilter also joins them by
     * or.
     */
    private final List<QFilter> ands = new ArrayList<>();

    /** Refuses any operator other than "=", "!=" and "in". */
    public QFilter(String property, String cp, Object value) {
        // Operators such as ">" or "like" are refused in this stub but accepted by the platform's
        // QFilter.
        if (!OPERATORS.contains(cp)) {
            throw new IllegalArgumentException("QFilter operator not supported: \"" + cp + "\"");
        }
        this.property = property;
        this.cp = cp;
        this.value = value instanceof Character ? value.toString() : value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    private Collection<?> values() {
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
    }

    /** The SQL condition, with a ? for each value, which is added to params. */
    public String toSql(List<Object> params) {
        StringBuilder sql = new StringBuilder("(").append(property);
        if ("in".equals(cp)) {
            Collection<?> values = values();
            params.addAll(values);
            sql.append(" IN (").append(String.join(",", Collections.nCopies(values.size(), "?"))).append(')');
        } else {
            params.add(value);
            sql.append(' ').append(cp).append(" ?");
        }
        for (QFilter filter : ands) {
            sql.append(" AND ").append(filter.toSql(params));
        }
        return sql.append(')').toString();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property).append(' ').append(cp).append(' ')
            .append("in".equals(cp) ? values() : value);
        ands.forEach(filter -> text.append(" and ").append(filter));
        return text.toString();
    }
}
