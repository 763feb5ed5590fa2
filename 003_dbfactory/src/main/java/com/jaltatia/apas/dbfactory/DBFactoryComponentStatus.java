/*
 * Tracks the db component's connection state as status attributes: the current DBStatus name, the
 * time of the last transition, a failure reason and the connected flag. updateDBStatus moves
 * between states and sets the transition time only on a real change. resetDBStatus clears these on
 * shutdown. The methods are synchronized because create calls and wrapper callbacks can update the
 * status at the same time.
 */
package com.jaltatia.apas.dbfactory;

import com.jaltatia.apas.fw.api.status.ComponentStatus;
import com.jaltatia.apas.jdbc.DBStatus;
import com.jaltatia.apas.logging.util.LogUtils;

import java.util.Date;

public class DBFactoryComponentStatus extends ComponentStatus {

    final public static String DBSTATUS_ATTR_NAME = "dbStatus";
    final public static String LAST_STATUS_CHANGE_ATTR_NAME = "lastStatusChange";

    public DBFactoryComponentStatus() {
        super(DBFactoryComponentDescriptor.NAME);
    }

    public synchronized void resetDBStatus() {
        setConnected(false);
        setAttribute("timestamp", null);
        setAttribute(LAST_STATUS_CHANGE_ATTR_NAME, null);
        setAttribute(DBSTATUS_ATTR_NAME, null);
        setAttribute("reason", null);
    }

    /**
     * timestamp is refreshed on every call, while lastStatusChange moves only on a transition; for
     * example, OK followed by OK changes only the timestamp.
     */
    public synchronized void updateDBStatus(DBStatus newDbStatus, Throwable exeption) {
        DBStatus curDbStatus = getCurrentDBStatus();

        setTimestamp(new Date());

        if (newDbStatus == DBStatus.OK) {
            if (curDbStatus != DBStatus.OK) {
                setConnected(true);
                setAttribute(DBSTATUS_ATTR_NAME, newDbStatus.toString());
                setAttribute(LAST_STATUS_CHANGE_ATTR_NAME, new Date());
                setAttribute("reason", null);
            }
        } else if (newDbStatus == DBStatus.FAILED) {
            if (curDbStatus != DBStatus.FAILED) {
                setConnected(false);
                setAttribute(DBSTATUS_ATTR_NAME, newDbStatus.toString());
                setAttribute(LAST_STATUS_CHANGE_ATTR_NAME, new Date());
            }

            // The reason is overwritten on every failure, even when already FAILED, so it always
            // holds the latest exception.
            setAttribute("reason", LogUtils.toString(exeption));

        } else if (newDbStatus == DBStatus.RETRYING) {
            // RETRYING does not replace FAILED: after a failure the shown state stays FAILED,
            // though the reason still updates.
            if (curDbStatus != DBStatus.RETRYING && curDbStatus != DBStatus.FAILED) {
                setConnected(false);
                setAttribute(DBSTATUS_ATTR_NAME, newDbStatus.toString());
                setAttribute(LAST_STATUS_CHANGE_ATTR_NAME, new Date());
            }
            setAttribute("reason", LogUtils.toString(exeption));
        } else if (newDbStatus == DBStatus.UNKNOWN) {
            if (curDbStatus != DBStatus.UNKNOWN) {
                setConnected(false);
                setAttribute(DBSTATUS_ATTR_NAME, newDbStatus.toString());
                setAttribute(LAST_STATUS_CHANGE_ATTR_NAME, new Date());
                setAttribute("reason", null);
            }
        }
    }

    /**
     * A missing attribute or an unknown name makes valueOf throw and counts as UNKNOWN, so after a
     * reset any OK update is a transition.
     */
    private DBStatus getCurrentDBStatus() {
        DBStatus curDbStatus = DBStatus.UNKNOWN;
        try {
            curDbStatus = DBStatus.valueOf((String) getAttribute(DBSTATUS_ATTR_NAME));
        } catch (Exception e) {
            curDbStatus = DBStatus.UNKNOWN;
        }
        return curDbStatus;
    }

}
