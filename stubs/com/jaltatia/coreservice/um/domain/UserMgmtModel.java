/*
 * Stand-in for the UPM server's user management model (com.jaltatia.coreservice.um.domain), which no registry
 * serves. Reads and updates users in csuser (login name, display names, enabled) and lists enumerations from the
 * table named as their class (CsHandleSubTypeEnum: cshandlesubtypeenum).
 */
package com.jaltatia.coreservice.um.domain;

import com.jaltatia.coreservice.persistence.comm.CsHandleSubTypeEnum;
import com.jaltatia.coreservice.persistence.user.CsUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserMgmtModel {

    private static final String USER = "SELECT id, loginname, displayname, displaynameascii, isenabled FROM csuser "
            + "WHERE isdeleted=FALSE AND ";

    /**
     * @param options query options; none are supported
     * @return the user, or null when no user has that login name
     */
    public CsUser getUserByLoginname(String loginName, Object options) throws SQLException {
        try (Connection c = UPMStore.connect()) {
            return read(c, "loginname=?", loginName);
        }
    }

    /**
     * @return the user as stored
     * @throws Exception when the user does not exist
     */
    public CsUser updateUser(CsUser user) throws Exception {
        try (Connection c = UPMStore.connect()) {
            if (UPMStore.update(c, "UPDATE csuser SET loginname=?, displayname=?, displaynameascii=?, isenabled=? "
                    + "WHERE isdeleted=FALSE AND id=?", user.getLoginName(), user.getDisplayName(),
                    user.getDisplayNameAscii(), user.getIsEnabled(), user.getId()) == 0) {
                throw new Exception("UPM_1001 User not found: " + user.getId());
            }
            return read(c, "id=?", user.getId());
        }
    }

    public List<CsHandleSubTypeEnum> getEnumTypes(Class<CsHandleSubTypeEnum> type) {
        List<CsHandleSubTypeEnum> result = new ArrayList<CsHandleSubTypeEnum>();
        try (Connection c = UPMStore.connect();
                PreparedStatement stmt = c.prepareStatement("SELECT id, name FROM "
                        + type.getSimpleName().toLowerCase() + " ORDER BY id");
                ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                result.add(new CsHandleSubTypeEnum(rs.getLong(1), rs.getString(2)));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("UPM_0001 " + e.getMessage(), e);
        }
        return result;
    }

    private CsUser read(Connection c, String where, Object param) throws SQLException {
        try (PreparedStatement stmt = UPMStore.prepare(c, USER + where, param); ResultSet rs = stmt.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            CsUser user = new CsUser();
            user.setId(rs.getLong(1));
            user.setLoginName(rs.getString(2));
            user.setDisplayName(rs.getString(3));
            user.setDisplayNameAscii(rs.getString(4));
            user.setIsEnabled(rs.getBoolean(5));
            user.clearUpdatedValues();
            return user;
        }
    }
}
