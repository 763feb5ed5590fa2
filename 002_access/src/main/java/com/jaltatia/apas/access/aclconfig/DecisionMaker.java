package com.jaltatia.apas.access.aclconfig;

import com.jaltatia.apas.access.api.AclSource;
import com.jaltatia.apas.access.api.AclStorageException;
import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.RulePriority;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.level.AccessLevel;
import com.jaltatia.apas.access.tenancy.TenancyDatabase;
import com.jaltatia.apas.domainconverter.DomainConverter;
import com.jaltatia.apas.domainconverter.PresenceHandleMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class DecisionMaker
{
    private final AclSource aclSource;
    private TenancyDatabase tenancyDataBase;
    private final DomainConverter domainConverter;

    /**
     * Twelve fixed threads and a queue of 10000 tasks. Once the queue is full, CallerRunsPolicy
     * runs the task on the submitting thread, so subscribeAccess and requestBatchAccess then block
     * their caller instead of rejecting work.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(12, 12,
        5L, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(10000),
        new DecisionThreadFactory(),
        new ThreadPoolExecutor.CallerRunsPolicy());

    private static final Logger LOG = Logger.getLogger(DecisionMaker.class);

    /*************************************************************************/
    /**
    Constructor without a tenancy database; tenancy checks are skipped.
    @param manager - Instance of class providing access to the ACL storage.
    @param domainConverter  Used mainly to check which domains the
            entities are in.
    **************************************************************************/
    public DecisionMaker(AclSource manager, DomainConverter domainConverter)
    {
        this(manager, null, domainConverter);
    }//end constructor


    /*************************************************************************/
    /**
    Constructor that supports having a tenancy database installed.
    @param manager - Instance of class providing access to the ACL storage.
    @param tenancyDataBase TenancyDatabase instance used to query
            tenancy information.
    @param domainConverter  Used mainly to check which domains the
            entities are in.
    **************************************************************************/
    public DecisionMaker(AclSource manager, TenancyDatabase tenancyDataBase,
            DomainConverter domainConverter)
    {
        aclSource = manager;
        this.tenancyDataBase = tenancyDataBase;
        this.domainConverter = domainConverter;

    }//end constructor

    /*************************************************************************/
    static class DecisionLevels
    {
        private final AccessLevel requestedLevel;

        /*********************************************************************/
        DecisionLevels(AccessLevel level)
        {
            // The level the caller asked for. Every result is clipped to it, and combine stops as
            // soon as all of it is decided.
            this.requestedLevel = level;
        }

        //We start with allow as EVERYTHING,
        //block as NOTHING and confirm as NOTHING
        private AccessLevel allow = AccessLevel.EVERYTHING;
        /**
         * allow starts as EVERYTHING so the self-subscription shortcut returns the full requested
         * level. Every other path calls resetAllow first.
         */
        private AccessLevel block = AccessLevel.NOTHING;

        //levels that wait for confirmation
        private AccessLevel confirm = AccessLevel.NOTHING;

        //max is initially NULL otherwise we track it
        private AccessLevel maxLevel;

        private PresenceACL userAcl;

        /**
         * The named levels that still need the presentity's answer, limited to those overlapping
         * the requested level.
         */
        private Set<NamedAclLevel> confirmLevels = new HashSet<NamedAclLevel>();

        /*********************************************************************/
        /**
         * Get the final combined level.
         * @return
         */
        AccessLevel getAllowedLevel()
        {
            return requestedLevel.and(this.allow);
        }//end getAllowedLevel()

        /*********************************************************************/
        AccessLevel getMaxLevel()
        {
            // Once fixMaxLevel has run, later blocks from lower-priority rules no longer lower the
            // maximum. Before that, it is computed from the current block set.
            if (maxLevel != null)
            {
                return maxLevel;
            }
            else
            {
                return requestedLevel.andNot(block);
            }
        }//end getMaxLevel()

        /*********************************************************************/
        void fixMaxLevel()
        {
            maxLevel = requestedLevel.andNot(block);
        }//end fixMaxLevel()

        /*********************************************************************/
        Set<NamedAclLevel> getAskLevel()
        {
            // Returns null rather than an empty set; callers test for null.
            if (confirmLevels.isEmpty())
            {
                return null;
            }
            else
            {
                return confirmLevels;
            }
        }//end getAskLevel

        /*********************************************************************/
        /**
         *
         * @param toCombine
         * @return true if we can already decide on the final level
         */
        boolean combine(PresenceACL toCombine)
        {
            // Precedence rule: the first rule to decide a level wins. Within one ACL, block is
            // applied before allow, so a level that is both blocked and allowed ends up blocked.
            if (toCombine != null)
            {
                //block the levels that have not already been allowed or confirm'ed
                block = block.or(toCombine.getBlock()
                    .andNot(allow.or(confirm)));

                //allow the levels that have not already been blocked or confirm'ed
                allow = allow.or(toCombine.getAllow()
                    .andNot(block.or(confirm)));

                //calculate already known levels
                AccessLevel defined = block.or(allow);

                //confirms are only considered once max is fixed
                if (maxLevel != null)
                {
                    //confirm the levels that have not already be defined
                    confirm = confirm.or(toCombine.getConfirm().andNot(defined));
                }

                //check if any of the levels is unknown
                Map<NamedAclLevel, AclLevelState> levels = toCombine.getLevels();
                // Only rules combined after fixMaxLevel (MEDIUM and lower) can create confirmation
                // requests.
                for (Map.Entry<NamedAclLevel, AclLevelState> entry : levels.entrySet())
                {
                    AccessLevel level = entry.getKey().getLevel();
                    AclLevelState state = entry.getValue();

                    //the level is not defined yet
                    if (maxLevel != null && (state == AclLevelState.CONFIRM
                        || state == AclLevelState.PENDING)
                        && !defined.isImplying(level))
                    {
                        //only store these levels that a request has been made for
                        if (!AccessLevel.NOTHING.equals(requestedLevel.and(level)))
                        {
                            confirmLevels.add(entry.getKey());

                            //consider pending levels as confirmed
                            //we do not set them in standard ALLOW or BLOCK
                            if (state == AclLevelState.PENDING)
                            {
                                // A PENDING level counts as decided, so the search can stop, but
                                // it is neither allowed nor blocked.
                                confirm = confirm.or(level.andNot(block).andNot(allow));
                            }
                        }
                    }
                }
            }

            // True when every requested level has been allowed, blocked or put on confirm, so no
            // lower-priority rule can change the outcome.
            return allow.or(block).or(confirm).isImplying(requestedLevel);
        }//end combine

        void resetAllow()
        {
            // Called before any early return that means "block", so those returns yield an allowed
            // level of NOTHING.
            allow = AccessLevel.NOTHING;
        }//end resetAllow()

        /**
         * Method returns User ACL if it existed before - need disposal
         * in case of pending.
         * @return the userAcl
         */
        PresenceACL getUserAcl()
        {
            return userAcl;
        }//end getUserAcl()

        /**
         * @param userAcl the userAcl to set
         */
        void setUserAcl(PresenceACL userAcl)
        {
            this.userAcl = userAcl;
        }//end setUserAcl()
    }//end class DecisionLevels

    /*************************************************************************/
    @SuppressWarnings("checkstyle:RegexpSinglelineJava")
    private DecisionLevels getAccessControl(UserID presentityID,
        EntityID watcherID, AccessLevel requiredLevel)
    {
        final String DOMAIN_DELIMITER = "@";

        DecisionLevels result = new DecisionLevels(requiredLevel);
        //in some cases we do not have names - just ID's
        String presentityIDStr = presentityID.getName();
        String watcherIDStr = watcherID.getName();

        LOG.debug("getAccessControl() p=" + presentityIDStr + " w=" + watcherIDStr);

        //special case to allow everything when the user subscribes to himself
        if (presentityID.equals(watcherID))
        {
            LOG.debug("Allow self");
            return result;
        }//end if

        // From here on, any early return grants nothing.
        result.resetAllow();

        //Blocks access if either of the names parameters is null
        if (presentityIDStr == null || watcherIDStr == null)
        {
            LOG.info("Blocked access due to presentity name: " + presentityIDStr
                + " or watcher name: " + watcherIDStr + " is null.");

            return result;
        }//end if


        // if cross domain communication is not supported, check the domains
        // of the presentity and watcher are compatible
        if(!PresenceHandleMapper.isAllowCrossDomainComm())
        {
            //convert both IDs before comparing their domains
            String presentityPSIDStr = domainConverter.convertToIPS(presentityIDStr);
            String watcherPSIDStr = domainConverter.convertToIPS(watcherIDStr);
            // If either ID cannot be converted, the domain check is skipped and access is not
            // blocked here.
            if ((presentityPSIDStr != null) && (watcherPSIDStr != null))
            {

                //Check first for a missing DOMAIN_DELIMITER (@ symbol)
                int presentityDomainIndex = presentityPSIDStr.indexOf(DOMAIN_DELIMITER);
                int watcherDomainIndex = watcherPSIDStr.indexOf(DOMAIN_DELIMITER);
                if (presentityDomainIndex < 0 || watcherDomainIndex < 0)
                {
                    LOG.info("Blocked access due to presentity: " + presentityPSIDStr
                        + " or watcher " + watcherPSIDStr + " domain cannot be parsed - there is no @ symbol in the name.");
                    return result;
                }//end if


                String presentityDomain = presentityPSIDStr
                    .substring(presentityDomainIndex);
                    String watcherDomain = watcherPSIDStr.
                    substring(watcherDomainIndex);

                //If the domain is a federated domain then don't block access.
            if(!PresenceHandleMapper.isFederatedDomainUserStatic(presentityPSIDStr) &&
                   !PresenceHandleMapper.isFederatedDomainUserStatic(watcherPSIDStr))
        {
            // block if the domains differ
            if(!presentityDomain.trim().equalsIgnoreCase(watcherDomain.trim()))
                    {
                        LOG.info("Blocked access due to presentity: " + presentityPSIDStr
                                + " and watcher " + watcherPSIDStr + " being in different domains.");
                        return result;
                }//end if
        }//end if
            }//end if

        }//end if - ! PresenceHandleMapper.isAllowCrossDomainComm()

        //If database exists, check tenancy database to see if the watcher
        //and presentity are in the same tenant or not.
        if (this.tenancyDataBase != null)
        {
            //If watcher and presentity are in different tenants 
            //then block access.
            if (isBlockedDueToMultiTenancy(presentityID, watcherID))
            {
                LOG.info("Blocked access due to presentity: " + presentityIDStr
                    + " and watcher " + watcherIDStr
                    + " being in different tenants.");

                return result;
            }//end if
        }//end if
        else
        {
            LOG.debug("No database found, cannot check tenancy status "
                + "(this call may have been from the LPS)");
        }//end else

        PresenceACL enfUserAclHigh = aclSource.findAcl(presentityID, watcherID, RulePriority.HIGH);
        if (enfUserAclHigh != null)
        {
            LOG.debug("Enforced User ACL High: " + enfUserAclHigh.getAllow());
            if (result.combine(enfUserAclHigh))
            {
                return result;
            }
        }

        // A null presentity selects the system-wide ACL for this watcher.
        PresenceACL sysAcl = aclSource.findAcl(null, watcherID, RulePriority.HIGH);
        if (sysAcl != null)
        {
            LOG.debug("System ACL: " + sysAcl.getAllow());
            if (result.combine(sysAcl))
            {
                return result;
            }
        }
        //HIGH rule
        PresenceACL sysRuleHigh = aclSource.getSytemRule(RulePriority.HIGH);
        if (sysRuleHigh != null)
        {
            LOG.debug("System Rule High: " + sysRuleHigh.getAllow());
            if (result.combine(sysRuleHigh))
            {
                return result;
            }
        }

        //fix the maximum level before the lower priority rules
        result.fixMaxLevel();

        //MEDIUM priority rule (normal ACL)
        PresenceACL userACL = aclSource.findAcl(presentityID, watcherID, RulePriority.MEDIUM);
        if (userACL != null)
        {
            LOG.debug("User ACL: " + userACL.getAllow());
            boolean stopCalculation = result.combine(userACL);
            //set this as the user ACL - this acl needs to be modified
            //if pending confirmation is set
            result.setUserAcl(userACL);
            if(stopCalculation)
            {
                return result;
            }
        }

        //LOW priority rule
        PresenceACL enfUserAclLow = aclSource.findAcl(presentityID, watcherID, RulePriority.LOW);
        if (enfUserAclLow != null)
        {
            LOG.debug("Enforced User ACL Low: " + enfUserAclLow.getAllow());
            if (result.combine(enfUserAclLow))
            {
                return result;
            }
        }

        // A null watcher selects the presentity's default ACL.
        PresenceACL userDefault = aclSource.findAcl(presentityID, null, RulePriority.MEDIUM);
        if (userDefault != null)
        {
            LOG.debug("User default: " + userDefault.getAllow());
            if (result.combine(userDefault))
            {
                return result;
            }
        }

        PresenceACL sysRuleLow = aclSource.getSytemRule(RulePriority.LOW);
        if (sysRuleLow != null)
        {
            LOG.debug("System Rule Low: " + sysRuleLow.getAllow());
            // The system LOW rule ends the search whether or not it decided every level, so the
            // system default is consulted only when no LOW rule exists.
            result.combine(sysRuleLow);
            return result;
        }

        //MEDIUM priority rule
        PresenceACL sysDefault = aclSource.getSytemRule(RulePriority.MEDIUM);
        if (sysDefault != null)
        {
            LOG.debug("System Default: " + sysDefault.getAllow());
            result.combine(sysDefault);
            return result;
        }

        LOG.debug("getAccessControl: falling through since all queries return null");
        return result;
    }//end getAccessControl()

    /*************************************************************************/
    public AccessLevel requestAccess(UserID presentityID, EntityID watcherID, AccessLevel level)
    {
        return getAccessControl(presentityID, watcherID, level).getAllowedLevel();
    }//end requestAccess()

    class AsyncRequestAccessTask implements Callable<AccessLevel>
    {
        private final UserID presentityID;
        private final EntityID watcherID;
        private final AccessLevel level;

        AsyncRequestAccessTask(UserID presentityID, EntityID watcherID, AccessLevel level)
        {
            this.presentityID = presentityID;
            this.watcherID = watcherID;
            this.level = level;
        }

        @Override
        public AccessLevel call() throws Exception
        {
            return requestAccess(this.presentityID, this.watcherID, this.level);
        }
    }

    /*************************************************************************/
    public AccessLevel[] requestBatchAccess(final UserID presentityID,
                                      EntityID[] watchers,
                                      final AccessLevel level)
        throws InterruptedException
    {
        AccessLevel[] result = new AccessLevel[watchers.length];

        Collection<AsyncRequestAccessTask> tasks = new ArrayList<AsyncRequestAccessTask>(watchers.length);
        for(int i = 0; i < result.length; i++) {
            tasks.add(new AsyncRequestAccessTask(presentityID, watchers[i], level));
        }

        // invokeAll returns futures in the iteration order of the task list, which keeps rv
        // aligned with watchers.
        List<Future<AccessLevel>> rv = executor.invokeAll(tasks);
        for(int i = 0; i < result.length; i++) {


            try {
                result[i] = rv.get(i).get();
            } catch (ExecutionException e) {

                LOG.warn("Processing error", e);
                result[i] = AccessLevel.NOTHING;
            }
        }


        return result;
    }//end requestBatchAccess()



    /*************************************************************************/
    /**
    * Decides on the access of the watcher and reports it to the callback.
    * @param presentityID
    * @param watcherID
    * @param level
    * @param minimum
    * @param callback
    */

    void internalSubscribeAccess(final UserID presentityID, final EntityID watcherID,
        AccessLevel level, AccessLevel minimum,
        DecisionCallback callback)
    {
        AccessLevel minLevel = minimum;
        if(minimum != null)
            minLevel = level.and(minimum);

        DecisionLevels availableLevels;
        try
        {
            availableLevels = getAccessControl(presentityID, watcherID, level);
        }
        catch(Exception e)
        {
            // there could be cases where no info is available (like problems with domain names)
            // in this case we block everything
            callback.block();
            return;
        }
        AccessLevel maxLevel = availableLevels.getMaxLevel();
        //satisfy minimum constraints
        if(isBlockedBy(maxLevel, minLevel))
        {
            callback.block();
            return;
        }

        AccessLevel allowedLevel = availableLevels.getAllowedLevel();
        //the variable indicating that pending ACL was added to the list
        boolean pending = false;

        Set<NamedAclLevel> toConfirm = availableLevels.getAskLevel();

        if(LOG.isDebugEnabled())
        {
            LOG.debug("Requested: " + level);
            LOG.debug("Allowed: " + allowedLevel);
            LOG.debug("Max: " + maxLevel);
            LOG.debug("Min: " + minimum);
            LOG.debug("To confirm: " + toConfirm);
        }

        //Process ASK levels if I want to allow more than I can return immediately
        if(toConfirm != null && !allowedLevel.equals(maxLevel))
        {
            try
            {
                PresenceACL userAcl = availableLevels.getUserAcl();
                if(userAcl != null)
                {
                    Map<NamedAclLevel, AclLevelState> existingLevels = userAcl
                        .getLevels();

                    //must change the state to PENDING state if CONFIRM exists
                    //and not change PENDING to anything or BLOCK to anything
                    boolean updated = false;
                    // Only absent or CONFIRM states become PENDING. Existing PENDING, BLOCK and
                    // other states are kept, and storage is written only if something changed.
                    for(NamedAclLevel cLevel : toConfirm)
                    {
                        AclLevelState existingState = existingLevels.get(cLevel);

                        if(existingState == null || existingState == AclLevelState.CONFIRM)
                        {
                            existingLevels.put(cLevel, AclLevelState.PENDING);
                            updated = true;
                        }
                    }
                    if(updated)
                    {
                        this.aclSource.updateUserAcl(userAcl, existingLevels);
                    }
                    // This checks every level in the ACL, so an older pending request also yields
                    // createPending.
                    if(existingLevels.values().contains(AclLevelState.PENDING))
                    {
                        pending = true;
                    }
                }
                else if(!toConfirm.isEmpty())
                {
                    //add the previous level, to block the access until
                    //the user allows the access
                    Map<NamedAclLevel, AclLevelState> levels =
                        new HashMap<NamedAclLevel, AclLevelState>(toConfirm.size());
                    for(NamedAclLevel cLevel : toConfirm)
                    {
                        levels.put(cLevel, AclLevelState.PENDING);
                    }

                    // Creates a new ACL for this pair that holds only the PENDING levels.
                    this.aclSource.createUserAcl(presentityID, watcherID, levels);

                    pending = true;
                }
            }
            catch(AclStorageException e)
            {
                LOG.warn("Cannot create/update pending ACL (AclStorageException)", e);
                // A storage failure is still reported as pending, so the watcher gets
                // createPending rather than block.
                pending = true;
            }
            catch(RuntimeException e)
            {
                LOG.info("Cannot create/update pending ACL (RuntimeException)", e);
                pending = true;
            }

        }//end if


        // Allowed NOTHING always blocks, even with no minimum; see isBlockedBy.
        if(isBlockedBy(allowedLevel, minLevel))
        {
            if(pending)
            {
                callback.createPending();
            }
            else
            {
                callback.block();
            }
        }
        else
        {
            callback.allow(allowedLevel);
        }
    }//end internalSubscribeAccess()

    /*************************************************************************/
    public void subscribeAccess(final UserID presentityID, final EntityID watcherID,
        final AccessLevel level, final AccessLevel minimum,
        final DecisionCallback callback) throws AclStorageException
    {
        // Runs asynchronously, and the callback fires on an executor thread. When the queue is
        // full it fires on the calling thread before this method returns.
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                internalSubscribeAccess(presentityID, watcherID, level, minimum, callback);
            }
        });
    }//end subscribeAccess()

    /*************************************************************************/
    static boolean isBlockedBy(AccessLevel allowedLevel, AccessLevel checkIt)
    {
        // NOTHING is compared by identity.
        if(allowedLevel == AccessLevel.NOTHING)
        {
            return true;
        }

        // With no minimum, any non-NOTHING level passes.
        if(checkIt == null)
        {
            return false;
        }

        return !allowedLevel.isImplying(checkIt);
    }//end isBlockedBy()

    /*************************************************************************/
    /**
    Checks to see if the watcher is in the same tenant as the presentity.
    @return true if blocked due to multi-tenancy, false otherwise.
    **************************************************************************/
    @SuppressWarnings("checkstyle:RegexpSinglelineJava")
    public boolean isBlockedDueToMultiTenancy(EntityID presentityId,
            EntityID watcherId)
    {
        if (this.tenancyDataBase == null)
        {
            throw new IllegalStateException("No Tenancy Database found, "
                    + "cannot access database!");
        }//end if

        if (this.tenancyDataBase.isMultiTenancyEnabled())
        {
            LOG.info("Multi-tenancy is enabled");
            int presentityTenant = this.tenancyDataBase
                    .getTenantId(presentityId.getName());
            int watcherTenant = this.tenancyDataBase
                    .getTenantId(watcherId.getName());
            // Access needs equal tenant IDs that are both positive. Two users with tenant ID 0 are
            // still blocked from each other.
            if (presentityTenant == watcherTenant &&
                presentityTenant > 0 && watcherTenant > 0)
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Tenancy ids for watcher: " + watcherId.getName() +
                        " tenant ID: " + watcherTenant  + " and presentity: " +
                        presentityId.getName() +
                        " tenant ID: " + presentityTenant + " match, allowing subscription.");
                }//end if

                return false;
            }
            else
            {
                LOG.info("Tenant-ids do not match, blocking watcher: "
                        + watcherId.getName()
                    + " tenant ID: " + watcherTenant +
                        " from watching "
                    + "presentity: " + presentityId.getName() + " tenant ID: " + presentityTenant );

                return true;

            }//end else
        }//end if
        else
        {
            LOG.debug("Multi-tenancy is not enabled");
            return false;
        }//end else
    }//end isBlockedDueToMultiTenancy()

    public boolean isMultiTenancyEnabled()
    {
        if (this.tenancyDataBase == null)
        {
            throw new IllegalStateException("No Tenancy Database found, "
                    + "cannot access database!");
        }//end if
        return this.tenancyDataBase.isMultiTenancyEnabled();
    }//end isMultiTenancyEnabled()

}
