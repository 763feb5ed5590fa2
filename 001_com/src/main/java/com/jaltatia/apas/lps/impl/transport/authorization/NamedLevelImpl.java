/*
 * Pairs a name with a level. Pairs are equal when both the name and the level match, and the hash
 * uses the name alone, which equality already requires. A null level is allowed in equals and
 * toString, but a null name is not.
 */
package com.jaltatia.apas.lps.impl.transport.authorization;

import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.NamedLevel;

/**
 * A level under the name of its info type.
 */
public class NamedLevelImpl implements NamedLevel
{
   private final String name;
   private final Level level;

   public NamedLevelImpl(String name, Level level)
   {
      this.name = name;
      this.level = level;
   }

   public String getName()
   {
      return name;
   }

   public Level getLevel()
   {
      return level;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (!(obj instanceof NamedLevelImpl))
      {
         return false;
      }
      NamedLevelImpl other = (NamedLevelImpl) obj;
      // Two null levels count as equal. Otherwise the levels compare by the level's own equals,
      // which for LevelImpl means by the access level underneath.
      return name.equals(other.name) && (level == null ? other.level == null : level.equals(other.level));
   }

   @Override
   public int hashCode()
   {
      return name.hashCode();
   }

   @Override
   public String toString()
   {
      // A null level prints after the equals sign as the word null, as in "name=null".
      return name + "=" + (level == null ? null : level.getDefinition());
   }
}
