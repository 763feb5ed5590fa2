package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.fw.api.configmanager.ConfigManager;
import com.jaltatia.apas.fw.lw.SimpleConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties the LPS was started with (see {@link com.jaltatia.apas.lps.api.LpsProvider#start(Map)}):
 * ps.datagrid.* locate the presence server's data grid, smgr.* the UPM server; lps.* tune the LPS itself.
 */
public final class LpsProperties
{
   public static final String SUB_MIN_TASKS = "lps.subscription.minTasks";
   public static final String SUB_MAX_TASKS = "lps.subscription.maxTasks";
   public static final String SUB_QUEUE_SIZE = "lps.subscription.queueSize";
   public static final String PRESENCE_TRANSFORM_CLASS = "lps.presenceTransform.class";
   public static final String POLITE_BLOCK = "lps.politeBlock";
   public static final String NON_FILTERED_CONTACT_CLASSES = "lps.nonFilteredContactClasses";

   /**
    * One shared instance. setProperties replaces its whole content rather than merging.
    */
   private static final LpsProperties INSTANCE = new LpsProperties();

   private final Map<String, String> properties = new HashMap<String, String>();
   /**
    * Created once with the instance. setProperties never replaces it.
    */
   private final ConfigManager configManager = new SimpleConfigManager();

   private LpsProperties()
   {
   }

   public static LpsProperties getInstance()
   {
      return INSTANCE;
   }

   public synchronized void setProperties(Map<String, String> newProperties)
   {
      // Clearing first drops keys missing from the new map, so a later start with fewer properties
      // keeps no stale values.
      properties.clear();
      properties.putAll(newProperties);
   }

   public synchronized String getStringProperty(String key)
   {
      return properties.get(key);
   }

   /**
    * The unsynchronized getters each take one synchronized read. Two reads may straddle a
    * setProperties and see different sets.
    */
   public String getStringProperty(String key, String defaultValue)
   {
      String value = getStringProperty(key);
      return value == null ? defaultValue : value;
   }

   public String getStringRequiredProperty(String key)
   {
      String value = getStringProperty(key);
      if (value == null)
      {
         throw new IllegalArgumentException("property " + key + " is required");
      }
      return value;
   }

   /**
    * @return the property as a number, 0 when it is not set
    */
   public int getIntegerProperty(String key)
   {
      String value = getStringProperty(key);
      // Surrounding whitespace is trimmed. A value that is not an integer throws
      // NumberFormatException.
      return value == null ? 0 : Integer.parseInt(value.trim());
   }

   public boolean getBooleanProperty(String key, boolean defaultValue)
   {
      String value = getStringProperty(key);
      // Anything but "true" (ignoring case) reads as false.
      return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
   }

   public int getSubMinTasks()
   {
      // These parse without trimming, so a value such as " 5" throws NumberFormatException.
      // Defaults: 5 minimum and maximum tasks, a queue of 20000.
      return Integer.parseInt(getStringProperty(SUB_MIN_TASKS, "5"));
   }

   public int getSubMaxTasks()
   {
      return Integer.parseInt(getStringProperty(SUB_MAX_TASKS, "5"));
   }

   public int getSubQueueSize()
   {
      return Integer.parseInt(getStringProperty(SUB_QUEUE_SIZE, "20000"));
   }

   public String getPresenceTransformClassName()
   {
      return getStringProperty(PRESENCE_TRANSFORM_CLASS);
   }

   public boolean isPoliteBlock()
   {
      return getBooleanProperty(POLITE_BLOCK, false);
   }

   /**
    * @return the contact classes kept in filtered documents (comma separated), null when not set
    */
   public List<String> getNonFilteredContactClasses()
   {
      String value = getStringProperty(NON_FILTERED_CONTACT_CLASSES);
      // Splits on commas and the whitespace around them, e.g. " a , b" gives [a, b]. An empty
      // value gives one empty string. The list is a fresh ArrayList the caller may change.
      return value == null ? null : new ArrayList<String>(Arrays.asList(value.trim().split("\\s*,\\s*")));
   }

   /**
    * @return the config manager holding the configs of the server-side components the LPS uses (UPM client)
    */
   public ConfigManager getConfigManager()
   {
      return configManager;
   }
}
