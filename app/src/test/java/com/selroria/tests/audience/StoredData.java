package com.selroria.tests.audience;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.derby.jdbc.EmbeddedDriver;

/**
 * The program's database as a user's data folder holds it, read and changed on a connection of its
 * own: data that only time or an older version of the program would make (an old timestamp).
 */
final class StoredData {

    private StoredData() {
    }

    static Connection open() throws SQLException {
        String url = "jdbc:derby:" + new File(System.getProperty("selroria.data"), "db").getPath();
        return new EmbeddedDriver().connect(url, new Properties());
    }

    static int update(String sql, Object... values) throws SQLException {
        try (Connection connection = open(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            return statement.executeUpdate();
        }
    }

    static long queryLong(String sql, Object... values) throws SQLException {
        try (Connection connection = open(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            try (ResultSet rows = statement.executeQuery()) {
                return rows.next() ? rows.getLong(1) : -1;
            }
        }
    }
}
