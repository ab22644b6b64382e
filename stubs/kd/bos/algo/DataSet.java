// Stand-in for the platform's kd.bos.algo.DataSet: rows held in an H2 table, each operation a SQL statement that makes a new one.
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.datatype.DateType;
import kd.bos.db.H2;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private static int tables;

    private final String table;
    private RowMeta rowMeta;
    private Iterator<Row> cursor;
    private boolean consumed;

    private DataSet(String table) {
        this.table = table;
    }

    /** Keeps the rows of a SELECT, run with its parameters, as a new DataSet. */
    public static DataSet fromQuery(String select, List<?> params) {
        String table = "ds" + ++tables;
        H2.execute("CREATE TABLE " + table + " AS " + select, params);
        return new DataSet(table);
    }

    static DataSet fromRows(RowMeta rowMeta, List<Object[]> rows) {
        String table = "ds" + ++tables;
        String columns = Arrays.stream(rowMeta.getFields())
            .map(f -> quote(f.getName()) + " " + f.getDataType().getSqlType()).collect(Collectors.joining(","));
        H2.execute("CREATE TABLE " + table + " (" + columns + ")", List.of());
        String marks = String.join(",", java.util.Collections.nCopies(rowMeta.getFieldCount(), "?"));
        for (Object[] row : rows) {
            H2.execute("INSERT INTO " + table + " VALUES (" + marks + ")", Arrays.asList(row));
        }
        return new DataSet(table);
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static String quoted(String[] names) {
        return Arrays.stream(names).map(DataSet::quote).collect(Collectors.joining(","));
    }

    /** Each DataSet is read once, by one operation or iteration; copy() gives another to read. */
    private String consume() {
        if (consumed) {
            throw new IllegalStateException("DataSet " + table + " has already been read; read a copy()");
        }
        consumed = true;
        return table;
    }

    private DataSet derive(String select) {
        return fromQuery(select, List.of());
    }

    public RowMeta getRowMeta() {
        if (rowMeta == null) {
            try (ResultSet rs = H2.query("SELECT * FROM " + table + " LIMIT 0", List.of())) {
                ResultSetMetaData md = rs.getMetaData();
                Field[] fields = new Field[md.getColumnCount()];
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = new Field(md.getColumnLabel(i + 1), DateType.of(md.getColumnType(i + 1)), true);
                }
                rowMeta = new RowMeta(fields);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return rowMeta;
    }

    private List<Row> rows(String orderBy) {
        List<Row> rows = new ArrayList<>();
        RowMeta meta = getRowMeta();
        try (ResultSet rs = H2.query("SELECT * FROM " + table + " ORDER BY " + orderBy, List.of())) {
            while (rs.next()) {
                Object[] values = new Object[meta.getFieldCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                rows.add(new Row(meta, values));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    @Override
    public boolean hasNext() {
        if (cursor == null) {
            consume();
            cursor = rows("_rowid_").iterator();
        }
        return cursor.hasNext();
    }

    @Override
    public Row next() {
        hasNext();
        return cursor.next();
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
        cursor = null;
    }

    public DataSet copy() {
        return new DataSet(table);
    }

    public DataSet where(String expression) {
        // The expression goes into H2 SQL unchanged, as does select's field list, so it must be
        // valid H2 SQL, unlike the platform, which parses DataSet expressions itself.
        return derive("SELECT * FROM " + consume() + " WHERE " + expression + " ORDER BY _rowid_");
    }

    public DataSet filter(String expression) {
        return where(expression);
    }

    /** Keeps the listed fields, each "expression [alias]" as in a SQL select list. */
    public DataSet select(String fields) {
        return derive("SELECT " + fields + " FROM " + consume() + " ORDER BY _rowid_");
    }

    public DataSet updateField(String name, String expression) {
        String fields = Arrays.stream(getRowMeta().getFieldNames())
            .map(f -> f.equals(name) ? "(" + expression + ") " + quote(f) : quote(f)).collect(Collectors.joining(","));
        return select(fields);
    }

    public DataSet addField(String expression, String name) {
        return addFields(new String[] {expression}, new String[] {name});
    }

    public DataSet addFields(String[] expressions, String[] names) {
        StringBuilder fields = new StringBuilder(quoted(getRowMeta().getFieldNames()));
        for (int i = 0; i < names.length; i++) {
            fields.append(",(").append(expressions[i]).append(") ").append(quote(names[i]));
        }
        return select(fields.toString());
    }

    public DataSet removeFields(String[] names) {
        List<String> removed = Arrays.asList(names);
        return select(quoted(Arrays.stream(getRowMeta().getFieldNames()).filter(f -> !removed.contains(f)).toArray(String[]::new)));
    }

    /** The other DataSet's rows after this one's, matched by field position. */
    public DataSet union(DataSet other) {
        return derive("SELECT * FROM " + consume() + " UNION ALL SELECT * FROM " + other.consume());
    }

    /** Sorts by the listed "field [asc|desc]" items; rows that tie keep their order. */
    public DataSet orderBy(String[] fields) {
        return derive("SELECT * FROM " + consume() + " ORDER BY " + String.join(",", fields) + ",_rowid_");
    }

    public GroupbyDataSet groupBy(String[] fields) {
        consume();
        return new GroupbyDataSet(fields);
    }

    /** Hands all rows, as one group, to the function. */
    public DataSet reduceGroup(ReduceGroupFunction function) {
        consume();
        return new GroupbyDataSet(new String[0]).reduceGroup(function);
    }

    public JoinDataSet join(DataSet other) {
        consume();
        other.consume();
        return new JoinDataSet(other, "JOIN");
    }

    /** A join that also keeps each row of this DataSet that no row of the other matches, with nulls for its fields. */
    public JoinDataSet leftJoin(DataSet other) {
        consume();
        other.consume();
        return new JoinDataSet(other, "LEFT JOIN");
    }

    /** Stand-in for the platform's GroupbyDataSet: the aggregates of a groupBy. */
    public class GroupbyDataSet {

        private final String[] keys;
        private final List<String> aggregates = new ArrayList<>();

        GroupbyDataSet(String[] keys) {
            this.keys = keys;
        }

        public GroupbyDataSet max(String field) {
            return max(field, field);
        }

        public GroupbyDataSet max(String field, String alias) {
            aggregates.add("MAX(" + quote(field) + ") " + quote(alias));
            return this;
        }

        public GroupbyDataSet sum(String field) {
            return sum(field, field);
        }

        public GroupbyDataSet sum(String field, String alias) {
            aggregates.add("SUM(" + quote(field) + ") " + quote(alias));
            return this;
        }

        /** One row a group: its key fields, then the aggregates in the order they were asked for. */
        public DataSet finish() {
            String fields = Stream.concat(Arrays.stream(keys).map(DataSet::quote), aggregates.stream())
                .collect(Collectors.joining(","));
            return derive("SELECT " + fields + " FROM " + table + " GROUP BY " + quoted(keys));
        }

        /** Hands the rows of each group, in their order, to the function and keeps the rows it returns. */
        public DataSet reduceGroup(ReduceGroupFunction function) {
            List<Row> rows = rows(keys.length == 0 ? "_rowid_" : quoted(keys) + ",_rowid_");
            List<Object[]> result = new ArrayList<>();
            int start = 0;
            for (int i = 1; i <= rows.size(); i++) {
                if (i == rows.size() || !sameKeys(rows.get(start), rows.get(i))) {
                    function.reduce(rows.subList(start, i).iterator()).forEachRemaining(result::add);
                    start = i;
                }
            }
            return fromRows(function.getResultRowMeta(), result);
        }

        private boolean sameKeys(Row a, Row b) {
            return Arrays.stream(keys).allMatch(k -> Objects.equals(a.get(k), b.get(k)));
        }
    }

    /** Stand-in for the platform's JoinDataSet: an inner or left join on equal fields. */
    public class JoinDataSet {

        private final DataSet right;
        private final String type;
        private final List<String> conditions = new ArrayList<>();
        private String fields;

        JoinDataSet(DataSet right, String type) {
            this.right = right;
            this.type = type;
        }

        public JoinDataSet on(String leftField, String rightField) {
            conditions.add("l." + quote(leftField) + " = r." + quote(rightField));
            return this;
        }

        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            fields = Stream.concat(Arrays.stream(leftFields).map(f -> "l." + quote(f)),
                Arrays.stream(rightFields).map(f -> "r." + quote(f))).collect(Collectors.joining(","));
            return this;
        }

        public DataSet finish() {
            return derive("SELECT " + fields + " FROM " + table + " l " + type + " " + right.table + " r ON "
                + String.join(" AND ", conditions) + " ORDER BY l._rowid_, r._rowid_");
        }
    }
}
