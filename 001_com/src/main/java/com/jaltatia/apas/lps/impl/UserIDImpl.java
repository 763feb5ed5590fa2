package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.api.UserListener;
import com.jaltatia.apas.access.db.EntityIDimpl;

/**
 * A user of the presence server's data grid, by its uuid and name. Equal to any user id of the same id;
 * its name never changes, so there is nothing to tell a listener.
 */
public class UserIDImpl extends EntityIDimpl implements UserID
{
   public UserIDImpl(long id, String name)
   {
      super(id, name, EntityType.USER);
   }

   /**
    * No listener is kept, so one added here is never called and removing one changes nothing.
    */
   @Override
   public void addUserListener(UserListener listener)
   {
   }

   @Override
   public void removeUserListener(UserListener listener)
   {
   }

   @Override
   public void removeAllUserListeners()
   {
   }
}
