/*
 * Batches several ACL lookups of one kind into a single SQL query over CsPresACRule and turns each
 * result row into a UserAclResult. The constructor takes the kind from the first QueryForAcls.
 * getPreparedSQL appends one condition or placeholder per query to the base statement for that
 * kind. populateParameters binds the queries' ids or addresses in that same order, and parseRow
 * reads the six selected columns back. Built SQL strings are kept in a static array shared by all
 * instances.
 */
package com.jaltatia.apas.access.db;

import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.RulePriority;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.jdbc.AbstractJDBCQuery;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * SQL Queries to support lookup of the rules applicable to a particular watcher (on some presentity)
 */
class GetMultiUserAcls extends AbstractJDBCQuery<UserAclResult> {
    /**
     * Base queries, indexed by the query type.
     */
    private static final String SQL[] = new String[6];    
    /**
     * When passed in a list of watchers, we can convert this expression into the syntax
     * WHERE x IN (...)
     */
    static {
        // Base statements are indexed by QueryForAcls type, and those ending in WHERE or IN ( are
        // completed in getPreparedSQL; parseRow reads the six selected columns in this order.
        SQL[QueryForAcls.USER_ACL_USER] = "SELECT acl.id,acl.version,acl.DISCRIMINATOR,acl.cspresacpriority,acl.PresentityID,acl.WatcherID "
            + "FROM CsPresACRule acl WHERE "; // Add conditions
        SQL[QueryForAcls.SYSTEM_ACL_USER] = "SELECT acl.id,acl.version,acl.DISCRIMINATOR,acl.cspresacpriority,acl.PresentityID,acl.WatcherID "
            + "FROM CsPresACRule acl WHERE acl.PresentityID is NULL AND acl.WatcherID IN ("; // Add watchers
        SQL[QueryForAcls.USER_DEFAULT] = "SELECT acl.id,acl.version,acl.DISCRIMINATOR,acl.cspresacpriority,acl.PresentityID,acl.WatcherID "
            + "FROM CsPresACRule acl WHERE acl.WatcherID is NULL AND acl.PresentityID IN ("; // Add presentities
        // SYSTEM_WIDE needs no parameters, since it selects rules with neither presentity nor
        // watcher.
        SQL[QueryForAcls.SYSTEM_WIDE] = "SELECT acl.id,acl.version,acl.DISCRIMINATOR,acl.cspresacpriority,acl.PresentityID,acl.WatcherID "
            + "FROM CsPresACRule acl WHERE acl.PresentityID is NULL AND acl.WatcherID is NULL";
        
        // Variants of the above, but for external watchers.
        SQL[QueryForAcls.USER_ACL_WATCHER] = "SELECT acl.id,acl.version,acl.DISCRIMINATOR,acl.cspresacpriority "
            + "," +
            "acl.PresentityID,a.address FROM CSContactAddress a JOIN CSContact c ON a.CSContactID=c.id " +
            "JOIN CsPresACRule acl ON acl.WatcherID=c.id WHERE ";    
        
        // External watchers are matched by contact address, so the last column is a.address rather
        // than a watcher id, and only rules joined to a CSContact with an address row come back.
        SQL[QueryForAcls.SYSTEM_ACL_WATCHER] = "SELECT acl.id,acl.version,acl.DISCRIMINATOR,acl.cspresacpriority "
            + "," +
            "acl.PresentityID,a.address FROM CSContactAddress a JOIN CSContact c ON a.CSContactID=c.id "
            +
            "JOIN CsPresACRule acl ON acl.WatcherID=c.id WHERE acl.PresentityID is NULL AND a.Address IN ("; // Add watchers        
    }
    
    /**
     * "WHERE"-clause for querying for user-specific ACLs (based on User)
     */
    private static final String CONDITION_USER = "(acl.PresentityID=? AND acl.WatcherID=?) ";
    
    /**
     * "WHERE"-clause for querying for user-specific ACLs (based on External watchers)
     */
    private static final String CONDITION_WATCHER = "(acl.PresentityID=? AND a.Address=?) ";

    /**
     * List of conditions. 
     */
    private final List<QueryForAcls> qs;
    
    /**
     * The kind of query we are building.
     */
    private int index;

    /**
     * 
     * @param qs queries
     */
    public GetMultiUserAcls(List<QueryForAcls> qs) {
        // The list's size and order drive both the built SQL and the parameter binding.
        this.qs = qs;
        // Only the first entry's type is read, so every entry must share it; an empty list throws
        // IndexOutOfBoundsException here.
        this.index = qs.get(0).getType();
    }
    
    /**
     * A cache in order to reduce the CPU load when building the query.
     */
    private static String cachedSql[] = new String[SQL.length];
    
    /**
     * The string is built on the first call for a type, stored in the static cachedSql and
     * returned by later calls with the same type.
     */
    public String getPreparedSQL() {
        if (cachedSql[index] == null) {            
            StringBuilder sql = new StringBuilder(SQL[index]);
            for (int i = 0; i < qs.size(); i++) {
                // Example: two USER_ACL_USER queries give the base plus '(acl.PresentityID=? AND
                // acl.WatcherID=?) OR (acl.PresentityID=? AND acl.WatcherID=?) '.
                switch (index) {
                case QueryForAcls.USER_ACL_WATCHER:
                case QueryForAcls.USER_ACL_USER:
                    if (i > 0) {
                        sql.append("OR ");
                    }
                    sql.append(index == QueryForAcls.USER_ACL_WATCHER ? CONDITION_WATCHER:CONDITION_USER);
                    break;
                // IN-list types add comma-separated placeholders, so three queries give '?,?,?',
                // which is closed below to 'IN (?,?,?)'.
                case QueryForAcls.SYSTEM_ACL_USER:
                case QueryForAcls.USER_DEFAULT:
                case QueryForAcls.SYSTEM_ACL_WATCHER:                    
                    if (i > 0) {
                        sql.append(",");
                    }
                    sql.append("?");
                    break;
                // SYSTEM_WIDE adds nothing because its base statement is already complete.
                default:break;
               }
            }            
            // Only the three IN-list bases open a parenthesis, so only they are closed.
            if (index == QueryForAcls.SYSTEM_ACL_USER || index == QueryForAcls.SYSTEM_ACL_WATCHER
                    || index == QueryForAcls.USER_DEFAULT) {
                sql.append(")");
            }
            cachedSql[index] = sql.toString();
        }
        return cachedSql[index];
    }

    /**
     * Binds values in placeholder order starting at index 1, one value per query for IN-list types
     * and two for pair types.
     */
    public void populateParameters(PreparedStatement statement) throws SQLException {
        int idx = 1;
        for (QueryForAcls q : qs) {
            switch (index) {
            case QueryForAcls.USER_ACL_WATCHER:
            case QueryForAcls.USER_ACL_USER:
                // Pair types bind the presentity id first and then the watcher, matching the two
                // placeholders of each condition; external watchers bind their name as the address
                // string.
                statement.setLong(idx++, q.getPresentityID().getId());
                if (index == QueryForAcls.USER_ACL_WATCHER) {
                    statement.setString(idx++, q.getWatcherID().getName());                                                            
                } else {
                    statement.setLong(idx++, q.getWatcherID().getId());
                }
                break;
            case QueryForAcls.SYSTEM_ACL_USER:                
                statement.setLong(idx++, q.getWatcherID().getId());
                break;
            case QueryForAcls.SYSTEM_ACL_WATCHER:                
                statement.setString(idx++, q.getWatcherID().getName());
                break;                
            case QueryForAcls.USER_DEFAULT:                
                statement.setLong(idx++, q.getPresentityID().getId());
                break;
            // SYSTEM_WIDE binds nothing.
            default:
            }
        }
    }

    @Override
    public UserAclResult parseRow(ResultSet resultSet) throws SQLException {
        // Columns are read by position, matching the SELECT order of every base statement.
        int colIndex = 1;
        long aclId = resultSet.getLong(colIndex++);
        int version = resultSet.getInt(colIndex++);
        String descriminator = resultSet.getString(colIndex++);
        String strPriority = resultSet.getString(colIndex++);
        // The rule priority is derived by AclDB.derivePriority from both the discriminator and the
        // priority column.
        RulePriority priority = AclDB.derivePriority(descriminator, strPriority);
        UserID presentity = null;
        // A NULL PresentityID reads as 0, so wasNull tells system rules apart and leaves their
        // presentity null.
        int presId = resultSet.getInt(colIndex++);
        if (!resultSet.wasNull()) {
            presentity = UserIDimpl.getUser(presId);
        }        
        
        EntityID watcher = null;
        // Bit 4 is set only for USER_ACL_WATCHER (4) and SYSTEM_ACL_WATCHER (5), whose last column
        // is a.address.
        if ((index & QueryForAcls.WATCHER_RELATED) != 0) { // External watcher requested
            watcher = new ExternalUser(resultSet.getString(colIndex++));
        } else {
            // For user types this column is WatcherID, and NULL, as in a presentity default rule,
            // leaves the watcher null.
            int watchId = resultSet.getInt(colIndex++);
            if (!resultSet.wasNull()) {
                watcher = UserIDimpl.getUser(watchId);
            }
        }
        return new UserAclResult(aclId, version, priority, presentity, watcher);
    }
    
    @Override
    public String toString() {
        // cachedSql holds null until getPreparedSQL has run for this type, giving
        // 'GetUserAcls(null)'.
        return "GetUserAcls(" + cachedSql[index] + ")";
    }
}
