// Stand-in for the platform's kd.bos.algo.datatype.DateType: the field types of a RowMeta, each with its H2 column type.
package kd.bos.algo.datatype;

import java.sql.Types;

public final class DateType {

    public static final DateType StringType = new DateType("VARCHAR");
    public static final DateType LongType = new DateType("BIGINT");
    public static final DateType BigDecimalType = new DateType("DECIMAL(38,10)");
    public static final DateType DateType = new DateType("TIMESTAMP");
    public static final DateType BooleanType = new DateType("BOOLEAN");

    private final String sqlType;

    private DateType(String sqlType) {
        this.sqlType = sqlType;
    }

    public String getSqlType() {
        return sqlType;
    }

    /** The type of a column of the given java.sql.Types code; text for any other. */
    public static DateType of(int jdbcType) {
        switch (jdbcType) {
            case Types.BIGINT: case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
                return LongType;
            case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                return BigDecimalType;
            case Types.DATE: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                return DateType;
            case Types.BOOLEAN:
                return BooleanType;
            default:
                return StringType;
        }
    }
}
