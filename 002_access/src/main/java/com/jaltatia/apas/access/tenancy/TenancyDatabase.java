package com.jaltatia.apas.access.tenancy;

import com.jaltatia.apas.jdbc.AbstractJDBCQuery;
import com.jaltatia.apas.jdbc.JDBCWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Wrapper containing access methods for tenancy information from the database
 *
 */
public final class TenancyDatabase
{
    /**
     * Zero is also what getInt returns for a NULL tenantId column, so callers cannot tell a failed
     * lookup from a NULL tenant.
     */
    public static final int TENANCY_ID_FAILURE = 0;
    private static final Logger LOG = Logger.getLogger(TenancyDatabase.class);
    private final JDBCWrapper jdbc;

    /**
     * JDBC column and parameter indexes start at 1. This is used both to read the first column and
     * to bind the first placeholder.
     */
    private static final int firstElement = 1;

    /**
     * Null means the flag has not been read yet. A failed read leaves it null, so the next call
     * queries again instead of caching the fallback.
     */
    private Boolean isTenancyEnabled = null;

    /**
     * Construct a new tenancy access object with the JDBCWrapper that
     * will be used to actually perform data access.
     *
     * @param jdbc the JDBC wrapper to use
     */
    public TenancyDatabase(final JDBCWrapper jdbc)
    {
        if(jdbc == null)
        {
            throw new IllegalArgumentException("JDBC wrapper cannot be null.");
        }
        this.jdbc = jdbc;
    }

    /**
     * Get the configuration of the tenancy flag. The value is read once and
     * cached for later calls.
     *
     * @return Is tenancy enabled? If the value cannot be read
     * for whatever reason, it is assumed to be on.
     */
    public boolean isMultiTenancyEnabled()
    {
        try
        {
            if (this.isTenancyEnabled == null)
            {
                final TenancyStatusResult result = this.jdbc.queryForSingle(
                        new GetMultiTenancyStatus());
                this.isTenancyEnabled = result.isMultiTenancyEnabled();
            }
            return this.isTenancyEnabled;
        }
        catch (final Exception e)
        {
            LOG.error("ITCC Multi-Tenancy: Error occurred while checking "
                    + "tenancy flag, operating as though it is turned on! "
                    + "Be warned that this might cause presence to not flow!", e);
            // Fails open: an unreadable flag counts as enabled, and this answer is not cached.
            return true;
        }
    }

    /**
     * Retrieve the tenant ID for a given users user name.
     *
     * @param username the user name to retrieve the ID for
     *
     * @return The ID of the tenant that this user is associated with, or
     * {@link #TENANCY_ID_FAILURE} if it cannot be read.
     */
    public int getTenantId(final String username)
    {
        try
        {
            LOG.debug("Executing query for tenant ID of user: " + username);
            // Any exception from the query, including a null result dereferenced below, ends in
            // TENANCY_ID_FAILURE.
            final TenancyIdResult result = this.jdbc.queryForSingle(new GetTenantIdFromUserName(username));
            LOG.debug(result.getTenantId() + " was the user tenant for user: " + username);
            return result.getTenantId();
        }
        catch (final Exception e)
        {
            LOG.error("ITCC Multi-Tenancy: Failed to get tenant id for "
                    + "user: " + username, e);
            return TENANCY_ID_FAILURE;
        }
    }

    /**
     * Query reading the multi-tenancy status flag.
     *
     */
    private static class GetMultiTenancyStatus extends AbstractJDBCQuery<TenancyStatusResult>
    {
        private static final String SQL = "SELECT isenabled FROM csmultitenancystatus";

        public String getPreparedSQL()
        {
            return SQL;
        }

        @Override
        public TenancyStatusResult parseRow(final ResultSet resultSet) throws SQLException
        {
            // getBoolean returns false for a SQL NULL, so a NULL isenabled reads as disabled and
            // is then cached.
            return new TenancyStatusResult(resultSet.getBoolean(TenancyDatabase.firstElement));
        }

        @Override
        public String toString()
        {
            return "GetMultiTenancyStatus using SQL: " + SQL;
        }
    }

    /**
     * Query reading the tenant ID of a user by login name.
     *
     */
    private static class GetTenantIdFromUserName extends AbstractJDBCQuery<TenancyIdResult>
    {
        private static final String SQL = "SELECT tenantId FROM csuser where loginname=?";
        private final String userName;

        public GetTenantIdFromUserName(final String userName)
        {
            this.userName = userName;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        @Override
        public TenancyIdResult parseRow(final ResultSet resultSet) throws SQLException
        {
            return new TenancyIdResult(resultSet.getInt(TenancyDatabase.firstElement));
        }

        public void populateParameters(final PreparedStatement statement) throws SQLException
        {
            // Binds the login name to the single placeholder rather than concatenating it into the
            // SQL.
            statement.setString(TenancyDatabase.firstElement, this.userName);
        }

        @Override
        public String toString()
        {
            return "GetTenantIdFromUserName, id: " + this.userName;
        }
    }
}
