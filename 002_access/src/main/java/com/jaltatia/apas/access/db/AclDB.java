/*
 * Reads presence access-control rules (CsPresACRule rows), the per-infotype access entries of each
 * rule, infotypes, users and contacts from the database through a JDBCWrapper, with one nested
 * query class per SQL statement. Each public getter builds a query object and runs it through
 * jdbc.queryForSingle or jdbc.queryForList. Rule rows are then turned into DbPresenceACL objects
 * by getPresenceACL, which loads the rule's accesses and maps them to level states through
 * getLevelMap. Infotypes and their parsed AccessLevels are cached per instance and filled lazily;
 * infoTypesUpdated empties both caches. Login-name lookups use a static cache shared by all
 * instances, so onDeleteUser must be called when a user is removed.
 */
package com.jaltatia.apas.access.db;

import com.jaltatia.apas.access.aclconfig.AclLevelState;
import com.jaltatia.apas.access.aclconfig.NamedAclLevel;
import com.jaltatia.apas.access.aclconfig.PresenceACL;
import com.jaltatia.apas.access.api.ContactID;
import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.RulePriority;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.level.AccessLevel;
import com.jaltatia.apas.access.level.InvalidStringFormatException;
import com.jaltatia.apas.access.level.Utils;
import com.jaltatia.apas.domainconverter.DomainConverter;
import com.jaltatia.apas.jdbc.AbstractJDBCQuery;
import com.jaltatia.apas.jdbc.JDBCWrapper;
import com.jaltatia.apas.jdbc.exception.APASDataAccessException;
import com.jaltatia.apas.jdbc.exception.DataNotFoundException;
import com.jaltatia.coreservice.persistence.presence.CsPresAccessType;
import com.jaltatia.coreservice.persistence.presence.CsPresInfoType;
import com.jaltatia.coreservice.persistence.presence.CsPresInfoTypeAccess;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import static com.jaltatia.apas.access.api.RulePriority.HIGH;
import static com.jaltatia.apas.access.api.RulePriority.LOW;
import static com.jaltatia.apas.access.api.RulePriority.MEDIUM;

/**
 * Retrieves data from the database and CS.
 */
public class AclDB implements InfotypeResolver
{
    /**
     * Base for the queries that select only "acl.id,acl.version". Its parseRow reads column 1 as
     * the rule id and column 2 as the version, and passes null where the watcher would go, so
     * callers supply the watcher and priority themselves.
     */
    abstract static class AbstractACLquery extends AbstractJDBCQuery<UserAclResult>
    {
        public UserAclResult parseRow(ResultSet rs) throws SQLException
        {
            return new UserAclResult(rs.getLong(1), null, rs.getInt(2));
        }
    }

    /**
     * Shared by every AclDB instance. null means the value has not been read yet;
     * getJabberHandleSubTypeId fills it on first use and never resets it.
     */
    private static String jabberHandleSubTypeId = null;
    /**
     * GetInfotypes has no parameters and keeps no state, so one static instance is reused for
     * every reload of the infotype cache.
     */
    private static final GetInfotypes INOTYPES_QUERY = new GetInfotypes();

    /**
     * Infotypes
     */
    private final Map<Long, CsPresInfoType> infotypeMap = new HashMap<Long, CsPresInfoType>();

    /**
     * JDBC wrapper
     */
    private final JDBCWrapper jdbc;
    /**
     * Set only by the two-argument constructor. getUserAcls reads isFederatedSystem from it, so an
     * instance built with the one-argument constructor cannot serve that method.
     */
    private DomainConverter domainConverter;

    /**
     * Map of converted infotypes
     */
    private final Map<String, AccessLevel> levelMap = new HashMap<String, AccessLevel>();
    private static final Logger LOG = Logger.getLogger(AclDB.class);

    // Cache of user IDs
    private static final Map<String, UserID> userIdByLoginNameMap = new ConcurrentHashMap<String, UserID>();

    /**
     * Rejects a null wrapper at once so that no query method has to check it later.
     * domainConverter stays null on this path.
     */
    public AclDB(JDBCWrapper jdbc)
    {
        if (jdbc == null)
        {
            throw new IllegalArgumentException("JDBC cannot be null");
        }
        this.jdbc = jdbc;
    }


    /**
     * Create access control manager
     */
    public AclDB(JDBCWrapper jdbc, DomainConverter converter)
    {
        // Only the wrapper is checked here; the converter is stored as given.
        if (jdbc == null)
        {
            throw new IllegalArgumentException("JDBC cannot be null");
        }
        this.jdbc = jdbc;
        this.domainConverter = converter;
    }

    /**
     * Retreives an infotype by its key
     */
    public CsPresInfoType getInfotype(long id) throws SQLException
    {
        // getInfoTypes may run the infotype query on the first call. An id with no cached infotype
        // is turned into an SQLException, so GetAclContent.parseRow fails on that row instead of
        // building an access that has no infotype.
        CsPresInfoType result = getInfoTypes().get(id);
        if (result == null)
        {
            throw new SQLException("Infotype does not exist id = " + id);
        }
        return result;
    }

    /** Query for the infotype accesses of an acl */
    private class GetAclContent extends AbstractJDBCQuery<CsPresInfoTypeAccess>
    {
        /**
         * Returns one row per infotype access that belongs to the rule. parseRow reads the columns
         * by position in exactly this order: access id, infotype id, access type name, version.
         */
        private static final String SQL =
            "SELECT iacc.id,iacc.CsPresInfoTypeID,iacc.csPresAccessType,iacc.version " +
                "FROM CsPresInfoTypeAccess iacc " +
                "WHERE iacc.CsPresACRuleID=?";

        /**
         * Primary key of the CsPresACRule row whose accesses are listed; bound as the single
         * placeholder.
         */
        private final long aclId;

        public GetAclContent(long id)
        {
            aclId = id;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setLong(1, aclId);
        }

        /**
         * GetAclContent is a non-static inner class because this method calls getInfotype on the
         * enclosing AclDB. That call resolves the infotype id column against that instance's
         * infotype cache rather than joining the infotype table in SQL.
         */
        public CsPresInfoTypeAccess parseRow(ResultSet rs) throws SQLException
        {
            CsPresInfoTypeAccess result = new CsPresInfoTypeAccess();
            int i = 1;
            // The id column is read as a string and parsed with Long.valueOf, so a SQL NULL in
            // that column would fail with NumberFormatException.
            result.setId(Long.valueOf(rs.getString(i++)));
            result.setCsPresInfoType(getInfotype(rs.getLong(i++)));
            // The stored text must be the exact name of a CsPresAccessType constant; any other
            // value makes valueOf throw IllegalArgumentException.
            result.setCsPresAccessType(CsPresAccessType.valueOf(rs.getString(i++)));
            result.setVersion(rs.getInt(i++));
            result.clearUpdatedValues();
            return result;
        }

        public String toString()
        {
            return "GetAclContent(" + aclId + ")";
        }
    }

    /** Query for User (non-CS user) acl identified by presentity id and watcher soft URI */
    private static class GetEnfUserACLbyURI extends AbstractACLquery
    {
        /**
         * Finds an enforced user rule ('UE') for a watcher known only by address. It joins address
         * to contact to rule, accepts only public contacts, and compares the priority column with
         * the enum constant name that populateParameters binds.
         */
        private static final String SQL =
            "SELECT acl.id,acl.version " +
                "FROM CSContactAddress a " +
                "JOIN CSContact c ON a.CSContactID=c.id " +
                "JOIN CsPresACRule acl ON acl.WatcherID=c.id " +
                "WHERE acl.DISCRIMINATOR='UE' " +
                "AND c.IsPublic=TRUE " +
                "AND acl.PresentityID=? " +
                "AND a.Address=? AND acl.csPresACPriority=?";

        private final String watcherUri;
        private final UserID presentityID;
        private final RulePriority priority;

        public GetEnfUserACLbyURI(UserID presentityId, String uri, RulePriority priority)
        {
            this.watcherUri = uri;
            this.presentityID = presentityId;
            this.priority = priority;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            // The binding order has to follow the placeholders: presentity id, then watcher
            // address, then priority name.
            int i = 1;
            stmt.setLong(i++, presentityID.getId());
            stmt.setString(i++, watcherUri);
            stmt.setString(i++, priority.name());
        }

        public String toString()
        {
            return "GetEnfUserACLbyURI(" + presentityID + ", '" + watcherUri + "', " + priority + ")";
        }
    }

    /** Query for User (non-CS user) acl identified by presentity id and watcher userid */
    private static class GetEnfUserACL extends AbstractACLquery
    {
        /**
         * Same lookup as GetEnfUserACLbyURI, but the watcher is matched directly by its id, so no
         * contact join or public filter applies.
         */
        private static final String SQL =
            "SELECT acl.id,acl.version " +
                "FROM CsPresACRule acl " +
                "WHERE acl.PresentityID=? AND acl.WatcherID=? AND acl.csPresACPriority=? AND acl.DISCRIMINATOR='UE'";

        private final EntityID watcherID;
        private final UserID presentityID;
        private final RulePriority priority;

        public GetEnfUserACL(UserID presentityId, EntityID watcherId, RulePriority priority)
        {
            this.watcherID = watcherId;
            this.presentityID = presentityId;
            this.priority = priority;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            int i = 1;
            stmt.setLong(i++, presentityID.getId());
            stmt.setLong(i++, watcherID.getId());
            stmt.setString(i++, priority.name());
        }

        public String toString()
        {
            return "GetEnfUserACL(" + presentityID + ", " + watcherID + ", " + priority + ")";
        }
    }

    /** Query for infotypes */
    private static class GetInfotypes extends AbstractJDBCQuery<CsPresInfoType>
    {
        /**
         * Loads every infotype without a filter. The whole table is cached by getInfoTypes, keyed
         * by id.
         */
        private static final String SQL =
            "SELECT it.id,it.label,it.filter,it.version " +
                "FROM CsPresInfoType it";

        public String getPreparedSQL()
        {
            return SQL;
        }

        public CsPresInfoType parseRow(ResultSet rs) throws SQLException
        {
            CsPresInfoType result = new CsPresInfoType();
            int i = 1;
            result.setId(rs.getLong(i++));
            result.setLabel(rs.getString(i++));
            result.setFilter(rs.getString(i++));
            result.setVersion(rs.getInt(i++));
            result.clearUpdatedValues();
            return result;
        }

        public String toString()
        {
            return "GetInfotypes()";
        }
    }

    /** Query for System acl identified by softly identified user */
    private static class GetSystemACLbyURI extends AbstractACLquery
    {
        /**
         * System rules ('S') have no presentity condition. The watcher is resolved from an address
         * that must belong to a public contact.
         */
        private static final String SQL =
            "SELECT acl.id,acl.version " +
                "FROM CSContactAddress a  JOIN CSContact c " +
                "ON a.CSContactID=c.id " +
                "JOIN CsPresACRule acl ON acl.WatcherID=c.id " +
                "WHERE acl.DISCRIMINATOR='S' AND c.IsPublic=TRUE AND a.Address=?";

        private String watcherUri;

        public GetSystemACLbyURI(String uri)
        {
            watcherUri = uri;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setString(1, watcherUri);
        }

        public String toString()
        {
            return "GetSystemACLbyURI('" + watcherUri + "')";
        }
    }

    /** Query for System acl identified by watcher id */
    private static class GetSystemACL extends AbstractACLquery
    {
        /**
         * System rule for a watcher given by id; only the discriminator and watcher id restrict
         * the row.
         */
        private static final String SQL =
            "SELECT acl.id,acl.version " +
                "FROM CsPresACRule acl WHERE acl.WatcherID=? AND acl.DISCRIMINATOR='S'";

        private final EntityID watcherID;

        public GetSystemACL(EntityID watcherId)
        {
            this.watcherID = watcherId;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setLong(1, watcherID.getId());
        }

        public String toString()
        {
            return "GetSystemACL(" + watcherID + ")";
        }
    }

    /** Query for system default acl */
    private static class GetSystemDefault extends AbstractACLquery
    {
        /**
         * The system default rule ('SD') is selected by discriminator alone. With no placeholders,
         * this class defines no populateParameters, and one shared instance (systemDefaultQuery)
         * is reused.
         */
        private static final String SQL =
            "SELECT acl.id,acl.version " +
                "FROM CsPresACRule acl " +
                "WHERE acl.DISCRIMINATOR='SD'";

        public GetSystemDefault()
        {
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public String toString()
        {
            return "GetSystemDefault()";
        }
    }

    /** Query for system acl identified by priority */
    private static class GetSystemRule extends AbstractACLquery
    {
        /**
         * Selects the system rule ('SR') of one priority. The priority is bound as the enum
         * constant name, for example "HIGH".
         */
        private static final String SQL =
            "SELECT acl.id,acl.version " +
                "FROM CsPresACRule acl " +
                "WHERE acl.csPresACPriority=? AND acl.DISCRIMINATOR='SR'";

        private final RulePriority priority;

        public GetSystemRule(RulePriority priority)
        {
            this.priority = priority;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setString(1, priority.name());
        }

        public String toString()
        {
            return "GetSystemRule(" + priority + ")";
        }
    }

    /** Query for User acl identified by presentity id and watcher URI */
    private static class GetUserACLbyURI extends AbstractACLquery
    {
        /**
         * Plain user rule ('U') for a watcher known by address. Unlike the 'UE' and 'S' address
         * queries, it does not require the contact to be public.
         */
        private static final String SQL =
            "SELECT acl.id,acl.version " +
                "FROM CSContactAddress a " +
                "JOIN CSContact c ON a.CSContactID=c.id " +
                "JOIN CsPresACRule acl ON acl.WatcherID=c.id " +
                "WHERE acl.DISCRIMINATOR='U' " +
                "AND acl.PresentityID=? AND a.Address=?";

        private final UserID presentityID;
        private final String watcherUri;

        public GetUserACLbyURI(UserID presentityId, String uri)
        {
            this.watcherUri = uri;
            this.presentityID = presentityId;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setLong(1, presentityID.getId());
            stmt.setString(2, watcherUri);
        }

        public String toString()
        {
            return "GetUserACLbyURI(" + presentityID + ", '" + watcherUri + "')";
        }
    }

    /** Query for User acl identified by presentity ID and watcherID */
    private static class GetUserACL extends AbstractACLquery
    {
        /**
         * Plain user rule ('U') looked up by presentity id and watcher id.
         */
        private static final String SQL =
            "SELECT acl.id,acl.version FROM CsPresACRule acl WHERE acl.PresentityID=? AND acl.WatcherID=? AND acl.DISCRIMINATOR='U'";

        private final EntityID watcherID;
        private final UserID presentityID;

        public GetUserACL(UserID presentityId, EntityID watcherId)
        {
            this.watcherID = watcherId;
            this.presentityID = presentityId;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setLong(1, presentityID.getId());
            stmt.setLong(2, watcherID.getId());
        }

        public String toString()
        {
            return "GetUserACL(" + presentityID + ", " + watcherID + ")";
        }
    }

    /**
     * Base for queries that return rules of any kind. Each row carries its discriminator (column
     * 3) and raw priority (column 4), and parseRow converts both into a RulePriority through
     * derivePriority. The UserAclResult built here holds id, version and that priority, but no
     * watcher.
     */
    private static abstract class AbscractGetAcls extends AbstractJDBCQuery<UserAclResult>
    {
        protected AbscractGetAcls()
        {
        }

        public UserAclResult parseRow(ResultSet rs) throws SQLException
        {
            String descriminator = rs.getString(3);
            String strPriority = rs.getString(4);
            RulePriority priority = derivePriority(descriminator, strPriority);
            return new UserAclResult(rs.getLong(1), rs.getInt(2), priority);
        }
    }

    private static class GetAcls extends AbscractGetAcls
    {
        /**
         * Four SQL variants indexed by two bits. Bit 1 is set when the presentity is null and bit
         * 2 when the watcher is null, and the matching column is then tested with "is NULL"
         * instead of a placeholder. For example, a null presentity with watcher 7 gives index 1,
         * "PresentityID is NULL AND WatcherID=?".
         */
        private static final String SQL[] =
            {
                "SELECT acl.id,acl.version,acl.DISCRIMINATOR,acl.cspresacpriority FROM CsPresACRule acl WHERE acl.PresentityID=? AND acl.WatcherID=?",
                "SELECT acl.id,acl.version,acl.DISCRIMINATOR,acl.cspresacpriority FROM CsPresACRule acl WHERE acl.PresentityID is NULL AND acl.WatcherID=?",
                "SELECT acl.id,acl.version,acl.DISCRIMINATOR,acl.cspresacpriority FROM CsPresACRule acl WHERE acl.PresentityID=? AND acl.WatcherID is NULL",
                "SELECT acl.id,acl.version,acl.DISCRIMINATOR,acl.cspresacpriority FROM CsPresACRule acl WHERE acl.PresentityID is NULL AND acl.WatcherID is NULL" };

        private final UserID presentityId;
        private final EntityID watcherId;
        private int index;

        public GetAcls(UserID presentityID, EntityID watcherID)
        {
            this.presentityId = presentityID;
            this.watcherId = watcherID;
            // The index is computed once from the constructor arguments. getPreparedSQL and
            // populateParameters both depend on it agreeing with which ids are null.
            index = 0;
            if (presentityID == null)
                index |= 1;
            if (watcherID == null)
                index |= 2;
        }

        public String toString()
        {
            return "GetUserAcls(" + presentityId + "," + watcherId + ")";
        }

        public String getPreparedSQL()
        {
            return SQL[index];
        }

        /**
         * Only non-null ids are bound, in the order they appear in the chosen SQL. With a null
         * presentity, the watcher id therefore goes to parameter 1, which matches variant 1's
         * single placeholder.
         */
        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            int i = 1;
            if (presentityId != null)
                stmt.setLong(i++, presentityId.getId());
            if (watcherId != null)
                stmt.setLong(i++, watcherId.getId());
        }
    }

    private static class GetAclsByURI extends AbscractGetAcls
    {
        /**
         * Two variants, selected by whether a presentity is given. The watcher is always matched
         * by address through the contact join, and every discriminator is returned.
         */
        private static final String SQL[] =
            {
                "SELECT acl.id,acl.version,acl.DISCRIMINATOR,acl.cspresacpriority "
                    + "FROM CSContactAddress a "
                    + "JOIN CSContact c ON a.CSContactID=c.id "
                    + "JOIN CsPresACRule acl ON acl.WatcherID=c.id "
                    + "WHERE acl.PresentityID=? AND a.Address=?",
                "SELECT acl.id,acl.version,acl.DISCRIMINATOR,acl.cspresacpriority "
                    + "FROM CSContactAddress a "
                    + "JOIN CSContact c ON a.CSContactID=c.id "
                    + "JOIN CsPresACRule acl ON acl.WatcherID=c.id "
                    + "WHERE acl.PresentityID is NULL AND a.Address=?"

            };

        private final UserID presentityId;
        private final String watcherUri;
        private int index;

        public GetAclsByURI(UserID presentityID, String watcherURI)
        {
            this.presentityId = presentityID;
            this.watcherUri = watcherURI;
            // index 1 selects the "PresentityID is NULL" variant, which has only the address
            // placeholder.
            if (presentityID == null)
                index = 1;
            else
                index = 0;
        }

        public String toString()
        {
            return "GetUserAclsByURI(" + presentityId + ", '" + watcherUri + "')";
        }

        public String getPreparedSQL()
        {
            return SQL[index];
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            int i = 1;
            // When there is no presentity, the address becomes parameter 1; otherwise it follows
            // the presentity id as parameter 2.
            if (presentityId != null)
                stmt.setLong(i++, presentityId.getId());
            stmt.setString(i++, watcherUri);
        }
    }

    private static class GetUserAcls extends AbstractJDBCQuery<UserAclResult>
    {
        /**
         * Lists all 'U' rules of a presentity that have an internal watcher. The two LEFT JOINs
         * let the watcher id resolve to either a user (login name) or a contact (display name,
         * public flag). The trailing NULL fills the external-URI column so the row shape matches
         * EXT_WATCHER_SQL.
         */
        private static final String SQL =
            "SELECT acl.id, acl.version, acl.WatcherID, pu.loginname, pc.displayname, pc.IsPublic, NULL FROM CsPresACRule acl " +
                "LEFT JOIN CSUser pu ON acl.WatcherID=pu.id " +
                "LEFT JOIN CSContact pc ON acl.WatcherID=pc.id " +
                "WHERE acl.PresentityID=? AND acl.DISCRIMINATOR='U' AND acl.WatcherID IS NOT NULL";

        /**
         * Rules whose watcher is an external URI and not a stored entity. The NULLs in columns 3
         * to 6 keep the column count and order equal to SQL, as UNION requires.
         */
        private static final String EXT_WATCHER_SQL =
            "SELECT acl.id, acl.version, NULL, NULL, NULL, NULL, acl.externalwatcheruri FROM CsPresACRule acl " +
                "WHERE acl.PresentityID=? AND acl.DISCRIMINATOR='U' AND acl.externalwatcheruri IS NOT NULL";

        private final UserID presentityId;
        private final boolean federatedSys;

        public GetUserAcls(UserID presentityId, boolean federatedSys)
        {
            this.presentityId = presentityId;
            this.federatedSys = federatedSys;
        }

        public String getPreparedSQL()
        {
            // On a federated system, the two selects are combined with UNION, so the statement has
            // two placeholders. Both take the same presentity id.
            return federatedSys ?
                SQL + " UNION " + EXT_WATCHER_SQL :
                SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setLong(1, presentityId.getId());
            if (federatedSys)
                stmt.setLong(2, presentityId.getId());
        }

        /**
         * JDBC getLong returns 0 and getBoolean returns false for SQL NULL. Rows from the
         * external-watcher half of the union therefore show up as watcher id 0 with a URI.
         */
        public UserAclResult parseRow(ResultSet rs) throws SQLException
        {
            int i = 1;
            long aclId = rs.getLong(i++);
            int version = rs.getInt(i++);
            long wId = rs.getLong(i++);
            String user = rs.getString(i++);
            String contact = rs.getString(i++);
            boolean publicContact = rs.getBoolean(i++);
            String externalWatcherUri = rs.getString(i++);
            EntityID watcherId;
            // Example: an external row has wId 0 and a URI, so the watcher becomes an
            // ExternalUser. A row joined to CSUser has a login name and becomes a user. Any other
            // row is a contact, which gets no owner if public and the presentity as owner if
            // private.
            if (wId == 0 && externalWatcherUri != null)
            {
                watcherId = new ExternalUser(externalWatcherUri);
            } else
            {
                if (user != null)
                    watcherId = UserIDimpl.getUser(wId, user);
                else
                    if (publicContact)
                        watcherId = new ContactIDimpl(wId, contact, null);
                    else
                        watcherId = new ContactIDimpl(wId, contact, presentityId);
            }
            return new UserAclResult(aclId, watcherId, version);
        }

        public String toString()
        {
            return "GetUserAcls(" + presentityId + ")";
        }
    }

    /** Query for default user acl */
    private static class GetUserDefault extends AbstractACLquery
    {
        private static final String SQL =
            "SELECT acl.id,acl.version " +
                "FROM CsPresACRule acl " +
                "WHERE acl.PresentityID=? AND acl.DISCRIMINATOR='UD'";

        private final UserID presentityID;

        public GetUserDefault(UserID presentityId)
        {
            this.presentityID = presentityId;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setLong(1, presentityID.getId());
        }

        public String toString()
        {
            return "GetUserDefault(" + presentityID + ")";
        }
    }

    /** Query a user by name */
    private static class GetUserByName extends AbstractJDBCQuery<UserID>
    {
        /**
         * Login names are compared case-insensitively, and deleted users are excluded.
         */
        private static final String SQL =
            "SELECT u.id FROM CSUser u WHERE u.IsDeleted=FALSE AND lower(u.loginname) = lower(?)";

        private final String name;

        GetUserByName(String name)
        {
            this.name = name;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            // The value is lowercased in Java as well as by lower(?) in SQL; either alone would
            // make the comparison case-insensitive.
            stmt.setString(1, name.toLowerCase());
        }

        public UserID parseRow(ResultSet rs) throws SQLException
        {
            long id = rs.getLong(1);
            // The returned UserID carries the name as the caller wrote it, not the stored
            // spelling. For example, looking up "Alice" returns a user named "Alice" even if the
            // row says "alice".
            return UserIDimpl.getUser(id, name);
        }

        public String toString()
        {
            return "GetUserByName('" + name + "')";
        }
    }

    /** Query a user by id */
    private static class GetUserById extends AbstractJDBCQuery<UserID>
    {
        /**
         * Reads the login name of a user that is not deleted. A deleted or unknown id gives no
         * row.
         */
        private static final String SQL =
            "SELECT u.loginname FROM CSUser u WHERE u.IsDeleted=FALSE AND u.id=?";

        /**
         * This is the object that parseRow fills with the loaded name. The same instance, not a
         * copy, is returned.
         */
        private final UserIDimpl id;

        GetUserById(UserIDimpl id)
        {
            this.id = id;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setLong(1, id.getId());
        }

        /**
         * Sets the name on the UserIDimpl passed to the constructor and returns it. After a
         * successful read, a later getUserById for the same id can skip the query if
         * UserIDimpl.getUser returns that same object.
         */
        public UserID parseRow(ResultSet rs) throws SQLException
        {
            String name = rs.getString(1);
            id.setName(name);
            return id;
        }

        public String toString()
        {
            return "GetUserById('" + id + "')";
        }
    }

    /** Query CS contact by id and optional owner */
    private static class GetContactById extends AbstractJDBCQuery<ContactID>
    {
        /**
         * SQL admits a contact that is public or owned by the given user. SQL_PUBLIC, used when no
         * owner is known, admits only public contacts.
         */
        private static final String SQL =
            "SELECT c.DisplayName,c.IsPublic FROM CSContact c WHERE c.id=? AND (c.IsPublic=TRUE OR c.CSUserID=?)";
        private static final String SQL_PUBLIC =
            "SELECT c.DisplayName,c.IsPublic FROM CSContact c WHERE c.id=? AND c.IsPublic=TRUE";

        private final long id;
        private final UserID user;

        public GetContactById(long id, UserID owner)
        {
            this.id = id;
            this.user = owner;
        }

        public String getPreparedSQL()
        {
            return user == null ? SQL_PUBLIC : SQL;
        }

        /**
         * A public contact gets no owner. A private one gets the user passed in, which the owner
         * query has checked is its CSUserID.
         */
        public ContactID parseRow(ResultSet rs) throws SQLException
        {
            String name = rs.getString(1);
            boolean publicContact = rs.getBoolean(2);
            if (publicContact)
                return new ContactIDimpl(id, name, null);
            else
                return new ContactIDimpl(id, name, user);
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setLong(1, id);
            // Parameter 2 exists only in SQL, so it is bound only when an owner was given; this
            // matches the choice in getPreparedSQL.
            if (user != null)
                stmt.setLong(2, user.getId());
        }

        public String toString()
        {
            return "GetContactById(" + id + ", " + user + ")";
        }
    }

    /** Query CS contact by URI and user */
    private static class ContactByUri extends AbstractJDBCQuery<ContactID>
    {
        /**
         * Matches contacts owned by the user at the given address, whatever their public flag. The
         * owner is kept on the resulting ContactID only when the contact is private.
         */
        private final String contactUri;
        private final UserID user;
        private static final String SQL =
            "SELECT c.id,c.DisplayName,c.IsPublic FROM CSContact c JOIN CSContactAddress a ON a.CSContactID=c.id" +
                " WHERE a.Address=? AND c.CSUserID=?";

        public ContactByUri(String uri, UserID user)
        {
            this.contactUri = uri;
            this.user = user;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public ContactID parseRow(ResultSet rs) throws SQLException
        {
            long id = rs.getLong(1);
            String name = rs.getString(2);
            boolean publicContact = rs.getBoolean(3);
            if (publicContact)
                return new ContactIDimpl(id, name, null);
            else
                return new ContactIDimpl(id, name, user);
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            // The address fills the first placeholder and the owner's id the second, matching
            // a.Address=? and c.CSUserID=?.
            stmt.setString(1, contactUri);
            stmt.setLong(2, user.getId());
        }

        public String toString()
        {
            return "Contact by URI '" + contactUri + "' for " + user;
        }
    }

    /** Query CS contact by public URI */
    private static class PublicContactByUri extends AbstractJDBCQuery<ContactID>
    {
        private final String contactUri;
        /**
         * Only public contacts match, so each result is built without an owner.
         */
        private static final String SQL =
            "SELECT c.id,c.DisplayName,c.IsPublic FROM CSContact c JOIN CSContactAddress a ON a.CSContactID=c.id" +
                " WHERE a.Address=? AND c.IsPublic=TRUE";

        public PublicContactByUri(String uri)
        {
            this.contactUri = uri;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public ContactID parseRow(ResultSet rs) throws SQLException
        {
            long id = rs.getLong(1);
            String name = rs.getString(2);
            return new ContactIDimpl(id, name, null);
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setString(1, contactUri);
        }

        public String toString()
        {
            return "Public Contact by URI '" + contactUri;
        }
    }


    /**
     * Holds a full rule row from GetAclById or GetAclByAccId. The priority is kept as the raw
     * column string and is converted later, together with the discriminator, by derivePriority in
     * toDbPresenceAcl.
     */
    private static class AclResult
    {
        private final int version;
        private final UserID presId;
        private final EntityID watchId;
        private final String discriminator;
        private final String priority;
        private final long id;

        public AclResult(long id,
                         String discriminator,
                         String priority,
                         int version,
                         UserID presId,
                         EntityID watchId)
        {
            this.id = id;
            this.discriminator = discriminator;
            this.priority = priority;
            this.version = version;
            this.presId = presId;
            this.watchId = watchId;
        }

        public int getVersion()
        {
            return version;
        }

        public UserID getPresentity()
        {
            return presId;
        }

        public EntityID getWatcher()
        {
            return watchId;
        }

        public String getDiscriminator()
        {
            return discriminator;
        }

        public String getPriority()
        {
            return priority;
        }

        public long getId()
        {
            return id;
        }
    }

    private static class GetAclById extends AbstractJDBCQuery<AclResult>
    {
        /**
         * Loads one rule with everything needed to rebuild its presentity and watcher. The login
         * name for each side comes from CSUser, and the display name and public flag for a contact
         * watcher come from CSContact.
         */
        private static final String SQL =
            "SELECT acl.id,acl.DISCRIMINATOR,acl.csPresACPriority,acl.version,acl.PresentityID,pu.loginname,acl.WatcherID,wu.loginname,wc.displayname,wc.IsPublic" +
                " FROM CsPresACRule acl" +
                " LEFT JOIN CSUser pu ON acl.PresentityID=pu.id" +
                " LEFT JOIN CSUser wu ON acl.WatcherID=wu.id" +
                " LEFT JOIN CSContact wc ON acl.WatcherID=wc.id" +
                " WHERE acl.id=?";

        private final long id;

        public GetAclById(long id)
        {
            this.id = id;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setLong(1, id);
        }

        /**
         * The presentity is built only when its id joined a CSUser row. The watcher is a user if
         * its id joined CSUser, otherwise a contact if it joined CSContact, otherwise it stays
         * null.
         */
        public AclResult parseRow(ResultSet rs) throws SQLException
        {
            int i = 1;
            long aclId = rs.getLong(i++);
            String discriminator = rs.getString(i++);
            String sPriority = rs.getString(i++);
            int version = rs.getInt(i++);
            long pId = rs.getLong(i++);
            String pUser = rs.getString(i++);
            long wId = rs.getLong(i++);
            String wUser = rs.getString(i++);
            String wContact = rs.getString(i++);
            boolean publicContact = rs.getBoolean(i++);
            UserID presentity = null;
            if (pUser != null)
                presentity = UserIDimpl.getUser(pId, pUser);
            EntityID watcher = null;
            if (wUser != null)
                watcher = UserIDimpl.getUser(wId, wUser);
            else
            {
                if (wContact != null)
                {
                    // A private contact is given the presentity as owner when one is known. If the
                    // presentity is null, even a private contact is built with a null owner.
                    if (!publicContact && presentity != null)
                        watcher = new ContactIDimpl(wId, wContact, presentity);
                    else
                        watcher = new ContactIDimpl(wId, wContact, null);
                }
            }
            return new AclResult(aclId, discriminator, sPriority, version, presentity, watcher);
        }

        public String toString()
        {
            return "GetAclById(" + id + ")";
        }
    }

    /**
     * Reuses GetAclById.parseRow because ACC_SQL selects the same columns in the same order.
     * super(0) fills the parent's id, which is read only by the getPreparedSQL, populateParameters
     * and toString that this class overrides.
     */
    private static class GetAclByAccId extends GetAclById
    {
        /**
         * Finds the rule that owns an infotype access by joining through the access table on its
         * rule id.
         */
        private static final String ACC_SQL =
            "SELECT acl.id,acl.DISCRIMINATOR,acl.csPresACPriority,acl.version,acl.PresentityID,pu.loginname,acl.WatcherID,wu.loginname,wc.displayname,wc.IsPublic"
                + " FROM CsPresACRule acl "
                + "JOIN CSPresInfotypeAccess acc ON acl.id=acc.csPresAcRuleID "
                + "LEFT JOIN CSUser pu ON acl.PresentityID=pu.id "
                + "LEFT JOIN CSUser wu ON acl.WatcherID=wu.id "
                + "LEFT JOIN CSContact wc ON acl.WatcherID=wc.id "
                + "WHERE acc.id=?";
        private final long accId;

        public GetAclByAccId(long id)
        {
            super(0);
            this.accId = id;
        }

        public String getPreparedSQL()
        {
            return ACC_SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setLong(1, accId);
        }

        public String toString()
        {
            return "GetAclByAccId(" + accId + ")";
        }
    }

    /** Clear infotype cache */
    public void infoTypesUpdated()
    {
        // Locks levelMap and then infotypeMap, the same order that getLevelMap uses when it calls
        // getInfoTypes while holding levelMap. The shared order rules out one thread waiting on
        // each lock in turn. Clearing both caches makes the next call reload infotypes and reparse
        // their levels.
        synchronized (levelMap)
        {
            synchronized (infotypeMap)
            {
                infotypeMap.clear();
            }
            levelMap.clear();
        }
    }

    /**
     * Returns a map of access levels with the label of the infotype as key
     *
     * @return {@link Map}
     */
    public Map<String, AccessLevel> getLevelMap()
    {
        // If not already filled, do it
        synchronized (levelMap)
        {
            // An empty map is the only signal that the map needs filling. If every filter fails to
            // parse, the map stays empty and the refill is tried again on each call.
            if (levelMap.isEmpty())
            {
                // Fill it
                Collection<CsPresInfoType> levelList = getInfoTypes().values();
                for (CsPresInfoType it : levelList)
                {
                    String key = it.getLabel();
                    try
                    {
                        // Each infotype's filter string is parsed into its AccessLevel. A filter
                        // that fails is logged and skipped, so its label has no entry, and
                        // convertInfoTypeAccess later throws APASDataAccessException for it.
                        AccessLevel value = Utils.createFromString(it.getFilter());
                        levelMap.put(key, value);
                    }
                    catch (InvalidStringFormatException e)
                    {
                        LOG.error("Can not instantiate infotype '" + key + "'", e);
                    }
                }
            }
        }
        // Returns the cached map itself, not a copy, after the lock has been released.
        return levelMap;
    }

    /** Retreive current infotypes, query if not yet cached */
    Map<Long, CsPresInfoType> getInfoTypes()
    {
        // Package-private lazy loader keyed by infotype id. If the table has no rows, the cache
        // stays empty and the query runs again on every call.
        synchronized (infotypeMap)
        {
            if (infotypeMap.isEmpty())
            {
                List<CsPresInfoType> levelList = jdbc.queryForList(INOTYPES_QUERY);
                for (CsPresInfoType it : levelList)
                {
                    if (LOG.isDebugEnabled())
                        LOG.debug("XXX Found infotype: " + it.getLabel() + " = " + it.getFilter());
                    infotypeMap.put(it.getId(), it);
                }
            }
        }
        // Returns the live cached map; infoTypesUpdated clears that same object.
        return infotypeMap;
    }


    /**
     * Linear scan over the cached infotypes that uses exact, case-sensitive label equality.
     * Returns null when no label matches.
     */
    @Override
    public CsPresInfoType findInfoType(String label)
    {
        Collection<CsPresInfoType> infotypes = getInfoTypes().values();
        for (CsPresInfoType infotype : infotypes)
        {
            if (infotype.getLabel().equals(label))
            {
                return infotype;
            }
        }
        return null;
    }


    /**
     * Read a {@link PresenceACL} from the DB
     *
     * @param presentityID PresenceEntity to read rule for
     * @param watcherID    PresenceEntity that uses the rule
     * @return {@link PresenceACL}
     */
    private DbPresenceACL getPresenceACL(
        UserID presentityID,
        EntityID watcherID,
        long id,
        int version, RulePriority priority
    )
    {
        // Each rule costs one more query for its accesses. Both the raw access list and the
        // converted level map are passed to DbPresenceACL.
        List<CsPresInfoTypeAccess> accesses = jdbc.queryForList(new GetAclContent(id));
        return new DbPresenceACL(presentityID, watcherID, convertInfoTypeAccess(accesses),
            accesses, version, id, priority);
    }

    /**
     * Read the {@link PresenceACL}s of a presentity from the DB
     *
     * @param presentityID PresenceEntity to read rule for
     * @return {@link PresenceACL}
     */
    public Collection<PresenceACL> getUserAcls(final UserID presentityID)
    {
        // One query lists the rules, then getPresenceACL runs one content query per rule. The
        // priority is fixed at MEDIUM here rather than derived from the row, and external-watcher
        // rules are included only on a federated system.
        List<UserAclResult> acls = jdbc.queryForList(new GetUserAcls(presentityID, domainConverter.isFederatedSystem()));
        ArrayList<PresenceACL> result = new ArrayList<PresenceACL>(acls.size());
        for (UserAclResult acl : acls)
        {
            final DbPresenceACL presAcl = getPresenceACL(presentityID,
                acl.getWatcherId(), acl.getAclId(), acl.getVersion(), MEDIUM);
            if (presAcl != null)
            {
                result.add(presAcl);
            }
        }
        return result;
    }

    /**
     * Read Monitor ACL
     *
     * @param presentityID
     * @param watcherID
     * @return {@link PresenceACL}
     */
    public PresenceACL[] findAcls(
        final UserID presentityID,
        final EntityID watcherID)
    {
        List<UserAclResult> acls;
        // An ExternalUser is matched by its address (getName), because such a watcher has no
        // stored entity id to compare with WatcherID.
        if (watcherID instanceof ExternalUser)
        {
            acls = jdbc.queryForList(new GetAclsByURI(presentityID, watcherID.getName()));
        }
        else
        {
            acls = jdbc.queryForList(new GetAcls(presentityID, watcherID));
        }
        // Returns null, not an empty array, when no rule matches; callers must tell the two cases
        // apart.
        if (acls.isEmpty())
        {
            return null;
        }
        // The array has one slot per RulePriority constant and is indexed by the priority's
        // ordinal. Slots without a rule stay null, and if two rows share a priority, the later row
        // overwrites the earlier one.
        final PresenceACL[] result = new PresenceACL[RulePriority.values().length];
        for (UserAclResult acl : acls)
        {
            final DbPresenceACL presAcl = getPresenceACL(presentityID, watcherID,
                acl.getAclId(), acl.getVersion(), acl.getPriority());
            result[acl.getPriority().ordinal()] = presAcl;
        }
        return result;
    }

    /**
     * process multiple acl queries at once.
     *
     * @param qs array of queries to process. A query can be identified by its
     *           referenced watcher and presentity ids.
     */
    public void processUserMultiAclQuery(List<QueryForAcls> qs)
    {
        // Runs a single query for all pending requests and then sortResults hands each request its
        // share of the rows. This replaces one findAcls round trip per request.
        sortResults(qs, jdbc.queryForList(new GetMultiUserAcls(qs)));
    }

    /**
     * null safe comparison
     */
    final static boolean isEqual(Object o1, Object o2)
    {
        // Two nulls count as equal. Otherwise the result comes from o1.equals(o2).
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * sort query results into pendent acl queries and report result
     * back to the pendent query
     *
     * @param qs   array of pendent queries
     * @param acls list of query resul JDBC records
     */
    private void sortResults(
        List<QueryForAcls> qs,
        List<UserAclResult> acls)
    {
        // With no rows at all, every pending query is given null, as findAcls returns for no
        // match.
        if (acls.isEmpty())
        {
            for (QueryForAcls q : qs)
            {
                q.storeResult(null);
            }
            return;
        }
        // For each query, the remaining rows are scanned and those whose watcher and presentity
        // equal the query's are collected. A query that matches nothing receives null rather than
        // an empty array.
        for (QueryForAcls q : qs)
        {
            PresenceACL[] result = null;
            if (!acls.isEmpty())
            {
                Iterator<UserAclResult> it = acls.iterator();
                while (it.hasNext())
                {
                    final UserAclResult acl = it.next();
                    if (isEqual(q.getWatcherID(), acl.getWatcherId())
                        && isEqual(q.getPresentityID(), acl.getPresentityId()))
                    {
                        if (result == null)
                        {
                            result = new PresenceACL[RulePriority.values().length];
                        }
                        final DbPresenceACL presAcl =
                            getPresenceACL(q.getPresentityID(),
                                q.getWatcherID(),
                                acl.getAclId(),
                                acl.getVersion(),
                                acl.getPriority());
                        // The rule goes into the slot for its priority's ordinal, as in findAcls.
                        result[acl.getPriority().ordinal()] = presAcl;
                        // Removing a matched row means each row is assigned to at most one query
                        // and later queries scan fewer rows.
                        it.remove();
                    }
                }
            }
            q.storeResult(result);
        }
    }

    /**
     * @return returns the default acl for a user owned presentity
     */
    public PresenceACL getUserDefault(final UserID presentityID)
    {
        // Loads the 'UD' rule of the presentity. It has no watcher, and MEDIUM is the same value
        // derivePriority gives for a 'UD' discriminator.
        final UserAclResult acl = jdbc.queryForSingle(new GetUserDefault(presentityID));
        return getPresenceACL(presentityID, null, acl.getAclId(), acl.getVersion(), MEDIUM);
    }

    public PresenceACL getSystemAcl(
        final EntityID watcherID)
    {
        final UserAclResult acl;
        // The watcher type decides the lookup: an ExternalUser is found by address, any other
        // entity by id.
        if (watcherID instanceof ExternalUser)
        {
            acl = jdbc.queryForSingle(new GetSystemACLbyURI(watcherID.getName()));
        }
        else
        {
            acl = jdbc.queryForSingle(new GetSystemACL(watcherID));
        }
        // A system rule has no presentity, so null is passed for it. MEDIUM is used as the
        // priority label on this path.
        return getPresenceACL(null, watcherID, acl.getAclId(), acl.getVersion(), MEDIUM);
    }

    public PresenceACL getEnfUserAcl(
        final UserID presentityID,
        final EntityID watcherID,
        final RulePriority priority)
    {
        final UserAclResult acl;
        if (watcherID instanceof ExternalUser)
        {
            // The requested priority both filters the query and labels the resulting ACL.
            acl = jdbc.queryForSingle(new GetEnfUserACLbyURI(presentityID, watcherID.getName(), priority));
        }
        else
        {
            acl = jdbc.queryForSingle(new GetEnfUserACL(presentityID, watcherID, priority));
        }
        return getPresenceACL(presentityID, watcherID, acl.getAclId(), acl.getVersion(), priority);
    }

    public PresenceACL getUserAcl(
        final UserID presentityID,
        final EntityID watcherID)
    {
        final UserAclResult acl;
        if (watcherID instanceof ExternalUser)
        {
            acl = jdbc.queryForSingle(new GetUserACLbyURI(presentityID, watcherID.getName()));
        }
        else
        {
            acl = jdbc.queryForSingle(new GetUserACL(presentityID, watcherID));
        }
        // As in getSystemAcl, an ExternalUser watcher is matched by address, and the result is
        // labelled MEDIUM.
        return getPresenceACL(presentityID, watcherID, acl.getAclId(), acl.getVersion(), MEDIUM);
    }

    public PresenceACL getSystemRule(RulePriority priority)
    {
        final UserAclResult acl = jdbc.queryForSingle(new GetSystemRule(priority));
        // A system rule by priority has neither presentity nor watcher; the requested priority
        // labels the ACL.
        return getPresenceACL(null, null, acl.getAclId(), acl.getVersion(), priority);
    }

    private final GetSystemDefault systemDefaultQuery = new GetSystemDefault();

    public PresenceACL getSystemDefault()
    {
        final UserAclResult acl = jdbc.queryForSingle(systemDefaultQuery);
        // The shared parameterless query is reused, and the result is labelled LOW, the same value
        // derivePriority gives for 'SD'.
        return getPresenceACL(null, null, acl.getAclId(), acl.getVersion(), LOW);
    }

    /**
     * Read a {@link UserID} from the DB by name
     */
    public UserID getUserByName(String name)
    {
        // Read from the DB if not locally available
        UserID id = null;
        // A null name returns null without a query. Only non-null results are cached, and the key
        // is the name as given. "Alice" and "alice" therefore make separate entries, although the
        // query itself ignores case.
        if (name != null)
        {
            id = userIdByLoginNameMap.get(name);
            if (id != null)
            {
                return id;
            }
            id = jdbc.queryForSingle(new GetUserByName(name));
            if (id != null)
            {
                userIdByLoginNameMap.put(name, id);
            }
        }
        return id;
    }

    // Must call this after deleting a user
    public void onDeleteUser(String loginname)
    {
        // Removing the login name makes the next lookup go back to the database, where the query
        // excludes deleted users.
        if (userIdByLoginNameMap != null)
        {
            userIdByLoginNameMap.remove(loginname);
        }
    }

    /**
     * Read a Contact from the DB by URI and user
     *
     * @param uri
     * @param user
     */
    public ContactID getContactByUri(String uri, UserID user)
    {
        // With a user, only contacts owned by that user at this address are searched. Without one,
        // only public contacts are searched.
        if (user != null)
            return jdbc.queryForSingle(new ContactByUri(uri, user));
        return jdbc.queryForSingle(new PublicContactByUri(uri));
    }


    /**
     * Read a {@link UserID} from the DB by ID
     */
    public UserID getUserById(long id)
    {
        // If the UserIDimpl for this id already has a name, it is returned without a query.
        // Otherwise GetUserById fills in the name and returns that same object.
        final UserIDimpl user = UserIDimpl.getUser(id);
        if (user.getName() != null)
        {
            return user;
        }

        return jdbc.queryForSingle(new GetUserById(user));
    }

    /**
     * Read a Contact from the DB by ID and optional owner
     * @param id              contact id
     * @param owner           owner
     *
     */
    public ContactID getContactById(long id, UserID owner)
    {
        return jdbc.queryForSingle(new GetContactById(id, owner));
    }

    /**
     * The id is first resolved as a user. When that lookup throws DataNotFoundException, it is
     * tried as a contact, visible to the given owner or public-only when the owner is null.
     */
    public EntityID getEntityById(long id, UserID owner)
    {
        try
        {
            return this.getUserById(id);
        }
        catch (DataNotFoundException e)
        {
            return getContactById(id, owner);
        }
    }

    /**
     * Builds a shell ACL with identity, version and derived priority only. The level map and
     * access list are empty, because no content query is run on this path.
     */
    private DbPresenceACL toDbPresenceAcl(AclResult acl)
    {
        final UserID presentityID = acl.getPresentity();
        final EntityID watcherID = acl.getWatcher();
        final RulePriority priority = derivePriority(acl.getDiscriminator(), acl.getPriority());
        Map<NamedAclLevel, AclLevelState> levels = Collections.emptyMap();
        List<CsPresInfoTypeAccess> accesses = Collections.emptyList();
        return new DbPresenceACL(presentityID, watcherID, levels, accesses, acl.getVersion(), acl.getId(), priority);
    }

    public DbPresenceACL getAclById(long id)
    {
        return toDbPresenceAcl(jdbc.queryForSingle(new GetAclById(id)));
    }

    /**
     * Each access's infotype label is looked up in the parsed level map. An unknown label aborts
     * the whole conversion with APASDataAccessException.
     */
    private Map<NamedAclLevel, AclLevelState> convertInfoTypeAccess(Collection<CsPresInfoTypeAccess> accesses)
    {
        Map<NamedAclLevel, AclLevelState> accessRights = new HashMap<NamedAclLevel, AclLevelState>(accesses.size());
        for (CsPresInfoTypeAccess ita : accesses)
        {
            String label = ita.getCsPresInfoType().getLabel();
            AccessLevel accessType = getLevelMap().get(label);
            if (accessType == null)
            {
                throw  new APASDataAccessException("Infotype does not exist: " + label);
            }
            NamedAclLevel level = new NamedAclLevel(label, accessType);
            // Relies on AclLevelState having a constant with the same name as each
            // CsPresAccessType value; a missing name makes valueOf throw IllegalArgumentException.
            AclLevelState state = AclLevelState.valueOf(ita.getCsPresAccessType().name());
            accessRights.put(level, state);
        }
        return accessRights;
    }

    /**
     * Maps the discriminator and stored priority to a RulePriority. 'S' gives HIGH and 'SD' gives
     * LOW. For 'SR', "HIGH" gives HIGH and "LOW" gives MEDIUM. For 'UE', "HIGH" gives HIGH and
     * "LOW" gives LOW. Any other priority string under 'SR' or 'UE' gives null, and every other
     * discriminator, including 'U', 'UD' and null, gives MEDIUM.
     */
    public static RulePriority derivePriority(String descriminator, String priority)
    {
        if ("S".equals(descriminator))
            return HIGH;
        if ("SD".equals(descriminator))
            return LOW;
        if ("SR".equals(descriminator))
        {
            if ("HIGH".equals(priority))
                return HIGH;
            if ("LOW".equals(priority))
                return MEDIUM;
            return null;
        }
        if ("UE".equals(descriminator))
        {
            if ("HIGH".equals(priority))
                return HIGH;
            if ("LOW".equals(priority))
                return LOW;
            return null;
        }
        // user rule should have priority set to MEDIUM
        return RulePriority.MEDIUM;
    }

    public DbPresenceACL getAclByAccessId(long id)
    {
        // Like getAclById, this returns only the rule's identity, version and priority, not its
        // accesses.
        final AclResult acl = jdbc.queryForSingle(new GetAclByAccId(id));
        return toDbPresenceAcl(acl);
    }

    /**
     * Read the owner of a non-public contact from the DB by contact ID
     */
    private static class GetContactOwner extends AbstractJDBCQuery<UserID>
    {
        /**
         * Yields a row only for a private contact whose owning user is not deleted, so public
         * contacts have no owner here.
         */
        private static final String SQL =
            "SELECT u.id,u.loginname " +
                "FROM CSUser u JOIN CSContact c ON u.id=c.csuserid " +
                "WHERE u.IsDeleted=FALSE AND c.isPublic=FALSE AND c.id=?";

        private final long id;

        GetContactOwner(long contactId)
        {
            this.id = contactId;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setLong(1, id);
        }

        public UserID parseRow(ResultSet rs) throws SQLException
        {
            long ownerId = rs.getLong(1);
            String ownerName = rs.getString(2);

            return UserIDimpl.getUser(ownerId, ownerName);
        }

        public String toString()
        {
            return "GetContactOwner('" + id + "')";
        }
    }


    /**
     * Read a Contact addresses from the DB by contact ID
     */
    private static class GetContactAddresses extends AbstractJDBCQuery<String>
    {
        /**
         * Lists every address of the contact, with no public or owner filter; a contact without
         * addresses gives an empty list.
         */
        private static final String SQL =
            "SELECT ca.address FROM CSContactAddress ca JOIN CSContact c ON c.id=ca.cscontactid WHERE c.id=?";

        private final long id;

        GetContactAddresses(long contactId)
        {
            this.id = contactId;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement stmt) throws SQLException
        {
            stmt.setLong(1, id);
        }

        public String parseRow(ResultSet rs) throws SQLException
        {
            return rs.getString(1);
        }

        public String toString()
        {
            return "GetContactAddresses('" + id + "')";
        }
    }

    /**
     * Get owner of the contact.
     *
     * @param contactId
     * @return owner of a non-public contact
     */
    public UserID getContactOwner(long contactId)
    {
        return jdbc.queryForSingle(new GetContactOwner(contactId));
    }

    /**
     * Get contact addresses.
     *
     * @param contactId
     * @return contact addresses
     */
    public Collection<String> getContactAddresses(long contactId)
    {
        return jdbc.queryForList(new GetContactAddresses(contactId));
    }

    private static class GetJabberHandleSubTypeId extends AbstractJDBCQuery<String>
    {

        /**
         * Reads the id of the handle subtype named 'jabber'. parseRow returns it as a decimal
         * string.
         */
        private static final String SQL =
            "SELECT id FROM cshandlesubtypeenum WHERE name = 'jabber'";

        public String getPreparedSQL()
        {
            return SQL;
        }

        public String parseRow(ResultSet resultSet) throws SQLException
        {
            int id = resultSet.getInt(1);
            return String.valueOf(id);
        }

        public String toString()
        {
            return "GetJabberHandleSubTypeId()";
        }
    }


    public String getJabberHandleSubTypeId()
    {
        // After the first non-null result, no further query runs for any instance, because the
        // field is static.
        if (jabberHandleSubTypeId == null)
        {
            jabberHandleSubTypeId = jdbc.queryForSingle(new GetJabberHandleSubTypeId());
        }
        return jabberHandleSubTypeId;
    }

    /**
     * Prints the throwable's full stack trace into an in-memory writer and returns it as one
     * string. The flush calls make sure all output is in the buffer before toString.
     */
    public static String getStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }
}
