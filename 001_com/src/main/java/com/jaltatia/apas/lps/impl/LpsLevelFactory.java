package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.access.level.AccessLevel;
import com.jaltatia.apas.access.level.InvalidStringFormatException;
import com.jaltatia.apas.access.level.Utils;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.LevelFactory;
import com.jaltatia.apas.lps.api.NamedLevel;
import com.jaltatia.apas.lps.api.exceptions.InvalidDefinitionException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Creates levels from their definitions (the access level syntax: ALL, BLOCK, CLASS(..), AND(..), OR(..), ...);
 * the named levels are those of the authorization transport.
 */
public class LpsLevelFactory implements LevelFactory
{
   private final AuthorizationManager authorizationManager;

   public LpsLevelFactory(AuthorizationManager authorizationManager)
   {
      this.authorizationManager = authorizationManager;
   }

   /**
    * Everything and nothing come back as Level.ALL and Level.BLOCKED. A definition the syntax
    * rejects becomes an InvalidDefinitionException carrying the parse error.
    */
   public Level constructLevel(String definition) throws InvalidDefinitionException
   {
      try
      {
         return LevelImpl.fromAccessLevel(Utils.createFromString(definition));
      }
      catch (InvalidStringFormatException e)
      {
         throw new InvalidDefinitionException("Invalid level definition: " + definition, e);
      }
   }

   public Collection<NamedLevel> getNamedLevels() throws ServiceException
   {
      return authorizationManager.getNamedLevels();
   }

   /**
    * @return the level that allows what any of the levels allows
    */
   public Level combineLevels(Collection<Level> levels)
   {
      // toAccessLevel throws IllegalArgumentException for a level with an invalid definition, so
      // one bad level fails the whole combination.
      List<AccessLevel> accessLevels = new ArrayList<AccessLevel>(levels.size());
      for (Level level : levels)
      {
         accessLevels.add(LevelImpl.toAccessLevel(level));
      }
      // The OR of all access levels goes through fromAccessLevel, so an everything result comes
      // back as Level.ALL.
      return LevelImpl.fromAccessLevel(Utils.or(accessLevels));
   }
}
