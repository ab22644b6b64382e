// Not a platform class: the one in-memory H2 database that the stand-ins' queries and DataSets run on.
package kd.bos.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public final class H2 {

    private static Connection connection;

    private H2() {
    }

    /** Starts a new, empty database holding the entity schema of src/main/resources/schema.sql. */
    public static void open() {
        try {
            if (connection != null) {
                connection.close();
            }
            connection = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_LOWER=TRUE");
            execute("CREATE ALIAS NullToZero FOR \"kd.bos.db.H2.nullToZero\"", List.of());
            execute("RUNSCRIPT FROM 'classpath:/schema.sql'", List.of());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The algo expression function NullToZero: a null number counts as zero. */
    public static BigDecimal nullToZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    public static void execute(String sql, List<?> params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs a query; the caller closes the result set, which closes its statement. */
    public static ResultSet query(String sql, List<?> params) {
        try {
            PreparedStatement statement = prepare(sql, params);
            statement.closeOnCompletion();
            return statement.executeQuery();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(String sql, List<?> params) throws SQLException {
        if (connection == null) {
            open();
        }
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }
}
