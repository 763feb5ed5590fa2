package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.access.level.AccessLevel;
import com.jaltatia.apas.access.level.InvalidStringFormatException;
import com.jaltatia.apas.access.level.Utils;
import com.jaltatia.apas.lps.api.Level;

/**
 * A level of the LPS API over an access level of the ACL storage. Everything and nothing are the built-in
 * {@link Level#ALL} and {@link Level#BLOCKED}.
 */
public final class LevelImpl implements Level
{
   private final AccessLevel accessLevel;

   private LevelImpl(AccessLevel accessLevel)
   {
      this.accessLevel = accessLevel;
   }

   /**
    * EVERYTHING and NOTHING map to the shared Level.ALL and Level.BLOCKED, so only other access
    * levels are wrapped here.
    */
   public static Level fromAccessLevel(AccessLevel accessLevel)
   {
      if (AccessLevel.EVERYTHING.equals(accessLevel))
      {
         return Level.ALL;
      }
      if (AccessLevel.NOTHING.equals(accessLevel))
      {
         return Level.BLOCKED;
      }
      return new LevelImpl(accessLevel);
   }

   /**
    * @throws IllegalArgumentException when the level's definition is not a valid access level
    */
   public static AccessLevel toAccessLevel(Level level)
   {
      // A LevelImpl hands back its own access level. Any other Level is parsed from its
      // definition.
      if (level instanceof LevelImpl)
      {
         return ((LevelImpl) level).accessLevel;
      }
      try
      {
         return Utils.createFromString(level.getDefinition());
      }
      catch (InvalidStringFormatException e)
      {
         throw new IllegalArgumentException(e);
      }
   }

   public boolean implies(Level level)
   {
      // A null level is never implied.
      return level != null && accessLevel.isImplying(toAccessLevel(level));
   }

   public String getDefinition()
   {
      return accessLevel.toString();
   }

   @Override
   public boolean equals(Object obj)
   {
      // Equal only to another LevelImpl of an equal access level. hashCode uses the same access
      // level to match.
      return obj instanceof LevelImpl && accessLevel.equals(((LevelImpl) obj).accessLevel);
   }

   @Override
   public int hashCode()
   {
      return accessLevel.hashCode();
   }

   @Override
   public String toString()
   {
      return getDefinition();
   }
}
