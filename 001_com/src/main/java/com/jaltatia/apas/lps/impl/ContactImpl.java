/*
 * Entity id whose public constructor always tags it with the CONTACT entity type.
 */
package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.access.db.EntityIDimpl;

public class ContactImpl extends EntityIDimpl
{
   public ContactImpl(long id, String name)
   {
      this(id, name, EntityType.CONTACT);
   }

   ContactImpl(long id, String name, EntityType type)
   {
      super(id, name, type);
   }

}
