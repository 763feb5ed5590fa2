/*
 * Builds the JDBC query that reads a user's privacy-list rules and turns each result row into a
 * PrivacyListQueryResultSet. The constructor's user name chooses the SQL. A null user name selects
 * only the system-default rule. Otherwise the query joins, with UNION, the user's per-watcher
 * rules, the system default and the user's own default, and it adds external-watcher rules when
 * federatedSys is set. populateParameters must bind one value for each placeholder in the SQL that
 * getPreparedSQL returns for the same two fields.
 */
package com.jaltatia.apas.access.aclconfig;

import com.jaltatia.apas.jdbc.AbstractJDBCQuery;
import com.jaltatia.apas.logging.log.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class PrivacyListQuery extends AbstractJDBCQuery<PrivacyListQueryResultSet> {
    private static final Log LOG_DEBUG = Log.getDebugLogger("com.jaltatia.presence.server", "AuthzManager",  // NOSONAR
                                                            PrivacyListQuery.class);

    /**
     * Each of the three branches yields DISCRIMINATOR, NAME and ACL. The 'U' rows belong to the
     * presentity and carry the watcher's login name. The 'SD' row has no presentity and no
     * watcher. The 'UD' row has the presentity but no watcher. NAME is NULL in both default
     * branches. Both placeholders take the presentity's login name, matched case-insensitively
     * against users that are not deleted.
     */
    private static final String SQL =
            "SELECT acl.DISCRIMINATOR as DISCRIMINATOR, pu.loginname as NAME, iacc.csPresAccessType as ACL "
            + "    FROM CsPresACRule acl "
            + "    LEFT JOIN CSUser pu ON acl.WatcherID=pu.id "
            + "    LEFT JOIN CsPresInfoTypeAccess iacc ON iacc.CsPresACRuleID = acl.id "
            + "    LEFT JOIN CSContact pc ON acl.WatcherID=pc.id "
            + "    WHERE acl.PresentityID = "
            + "        (SELECT u.id FROM CSUser u WHERE u.IsDeleted=FALSE AND lower(u.loginname) = lower(?)) "
            + "    AND acl.DISCRIMINATOR = 'U'"

            + "UNION "

            + "SELECT acl.DISCRIMINATOR as DISCRIMINATOR, NULL as NAME, iacc.csPresAccessType as ACL "
            + "    FROM CsPresACRule acl "
            + "    LEFT JOIN CsPresInfoTypeAccess iacc ON iacc.CsPresACRuleID = acl.id "
            + "    WHERE presentityid is NULL AND watcherid is NULL "
            + "    AND acl.DISCRIMINATOR = 'SD' "

            + "UNION "

            + "SELECT acl.DISCRIMINATOR as DISCRIMINATOR, NULL as NAME, iacc.csPresAccessType as ACL "
            + "    FROM CsPresACRule acl "
            + "    LEFT JOIN CsPresInfoTypeAccess iacc ON iacc.CsPresACRuleID = acl.id "
            + "    WHERE  acl.watcherid is NULL AND acl.presentityid = "
            + "       (SELECT u.id FROM CSUser u WHERE u.IsDeleted=FALSE AND lower(u.loginname) = lower(?)) "
            + "    AND acl.DISCRIMINATOR = 'UD' ";

    /**
     * Used when no user name is given; it has no placeholders, so nothing is bound for it.
     */
    private static final String SYS_DEFAULT_SQL =
            "SELECT acl.DISCRIMINATOR as DISCRIMINATOR, NULL as NAME, iacc.csPresAccessType as ACL"
            + " FROM CsPresACRule acl "
            + "LEFT JOIN CsPresInfoTypeAccess iacc ON iacc.CsPresACRuleID = acl.id "
            + "WHERE  acl.watcherid is NULL AND acl.presentityid is NULL "
            + "AND acl.DISCRIMINATOR = 'SD'";

    // query to retrieve external watchers by presentity
    private static final String EXT_WATCHER_SQL =
            "SELECT acl.DISCRIMINATOR as DISCRIMINATOR, acl.externalwatcheruri as NAME, "
            + "iacc.csPresAccessType as ACL "
            + "   FROM CsPresACRule acl "
            + "    LEFT JOIN CsPresInfoTypeAccess iacc ON iacc.CsPresACRuleID = acl.id "
            + "    WHERE acl.PresentityID = "
            + "        (SELECT u.id FROM CSUser u WHERE u.IsDeleted=FALSE AND lower(u.loginname) = lower(?)) "
            + "    AND acl.DISCRIMINATOR = 'U'"
            + "    AND acl.externalwatcheruri IS NOT NULL ";

    private String userName;
    private boolean federatedSys;

    public PrivacyListQuery(String userName, boolean federatedSys) {
        LOG_DEBUG.finer("PrivacyListQuery(" + userName + ", " + federatedSys + ")");
        this.userName = userName;
        this.federatedSys = federatedSys;
    }

    public String getPreparedSQL() {
        // A null user name means only the system-default rule is wanted.
        if (userName == null) {
            return SYS_DEFAULT_SQL;
        } else {
            if (federatedSys) {
                // The appended branch returns the external watcher URI as NAME and adds a third
                // placeholder.
                return SQL + " UNION " + EXT_WATCHER_SQL; // NOSONAR
            }
            return SQL;
        }
    }

    /**
     * Values are bound by position: slots 1 and 2 are the presentity lookups in SQL, and slot 3 is
     * the external-watcher lookup. For example, a federated user yields three placeholders and
     * gets three values.
     */
    public void populateParameters(PreparedStatement statement) throws SQLException {
        if (userName != null) {
            statement.setString(1, userName);
            statement.setString(2, userName);
            if (federatedSys) {
                statement.setString(3, userName);
            }
        }
    }

    @Override
    public String toString() {
        return ("PrivacyListQuery(" + userName + ")");
    }

    @Override
    public PrivacyListQueryResultSet parseRow(ResultSet resultSet) throws SQLException {
        LOG_DEBUG.finer("PrivacyListQuery.parseRow");
        // Columns are read by position, so every SELECT branch must keep the order DISCRIMINATOR,
        // NAME, ACL.
        return new PrivacyListQueryResultSet(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3));
    }

    /**
     * Renders a throwable's full stack trace as a string, for example for logging.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }
}
