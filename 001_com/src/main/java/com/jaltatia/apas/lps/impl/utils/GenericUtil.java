package com.jaltatia.apas.lps.impl.utils;

public final class GenericUtil
{
   public static String getHostPart(String userAtDomain)
   {
      if (userAtDomain == null)
      {
         return null;
      }
      String host = null;
      String tmpStr = userAtDomain;
      String[] tokens = null;
      if (tmpStr.contains(":"))
      {
         tokens = tmpStr.split(":");
         // Keeps only the text between the first and second colons, so in "sip:u@h:5060" the port
         // is dropped.
         tmpStr = tokens[1];
      }

      tokens = tmpStr.split("@");
      if (tmpStr.contains("@") && tokens.length == 2)
      {
         host = tokens[1].split(";")[0];
      }
      else if (tmpStr.contains("@") && tokens.length != 2)
      {
         throw new IllegalArgumentException();
      }
      if (host != null)
      {
         host = host.toLowerCase();
      }
      return host;
   }
}
