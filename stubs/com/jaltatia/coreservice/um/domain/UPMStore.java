/*
 * Part of the stand-in for the UPM server (com.jaltatia.coreservice.um.domain), which no registry serves: the
 * server's store is the local PostgreSQL database, found by the settings apas.db.host, apas.db.port,
 * apas.db.name, apas.db.user and apas.db.password (system properties; loopback defaults as ./db.sh sets it up).
 */
package com.jaltatia.coreservice.um.domain;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

final class UPMStore {

    private UPMStore() {
    }

    static Connection connect() throws SQLException {
        String url = "jdbc:postgresql://" + System.getProperty("apas.db.host", "127.0.0.1") + ":"
                + System.getProperty("apas.db.port", "55432") + "/" + System.getProperty("apas.db.name", "apas");
        return DriverManager.getConnection(url, System.getProperty("apas.db.user", "apas"),
                System.getProperty("apas.db.password", "apas"));
    }

    static PreparedStatement prepare(Connection c, String sql, Object... params) throws SQLException {
        PreparedStatement stmt = c.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            stmt.setObject(i + 1, params[i]);
        }
        return stmt;
    }

    static int update(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement stmt = prepare(c, sql, params)) {
            return stmt.executeUpdate();
        }
    }
}
