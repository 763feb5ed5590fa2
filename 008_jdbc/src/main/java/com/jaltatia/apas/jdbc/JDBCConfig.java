/*
 * Holds the settings of a database connection with PostgreSQL defaults, builds a URL from host,
 * port and name when none is set, and compares configurations field by field.
 */
package com.jaltatia.apas.jdbc;

import com.jaltatia.apas.util.SimpleClone;

import java.util.Arrays;

/**
 * Configuration of a database connection. When no URL is given, a PostgreSQL URL is made
 * from host, port and database name, asking the driver to enforce read-only connections.
 */
public class JDBCConfig extends SimpleClone<JDBCConfig> {

    private static final long serialVersionUID = -2630961394731402816L;

    /**
     * Defaults are the PostgreSQL driver, port 5432 and schema public; URL, host, name, user and
     * password start null.
     */
    private String dbType = "Postgres";
    private String driverName = "org.postgresql.Driver";
    private String dbUrl;
    private String dbHost;
    private int dbPort = 5432;
    private String dbName;
    private String dbSchema = "public";
    private String dbUserName;
    private String dbPassword;

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDbUrl() {
        if (dbUrl == null && dbHost != null) {
            return "jdbc:postgresql://" + dbHost + ":" + dbPort + "/" + dbName + "?readOnlyMode=always";
        }
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public String getDbHost() {
        return dbHost;
    }

    public void setDbHost(String dbHost) {
        this.dbHost = dbHost;
    }

    public int getDbPort() {
        return dbPort;
    }

    public void setDbPort(int dbPort) {
        this.dbPort = dbPort;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbSchema() {
        return dbSchema;
    }

    public void setDbSchema(String dbSchema) {
        this.dbSchema = dbSchema;
    }

    public String getDbUserName() {
        return dbUserName;
    }

    public void setDbUserName(String dbUserName) {
        this.dbUserName = dbUserName;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    /**
     * Fixed field order shared by equals and hashCode; dbPort is boxed, so it compares by value.
     * The stored URL is used, not the built one, so two configs without a URL but with the same
     * host compare equal.
     */
    private Object[] values() {
        return new Object[] { dbType, driverName, dbUrl, dbHost, dbPort, dbName, dbSchema, dbUserName, dbPassword };
    }

    @Override
    public boolean equals(Object obj) {
        // Requires an exact class match, so a subclass instance is never equal to a plain
        // JDBCConfig with the same values.
        return obj != null && obj.getClass() == getClass() && Arrays.equals(values(), ((JDBCConfig) obj).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }
}
