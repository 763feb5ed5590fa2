package com.jaltatia.apas.access.aclconfig;

import com.jaltatia.apas.access.level.AccessLevel;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * This class represents users access settings.
 * <p>
 * This ACL configuration contains a list of access levels which represents a
 * privacy settings of presentity without consideration of general presence
 * settings. Each definition of access level associated with abstract watcher's
 * state which is allowed or blocked when a watcher attempts to establish a
 * subscription.
 */
public class AccessControl {
  private final Map<NamedAclLevel, AclLevelState> levelsMap;

  private final AccessLevel block;

  private final AccessLevel allow;

  private final AccessLevel confirm;

  /**
   * Copies the given map, then resolves levels from the most generic to the most specific. A level
   * whose state is already fully covered by the levels handled before it is dropped from
   * levelsMap, so getLevels returns only the entries that take effect.
   */
  public AccessControl(final Map<NamedAclLevel, AclLevelState> levels) {
    levelsMap = new HashMap<NamedAclLevel, AclLevelState>(levels);
    // Remove implied levels
    final Collection<NamedAclLevel> levelsCollection = new HashSet<NamedAclLevel>(levelsMap.keySet());

    /*
     * Access levels are processed starting from the most generic one, so each
     * level is applied on top of the more generic levels handled before it.
     * A level already fully covered by the same state is dropped.
     */

    AccessLevel tmpBlock = AccessLevel.NOTHING;
    AccessLevel tmpAallow = AccessLevel.NOTHING;
    AccessLevel tmpConfirm = AccessLevel.NOTHING;
    // gives a clue on lower level that may affect on higher ones
    AccessLevel pureBlock = AccessLevel.NOTHING;
    AccessLevel pureAllow = AccessLevel.NOTHING;

    while (!levelsCollection.isEmpty()) {
      NamedAclLevel mostGenericLevel = levelsCollection.iterator().next();
      // Any level that implies the current candidate replaces it, so the loop ends on a level that
      // no remaining level implies.
      for (final NamedAclLevel level : levelsCollection) {
        if (level.getLevel().isImplying(mostGenericLevel.getLevel())) {
          mostGenericLevel = level;
        }
      }

      levelsCollection.remove(mostGenericLevel);
      final AccessLevel accessLevel = mostGenericLevel.getLevel();

      final AclLevelState state = levelsMap.get(mostGenericLevel);
      if (state.equals(AclLevelState.BLOCK)) {
        // A BLOCK level already inside the accumulated block adds nothing.
        if (tmpBlock.isImplying(accessLevel)) {
          levelsMap.remove(mostGenericLevel);
          continue;
        }

        pureBlock = pureBlock.or(accessLevel);
        tmpBlock = tmpBlock.or(accessLevel);
        // A more specific BLOCK overrides any allow or confirm inherited from more generic levels.
        tmpAallow = tmpAallow.andNot(accessLevel);
        tmpConfirm = tmpConfirm.andNot(accessLevel);
      } else if (state.equals(AclLevelState.ALLOW)) {
        if (tmpAallow.isImplying(accessLevel)) {
          levelsMap.remove(mostGenericLevel);
          continue;
        }

        pureAllow = pureAllow.or(accessLevel);
        tmpAallow = tmpAallow.or(accessLevel);
        tmpConfirm = tmpConfirm.andNot(accessLevel);

        // remove accessLevel and lower levels from block levels
        // except levels that implied by lower level from ALLOW section
        if (pureBlock.isImplying(accessLevel)) {
          tmpBlock = tmpBlock.andNot(accessLevel);
        }
      } else if (state.equals(AclLevelState.CONFIRM)) {
        if (tmpConfirm.isImplying(accessLevel)) {
          levelsMap.remove(mostGenericLevel);
          continue;
        }

        // Confirm is never cleared by later levels, only extended.
        tmpConfirm = tmpConfirm.or(accessLevel);

        // remove accessLevel and lower levels from ALLOW and BLOCK
        // except levels that implied by lower level from ALLOW section
        if (pureAllow.isImplying(accessLevel)) {
          tmpAallow = tmpAallow.andNot(accessLevel);
        }
        if (pureBlock.isImplying(accessLevel)) {
          tmpBlock = tmpBlock.andNot(accessLevel);
        }
      } else {
        // any other state removes the level from ALLOW and BLOCK
        // when it was set there by a more generic level
        if (pureAllow.isImplying(accessLevel)) {
          tmpAallow = tmpAallow.andNot(accessLevel);
        }
        if (pureBlock.isImplying(accessLevel)) {
          tmpBlock = tmpBlock.andNot(accessLevel);
        }
      }
    }

    block = tmpBlock;
    allow = tmpAallow;
    confirm = tmpConfirm;
  }

  public AccessLevel getBlock() {
    return block;
  }

  public AccessLevel getAllow() {
    return allow;
  }

  public AccessLevel getConfirm() {
    return confirm;
  }

  public Map<NamedAclLevel, AclLevelState> getLevels() {
    return new HashMap<NamedAclLevel, AclLevelState>(levelsMap);
  }

  /**
   * PENDING never contributes to block, allow or confirm; it is reported only here.
   */
  public boolean isPending() {
    if (levelsMap != null) {
      return levelsMap.values().contains(AclLevelState.PENDING);
    }
    return false;
  }
}
