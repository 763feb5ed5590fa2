/*
 * Tracks an expiry date per key and, once a date passes, hands an ExpirationEvent for that key to
 * the listener, using a daemon Timer with one task per key. Keys set before start() are stored but
 * not scheduled; start() then fires the ones already past and schedules the rest. A repeating task
 * purges cancelled tasks from the timer. Most public methods lock on the instance, which guards
 * both the timer and the map.
 */
package com.jaltatia.apas.lps.impl;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages expiration times for keys. Each key gets its own timer task that
 * notifies the listener when the key expires; a periodic task purges
 * cancelled tasks from the timer.
 */
public class ExpirationManagerImpl<T> implements ExpirationManager<T>
{
   private final ExpirationListener<T> expiriationListener;
   private Timer timer;
   private Map<T, TimerTask> subIdToTimerTaskMap = Collections.synchronizedMap(new HashMap<T, TimerTask>());

   private static final int CLEANING_PERIOD = 5000;

   /**
    * Constructor.
    * 
    * @param listener - notified when a key expires.
    */
   public ExpirationManagerImpl(ExpirationListener<T> listener)
   {
      this.expiriationListener = listener;
   }

   class CleaningTask extends TimerTask
   {
      @Override
      public void run()
      {
         purge();
      }
   }

   private void startSelfCleaning()
   {
      // The first purge runs 5000 ms after start and then every 5000 ms.
      timer.scheduleAtFixedRate(new CleaningTask(), CLEANING_PERIOD, CLEANING_PERIOD);
   }

   final synchronized void purge()
   {
      if (timer != null)
         timer.purge();
   }

   public void setExpiration(T expirationKey, Date expiration)
   {
      renewExpiration(expirationKey, expiration);
   }

   public synchronized boolean renewExpiration(T expirationKey, Date expiration)
   {
      // TimerTask.cancel returns false for a task that was never scheduled, so keys stored before
      // start() report false. A new task is created either way.
      TimerTask t = subIdToTimerTaskMap.remove(expirationKey);
      boolean renewed = false;
      if (t != null)
      {
         renewed = t.cancel();
      }
      createNewExpirationTask(expirationKey, expiration);
      return renewed;
   }

   public synchronized boolean cancelExpiration(T expirationKey)
   {
      TimerTask t = subIdToTimerTaskMap.remove(expirationKey);
      if (t != null)
      {
         return t.cancel();
      }
      return false;
   }

   public synchronized void start()
   {
      if (timer == null)
      {
         timer = new Timer(true);
         // A fresh map is swapped in because createNewExpirationTask writes the rescheduled tasks
         // into the current field while the old map is read.
         Map<T, TimerTask> prevTasks = subIdToTimerTaskMap;
         subIdToTimerTaskMap = Collections.synchronizedMap(new HashMap<T, TimerTask>());
         if (prevTasks != null)
         {
            Set<Entry<T, TimerTask>> entrySet = prevTasks.entrySet();
            for (Entry<T, TimerTask> prevTask : entrySet)
            {

               expireOrScheduleTask(prevTask);
            }
         }
         startSelfCleaning();
      }
   }

   private void expireOrScheduleTask(Entry<T, TimerTask> prevTask)
   {
      TimerTask task = prevTask.getValue();
      task.cancel();
      // This works for tasks that were never scheduled, because the anonymous task overrides this
      // method to return its expiry. For example, with expiry 1000 ms and now 1500 ms, the event
      // fires at once on the caller's thread.
      long scheduledTime = task.scheduledExecutionTime();
      if (scheduledTime < System.currentTimeMillis())
      {
         fireExpirationEvent(prevTask.getKey());
      }
      else
      {
         createNewExpirationTask(prevTask.getKey(), new Date(scheduledTime));
      }
   }

   public synchronized void clear()
   {
      // This takes effect only while stopped. start() then begins with an empty map.
      if (timer == null)
         subIdToTimerTaskMap = null;
   }

   public synchronized void stop()
   {
      if (timer != null)
      {
         // The map entries are kept, so a later start() revives them.
         timer.cancel();
         timer = null;
      }
   }

   private void createNewExpirationTask(final T expirationKey, Date expiration)
   {
      // A null date leaves the key with no task, which makes it inactive after a renewal.
      if (expiration == null)
         return;
      final long expirationTime = expiration.getTime();
      TimerTask t = new TimerTask()
      {

         @Override
         public long scheduledExecutionTime()
         {
            return expirationTime;
         }

         @Override
         public void run()
         {
            fireExpirationEvent(expirationKey);
         }
      };

      subIdToTimerTaskMap.put(expirationKey, t);

      if (timer != null)
         timer.schedule(t, expiration);
   }

   public boolean isActive(T expirationKey)
   {
      return subIdToTimerTaskMap.containsKey(expirationKey);
   }

   void fireExpirationEvent(T expirationKey)
   {
      // The entry is removed before the listener runs, so isActive is already false inside it.
      subIdToTimerTaskMap.remove(expirationKey);
      ExpirationEvent<T> e = new ExpirationEvent<T>(expirationKey);
      expiriationListener.onExpiration(e);
   }
}
