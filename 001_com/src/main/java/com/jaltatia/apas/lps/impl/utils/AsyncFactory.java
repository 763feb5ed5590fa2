/*
 * Wraps an object behind a dynamic proxy of an interface. Its void methods then run later on an
 * executor, while methods with a result still run at once on the caller's thread. A factory builds
 * the proxy constructor once per interface. Each createAsyncCopy call pairs one target with its
 * own handler, whose queue keeps that copy's void calls in submission order and runs them one at a
 * time, one executor task per call.
 */
package com.jaltatia.apas.lps.impl.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

public final class AsyncFactory<Type>
{
   private final static Logger LOG = Logger.getLogger(AsyncFactory.class);
   
   private final Constructor<Type> constructor;

   /**
    * Proxy.getProxyClass accepts only interfaces, so the type must be one. The constructor taking
    * an InvocationHandler is looked up once here and reused for every copy.
    */
   private AsyncFactory(Class<Type> type)
   {
      try
      {
         ClassLoader loader = type.getClassLoader();
         constructor = (Constructor<Type>) Proxy.getProxyClass(loader, type).getConstructor(new Class[]
         {InvocationHandler.class});
      }
      catch (NoSuchMethodException e)
      {
         throw new RuntimeException(e);
      }
   }

   public static <T> AsyncFactory<T> getAsyncFactory(Class<T> c)
   {
      return new AsyncFactory<T>(c);
   }

   private static class AsychCaller implements InvocationHandler, Runnable
   {
      private class AsyncCall
      {
         private final Method m;
         private final Object[] args;

         AsyncCall(final Method m, final Object[] args)
         {
            this.m = m;
            this.args = args;
         }

         void go()
         {
            invoke(m, args);
         }
      }

      private final Object target;
      private final Executor executor;
      private final LinkedList<AsyncCall> calls = new LinkedList<AsyncCall>();
      /**
       * True while a run task for this handler is submitted or running. It is guarded by the calls
       * lock and keeps at most one task per handler, so queued calls never overlap.
       */
      private boolean taskIsActive = false;

      public AsychCaller(Object target, Executor exec)
      {
         this.target = target;
         this.executor = exec;
      }

      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
      {
         // methods with a result are called synchronously, void methods are queued
         if (method.getReturnType() != void.class)
         {
            try
            {
               return method.invoke(target, args);
            }
            catch (InvocationTargetException e)
            {
               // Unwraps the reflective wrapper so the caller sees the target's own exception.
               throw e.getCause();
            }
         }
         synchronized (calls)
         {
            calls.addLast(new AsyncCall(method, args));
            if (!taskIsActive)
            {
               taskIsActive = true;
               try
               {
                  execute(this);
               }
               catch (RuntimeException e)
               {
                  // Clears the flag when the executor rejects the task so that a later call
                  // submits again; the call just added stays queued and runs then.
                  taskIsActive = false;
                  throw e;
               }
            }
         }
         return null;
      }

      void invoke(final Method m, final Object[] args)
      {
         try
         {
            m.invoke(target, args);
         }
         catch (Exception e)
         {
            // Failures of queued calls have no caller to reach, so they are only logged with the
            // method and its arguments.
            LOG.error(m.toString() + "(" + Arrays.toString(args) + ")", e);
         }
      }

      public void run()
      {
         AsyncCall call;
         synchronized (calls)
         {
            call = calls.removeFirst();
         }
         // Runs outside the lock so callers can keep queueing while the target method executes.
         call.go();
         synchronized (calls)
         {
            if (calls.isEmpty())
            {
               taskIsActive = false;
            }
            else
            {
               // Resubmits itself for the next queued call instead of looping, so each call takes
               // one executor task.
               execute(this);
            }
         }
      }

      void execute(Runnable task)
      {
         executor.execute(task);
      }
   }

   /**
    * Create async copy of the provided target. If target is null, this method
    * returns null.
    */
   public Type createAsyncCopy(Type target, Executor exec)
   {
      if (target == null)
      {
         return null;
      }
      AsychCaller h = new AsychCaller(target, exec);
      try
      {
         return constructor.newInstance(h);
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);
      }
   }
}
