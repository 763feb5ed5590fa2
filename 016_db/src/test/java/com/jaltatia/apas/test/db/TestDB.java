/*
 * Builds connection settings for the test database from apas.db.* system properties with local
 * defaults. From those settings it makes either a started database component or a DbUnit tester.
 * Each factory calls config afresh, so property changes between calls take effect.
 */
package com.jaltatia.apas.test.db;

import com.jaltatia.apas.dbfactory.DBConfig;
import com.jaltatia.apas.dbfactory.DBFactoryComponent;
import com.jaltatia.apas.fw.lw.SimpleConfigManager;

import org.dbunit.IDatabaseTester;
import org.dbunit.JdbcDatabaseTester;
import org.dbunit.database.DatabaseConfig;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.ext.postgresql.PostgresqlDataTypeFactory;

/**
 * The local test database, as the test command sets it up (settings apas.db.*).
 */
public final class TestDB {

    private TestDB() {
    }

    public static DBConfig config() {
        DBConfig config = new DBConfig();
        config.setDbHost(System.getProperty("apas.db.host", "127.0.0.1"));
        // A non-numeric apas.db.port makes Integer.parseInt throw NumberFormatException.
        config.setDbPort(Integer.parseInt(System.getProperty("apas.db.port", "55432")));
        config.setDbName(System.getProperty("apas.db.name", "apas"));
        config.setDbUserName(System.getProperty("apas.db.user", "apas"));
        config.setDbPassword(System.getProperty("apas.db.password", "apas"));
        return config;
    }

    /** A started db component on the test database. */
    public static DBFactoryComponent dbFactory() {
        // The config goes into the manager before the component is built and started.
        SimpleConfigManager configManager = new SimpleConfigManager();
        configManager.putConfig(config());
        DBFactoryComponent db = new DBFactoryComponent(configManager);
        db.startup();
        return db;
    }

    public static IDatabaseTester tester() throws Exception {
        DBConfig config = config();
        return new JdbcDatabaseTester(config.getDriverName(), config.getDbUrl(), config.getDbUserName(),
                config.getDbPassword(), config.getDbSchema()) {
            @Override
            public IDatabaseConnection getConnection() throws Exception {
                IDatabaseConnection connection = super.getConnection();
                connection.getConfig().setProperty(DatabaseConfig.PROPERTY_DATATYPE_FACTORY, new PostgresqlDataTypeFactory());
                return connection;
            }
        };
    }
}
