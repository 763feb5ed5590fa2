package com.jaltatia.apas.access.aclconfig;

import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.UserID;

import java.util.Map;

/*********************************************************************/
/**
 * Object that holds information about all ACLs set for given watcher
 * presentity pair.
 *
 */
public class PresenceACL extends AccessControl
{

    /**
     * Identifies the presentity and watcher pair that these levels apply to.
     */
    private final UserID presentityID;
    private final EntityID watcherID;

    /*********************************************************************/
    /**
     * Constructor
     * @param presentityID
     * @param watcherID
     * @param levels
     */
    public PresenceACL(UserID presentityID, EntityID watcherID, Map<NamedAclLevel, AclLevelState> levels)
    {
        // The level map is handed to AccessControl, which supplies the allow, block and confirm
        // sets and the per-level states that DecisionMaker combines and updates.
        super(levels);

        this.presentityID = presentityID;
        this.watcherID = watcherID;
    }//end constructor

    /*********************************************************************/
    public UserID getPresentityID()
    {
        return presentityID;
    }//end getPresentityID

    /*********************************************************************/
    public EntityID getWatcherID()
    {
        return watcherID;
    }//end getWatcherID
}//end class PresenceACL
