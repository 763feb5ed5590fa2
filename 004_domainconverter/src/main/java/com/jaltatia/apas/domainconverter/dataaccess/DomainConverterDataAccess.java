package com.jaltatia.apas.domainconverter.dataaccess;

import com.jaltatia.apas.dbfactory.DBFactory;
import com.jaltatia.apas.domainconverter.DomainConversionRules;
import com.jaltatia.apas.jdbc.AbstractJDBCQuery;
import com.jaltatia.apas.jdbc.JDBCWrapper;
import com.jaltatia.apas.jdbc.exception.DataNotFoundException;
import com.jaltatia.apas.util.MapEntry;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

/**
 * A Data Access object used to query information required by
 * the Domain conversion operations implemented in this package.
 */
public class DomainConverterDataAccess {

    /**
     * A single wrapper is created per data access object and released only by close().
     */
    private final JDBCWrapper db;

    /**
     * Creates a data access object backed by a DB wrapper from the given factory.
     * @param dbFactory instance of DBFactory to use when querying for data
     */
    public DomainConverterDataAccess (DBFactory dbFactory)
    {
        db = dbFactory.create("com.jaltatia.presence.server", "DomainConverter");
    }

    /**
     * Closes down this data access object. close must be called
     * once the caller is finished with the data access object to allow DB resources to be released.
     */
    public void close() {
        db.close();
    }

    /**
     * Returns the configured presence domain conversion rules
     * from CM.
     * @return The configured presence domain conversion rules from CM.
     * @throws DataNotFoundException if the data can't be located.
     */
    public DomainConversionRules getRules() throws DataNotFoundException
    {
        GetAttributesQuery query = new GetAttributesQuery();
        Map<String, ArrayList<String>> attrs = db.queryForMap(query);
        // All three rule names must be present. If any is missing, no partial rules object is
        // built and DataNotFoundException is thrown.
        if (attrs.containsKey("domainSubstitutionRuleFrom") && attrs.containsKey("domainSubstitutionRuleTo")
                && attrs.containsKey("domainSubstitutionRuleDefault"))
        {
            DomainConversionRules rules = new DomainConversionRules();

            // Index 0 holds the attribute value and index 1 its metadata type, as set by
            // GetAttributesQuery.parseRow.
            rules.setSubstFrom(attrs.get("domainSubstitutionRuleFrom").get(0));
            rules.setSubstFromType(attrs.get("domainSubstitutionRuleFrom").get(1));

            rules.setSubstTo(attrs.get("domainSubstitutionRuleTo").get(0));
            rules.setSubstToType(attrs.get("domainSubstitutionRuleTo").get(1));

            rules.setDefaultDomain(attrs.get("domainSubstitutionRuleDefault").get(0));
            rules.setDefaultDomainType(attrs.get("domainSubstitutionRuleDefault").get(1));

            return rules;
        }

        throw new DataNotFoundException("Presence domain conversion rules not defined");
    }

    /**
     * Returns the user's panther login name, given their presence server
     * username, or null if one can't be found.
     * @param psHandle the presence username (aka handle)
     * @return the user's panther login name, or null if one can't be found.
     */
    public String getLoginNameByPSHandle(String psHandle)
    {
        String pantherName;

        // A missing mapping yields null instead of propagating DataNotFoundException. The same
        // pattern is used by the two lookups below.
        try
        {
            pantherName = db.queryForSingle(new GetPantherNameFromHandle(psHandle));
        }
        catch (DataNotFoundException ex)
        {
            pantherName = null;
        }

        return pantherName;
    }

    /**
     * Returns the user's presence server handle attached to the given panther
     * username.
     * @param loginName The user's login name
     * @return the user's presence server handle attached to the given panther
     * username, or null if there isn't one.
     */
    public String getPSHandleByLoginName(String loginName)
    {
        String ipsUsername;

        try
        {
            ipsUsername = db.queryForSingle(new GetPresHandleFromPantherName(loginName));
        }
        catch (DataNotFoundException ex)
        {
            ipsUsername = null;
        }

        return ipsUsername;
    }

    /**
     * Returns the user's SIP handle attached to the given panther
     * username.
     * @param loginName The user's login name
     * @return the user's SIP handle attached to the given panther
     * username, or null if there isn't one.
     */
    public String getSIPHandleByLoginName(String loginName)
    {
        String sipUsername;

        try
        {
            sipUsername = db.queryForSingle(new GetSIPHandleFromPantherName(loginName));
        }
        catch (DataNotFoundException ex)
        {
            sipUsername = null;
        }

        return sipUsername;
    }

    /**
     * Determine whether user exists.
     * @param userName login name of user
     * @return true if user with given loginName exists, else false
     */
    public boolean userExists(String userName) {
        try {
            // Existence is decided only by whether DataNotFoundException is thrown. The returned
            // value is ignored.
            db.queryForSingle(new DomainConverterDataAccess.UserByNameQuery(userName));
        } catch (DataNotFoundException ex) {
            return false;
        }
        return true;
    }

    private static class GetAttributesQuery extends AbstractJDBCQuery<Map.Entry<String, ArrayList<String>>>
    {
        public String getPreparedSQL()
        {
            // Reads every configured attribute without a filter, and getRules picks its names from
            // the result. The column order must stay name, value, type to match parseRow.
            return "SELECT m.name, a.value, m.type FROM apaspresconfig_attribute a JOIN apaspresconfig_metadata m ON m.id=metadata_id";
        }

        @Override
        public Map.Entry<String, ArrayList<String>> parseRow(ResultSet rs) throws SQLException
        {
            String key = rs.getString(1);
            // The list order is value then type, and getRules reads them as get(0) and get(1).
            // Reordering the adds swaps each rule with its type.
            ArrayList<String> valueTypeList = new ArrayList<String>();
            valueTypeList.add(rs.getString(2));
            valueTypeList.add(rs.getString(3));
            return new MapEntry<String, ArrayList<String>>(key, valueTypeList);
        }

        @Override
        public String toString()
        {
            return getPreparedSQL();
        }
    }

    private static class GetPantherNameFromHandle extends AbstractJDBCQuery<String>
    {
        /**
         * Matches the handle case-insensitively, and only against handles of type 'xmpp' and
         * subtype 'jabber'.
         */
        private static final String SQL = "SELECT u.loginname FROM csuser u JOIN cscommprofileset p ON p.csuserid=u.id " +
                "JOIN cshandle h ON h.cscommprofilesetid=p.id JOIN cshandletypeenum t ON h.cshandletypeid=t.id " +
                "JOIN cshandlesubtypeenum s ON h.cshandlesubtypeid=s.id " +
                "WHERE lower(h.handle)=lower(?) AND t.name='xmpp' AND s.name='jabber'";

        private final String ipsUsername;

        GetPantherNameFromHandle(String ipsUsername)
        {
            this.ipsUsername = ipsUsername;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement statement) throws SQLException
        {
            statement.setString(1, ipsUsername.toLowerCase());
        }

        public String parseRow(ResultSet resultSet) throws SQLException
        {
            return resultSet.getString(1);
        }

        @Override
        public String toString()
        {
            return "GetPantherNameFromHandle('" + ipsUsername + "')";
        }
    }

    private static class GetPresHandleFromPantherName extends AbstractJDBCQuery<String>
    {
        private static final String SQL = "SELECT h.handle FROM csuser u JOIN cscommprofileset p ON p.csuserid=u.id " +
                "JOIN cshandle h ON h.cscommprofilesetid=p.id JOIN cshandletypeenum t ON h.cshandletypeid=t.id " +
                "JOIN cshandlesubtypeenum s ON h.cshandlesubtypeid=s.id " +
                "WHERE u.loginname=? AND t.name='xmpp' AND s.name='jabber'";

        private final String pantherUsername;

        GetPresHandleFromPantherName(String pantherUsername)
        {
            this.pantherUsername = pantherUsername;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement statement) throws SQLException
        {
            // Only lowercased login names can match, because the parameter is lowercased here but
            // the SQL compares u.loginname exactly.
            statement.setString(1, pantherUsername.toLowerCase());
        }

        public String parseRow(ResultSet resultSet) throws SQLException
        {
            // The handle is returned in lower case, whatever case it is stored in.
            return resultSet.getString(1).toLowerCase();
        }

        @Override
        public String toString()
        {
            return "GetPresHandleFromPantherName('" + pantherUsername + "')";
        }
    }

    private static class GetSIPHandleFromPantherName extends AbstractJDBCQuery<String>
    {
        /**
         * Only handles with type 'sip' and subtype 'username' are considered, and each must be
         * joined to a csdomain row.
         */
        private static final String SQL = "SELECT h.handle, d.domainname FROM csuser u JOIN cscommprofileset p ON p.csuserid=u.id " +
                "JOIN cshandle h ON h.cscommprofilesetid=p.id JOIN csdomain d ON h.csdomainid=d.id " +
                "JOIN cshandletypeenum t ON h.cshandletypeid=t.id " +
                "JOIN cshandlesubtypeenum s ON h.cshandlesubtypeid=s.id " +
                "WHERE u.loginname=? AND t.name='sip' AND s.name='username'";

        private final String pantherUsername;

        GetSIPHandleFromPantherName(String pantherUsername)
        {
            this.pantherUsername = pantherUsername;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        public void populateParameters(PreparedStatement statement) throws SQLException
        {
            statement.setString(1, pantherUsername.toLowerCase());
        }

        public String parseRow(ResultSet resultSet) throws SQLException
        {
            return resultSet.getString(1) + "@" + resultSet.getString(2);
        }

        @Override
        public String toString()
        {
            return "GetSIPHandleFromPantherName('" + pantherUsername + "')";
        }
    }

    private static final class UserByNameQuery extends AbstractJDBCQuery<Void>
    {
        private final String userName;
        /**
         * Rows flagged isDeleted are excluded, so a deleted user is reported as not existing.
         * Names compare case-insensitively.
         */
        private static final String SQL = "SELECT u.id FROM CsUser u WHERE u.isDeleted=FALSE AND lower(u.loginname)=lower(?)";

        public UserByNameQuery(String name)
        {
            userName = name;
        }

        public String getPreparedSQL()
        {
            return SQL;
        }

        @Override
        public Void parseRow(ResultSet resultSet) throws SQLException
        {
            // Only whether a row exists matters, so no column is read.
            return null;
        }

        public void populateParameters(PreparedStatement statement) throws SQLException
        {
            // The name is passed unchanged because the SQL applies lower() to both sides.
            statement.setString(1, userName);
        }

        @Override
        public String toString()
        {
            return "User by name '" + userName + "'";
        }
    }
}
