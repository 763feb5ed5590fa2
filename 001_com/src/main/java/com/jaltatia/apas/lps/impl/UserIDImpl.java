package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.api.UserListener;
import com.jaltatia.apas.access.db.EntityIDimpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A user of the data grid, by its uuid and the name it was read with. Each one stands apart (unlike
 * access.db.UserIDimpl, no user is shared and renamed), equal to any user of the same id.
 */
public class UserIDImpl extends EntityIDimpl implements UserID
{
   private final List<UserListener> listeners = new ArrayList<UserListener>();

   public UserIDImpl(long id, String name)
   {
      super(id, name, EntityType.USER);
   }

   @Override
   public void addUserListener(UserListener listener)
   {
      synchronized (listeners)
      {
         listeners.add(listener);
      }
   }

   @Override
   public void removeUserListener(UserListener listener)
   {
      synchronized (listeners)
      {
         listeners.remove(listener);
      }
   }

   @Override
   public void removeAllUserListeners()
   {
      synchronized (listeners)
      {
         listeners.clear();
      }
   }
}
