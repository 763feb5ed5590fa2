/*
 * Stand-in for the UPM server's presence ACL model (com.jaltatia.coreservice.um.domain), which no registry serves.
 * Creates, updates and deletes presence ACL rules in cspresacrule and their information type accesses in
 * cspresinfotypeaccess, each rule in its own transaction, and answers each with a result. A create resolves the
 * presentity and watcher by name (a user by login name; a contact by its owner's login name, CsUser.SYSTEM_USER
 * for public contacts, and display name); updates and deletes find the rule by id and the version read with it.
 */
package com.jaltatia.coreservice.um.domain;

import com.jaltatia.coreservice.persistence.presence.CsPresACRule;
import com.jaltatia.coreservice.persistence.presence.CsPresInfoTypeAccess;
import com.jaltatia.coreservice.persistence.presence.CsPresUserDefault;
import com.jaltatia.coreservice.persistence.user.CsUser;
import com.jaltatia.coreservice.um.domain.exceptions.UPMErrorDetails;
import com.jaltatia.mgmt.upm.client.bean.AvPersonID;
import com.jaltatia.mgmt.upm.client.bean.AvPresAcRule;
import com.jaltatia.mgmt.upm.client.bean.AvPresResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ACLModel {

    private enum Op { CREATE, UPDATE, DELETE }

    /** A request the UPM server turns down, with its error. */
    private static class Refused extends Exception {
        private final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public Collection<AvPresResult> createCsPresACRule(Collection<AvPresAcRule> rules) throws SQLException {
        return apply(rules, Op.CREATE);
    }

    public Collection<AvPresResult> updateCsPresACRule(Collection<AvPresAcRule> rules) throws SQLException {
        return apply(rules, Op.UPDATE);
    }

    public Collection<AvPresResult> deleteCsPresACRule(Collection<AvPresAcRule> rules) throws SQLException {
        return apply(rules, Op.DELETE);
    }

    private Collection<AvPresResult> apply(Collection<AvPresAcRule> rules, Op op) throws SQLException {
        List<AvPresResult> results = new ArrayList<AvPresResult>();
        try (Connection c = UPMStore.connect()) {
            c.setAutoCommit(false);
            for (AvPresAcRule rule : rules) {
                UPMErrorDetails error = null;
                try {
                    if (op == Op.CREATE) {
                        create(c, rule);
                    } else if (op == Op.UPDATE) {
                        update(c, rule.getRule());
                    } else {
                        delete(c, rule.getRule());
                    }
                    c.commit();
                } catch (Refused e) {
                    error = new UPMErrorDetails(e.code, e.getMessage());
                } catch (SQLException e) {
                    error = new UPMErrorDetails("UPM_0001", e.getMessage());
                }
                if (error != null) {
                    c.rollback();
                }
                results.add(new AvPresResult(error == null ? null : Collections.singletonList(error)));
            }
        }
        return results;
    }

    private void create(Connection c, AvPresAcRule av) throws SQLException, Refused {
        Long presentity = userId(c, av.getPresentityLoginName());
        AvPersonID w = av.getWatcher();
        Long watcher = null;
        if (w != null && w.getLoginName() != null) {
            watcher = userId(c, w.getLoginName());
        } else if (w != null && CsUser.SYSTEM_USER.equals(w.getOwnerLoginName())) {
            watcher = id(c, "UPM_1002", "Contact not found: " + w,
                    "SELECT id FROM cscontact WHERE ispublic=TRUE AND displayname=?", w.getContactName());
        } else if (w != null) {
            watcher = id(c, "UPM_1002", "Contact not found: " + w,
                    "SELECT id FROM cscontact WHERE csuserid=? AND displayname=?",
                    userId(c, w.getOwnerLoginName()), w.getContactName());
        }
        String discriminator = av.getRule() instanceof CsPresUserDefault ? "UD" : "U";
        long id = id(c, null, null, "INSERT INTO cspresacrule (discriminator, presentityid, watcherid, externalwatcheruri)"
                + " VALUES (?, ?, ?, ?) RETURNING id", discriminator, presentity, watcher, av.getExternalWatcherURI());
        Set<CsPresInfoTypeAccess> accesses = av.getRule().getCsPresInfoTypeAccesses();
        for (CsPresInfoTypeAccess access : accesses == null ? Collections.<CsPresInfoTypeAccess>emptySet() : accesses) {
            insert(c, id, access);
        }
    }

    private void update(Connection c, CsPresACRule rule) throws SQLException, Refused {
        checkedUpdate(c, rule, "UPDATE cspresacrule SET version=version+1 WHERE id=? AND version=?");
        Set<CsPresInfoTypeAccess> accesses = rule.getCsPresInfoTypeAccesses();
        if (accesses == null) {
            return;
        }
        List<Long> kept = new ArrayList<Long>();
        for (CsPresInfoTypeAccess access : accesses) {
            if (access.getId() != null) {
                kept.add(access.getId());
            }
        }
        UPMStore.update(c, "DELETE FROM cspresinfotypeaccess WHERE cspresacruleid=? AND NOT (id = ANY (?))",
                rule.getId(), c.createArrayOf("bigint", kept.toArray()));
        for (CsPresInfoTypeAccess access : accesses) {
            if (access.getId() == null) {
                insert(c, rule.getId(), access);
            } else if (access.isUpdated()) {
                UPMStore.update(c, "UPDATE cspresinfotypeaccess SET cspresinfotypeid=?, cspresaccesstype=?, "
                        + "version=version+1 WHERE id=? AND cspresacruleid=?", access.getCsPresInfoType().getId(),
                        access.getCsPresAccessType().name(), access.getId(), rule.getId());
            }
        }
    }

    private void delete(Connection c, CsPresACRule rule) throws SQLException, Refused {
        checkedUpdate(c, rule, "DELETE FROM cspresacrule WHERE id=? AND version=?");
        UPMStore.update(c, "DELETE FROM cspresinfotypeaccess WHERE cspresacruleid=?", rule.getId());
    }

    private void checkedUpdate(Connection c, CsPresACRule rule, String sql) throws SQLException, Refused {
        if (UPMStore.update(c, sql, rule.getId(), rule.getVersion()) == 0) {
            throw new Refused("UPM_1003", "Rule " + rule.getId() + " version " + rule.getVersion()
                    + " does not exist (changed or removed)");
        }
    }

    private void insert(Connection c, long ruleId, CsPresInfoTypeAccess access) throws SQLException {
        UPMStore.update(c, "INSERT INTO cspresinfotypeaccess (cspresacruleid, cspresinfotypeid, cspresaccesstype)"
                + " VALUES (?, ?, ?)", ruleId, access.getCsPresInfoType().getId(), access.getCsPresAccessType().name());
    }

    private Long userId(Connection c, String loginName) throws SQLException, Refused {
        return id(c, "UPM_1001", "User not found: " + loginName,
                "SELECT id FROM csuser WHERE isdeleted=FALSE AND lower(loginname)=lower(?)", loginName);
    }

    /** The id the query gives, or the error code and message when it gives none. */
    private Long id(Connection c, String code, String message, String sql, Object... params)
            throws SQLException, Refused {
        try (PreparedStatement stmt = UPMStore.prepare(c, sql, params); ResultSet rs = stmt.executeQuery()) {
            if (!rs.next()) {
                throw new Refused(code, message);
            }
            return rs.getLong(1);
        }
    }
}
