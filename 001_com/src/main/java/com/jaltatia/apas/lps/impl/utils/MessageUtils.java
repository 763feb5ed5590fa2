/*
 * Looks up strings in a resource bundle chosen from a class's package and can fill in
 * MessageFormat arguments.
 */
package com.jaltatia.apas.lps.impl.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class MessageUtils
{   
   private final static Logger LOG = Logger.getLogger(MessageUtils.class);
   
   private MessageUtils()
   {
   }

   public static String getMessage(Class<?> c, String key)
   {
      if (c == null)
      {
         throw new IllegalArgumentException("Class is null");
      }

      String packageName = c.getPackage().getName();
      // Appends the last package segment, dot included, so a class in
      // com.jaltatia.apas.lps.impl.utils reads the bundle com.jaltatia.apas.lps.impl.utils.utils.
      packageName = packageName + packageName.substring(packageName.lastIndexOf("."));

      ResourceBundle rb = null;
      try
      {
         rb = ResourceBundle.getBundle(packageName);
      }
      catch (MissingResourceException e)
      {
         LOG.error("getMessage() failed.", e);
      }

      // A missing bundle is logged and yields null, while a missing key throws
      // MissingResourceException from getObject.
      return (rb == null) ? null : (String) rb.getObject(key);
   }

   public static String getFormattedMessage(Class<?> c, String key, Object... args)
   {
      String message = getMessage(c, key);
      return MessageFormat.format(message, args);
   }
}
