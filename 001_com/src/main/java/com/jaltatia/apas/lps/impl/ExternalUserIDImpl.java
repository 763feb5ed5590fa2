/*
 * Interns one ExternalUserIDImpl per URI in a static map, so every call to getUser with the same
 * URI returns the same object. A new instance's numeric id is the current time plus a random long.
 * Name changes notify the registered UserListeners synchronously on the caller's thread. The
 * listeners list is guarded by its own monitor.
 */
package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.api.UserListener;
import com.jaltatia.apas.access.db.EntityIDimpl;
import com.jaltatia.apas.util.NullSafe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class ExternalUserIDImpl extends EntityIDimpl implements UserID
{
   /**
    * TreeMap with natural String ordering, so a null uri throws NullPointerException instead of
    * being stored.
    */
   private static final Map<String, ExternalUserIDImpl> existingUsers = new TreeMap<String, ExternalUserIDImpl>();
   private final List<UserListener> listeners = new ArrayList<UserListener>();

   public ExternalUserIDImpl(String uri)
   {
      super((System.currentTimeMillis() + new Random().nextLong()), uri, EntityType.EXTERNAL_USER);
   }

   public static ExternalUserIDImpl getUser(String uri)
   {
      synchronized (existingUsers)
      {
         ExternalUserIDImpl result = existingUsers.get(uri);
         if (result == null)
         {
            result = new ExternalUserIDImpl(uri);
            existingUsers.put(uri, result);
         }
         else
         {
            // Sets the name back to the URI on reuse. Listeners are fired only if the name had
            // been changed away from the URI since the instance was created.
            result.setName(uri);
         }
         return result;
      }
   }

   @Override
   public void setName(String name)
   {
      // Listeners are called while this lock is held, so a listener that adds or removes listeners
      // from another thread blocks until the callbacks finish.
      synchronized (listeners)
      {
         String oldName = getName();
         if (!NullSafe.equals(name, oldName))
         {
            super.setName(name);
            fireUserNameChanged(oldName);
         }
      }
   }

   private void fireUserNameChanged(String oldName)
   {
      for (UserListener listener : listeners)
         listener.onNameChanged(this, oldName);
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
