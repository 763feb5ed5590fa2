/*
 * Parses XML strings into JDOM elements and serializes elements or documents back to text. One
 * shared non-validating builder and one shared outputter are used, and each call locks the
 * instance it uses so concurrent callers never share either at once.
 */
package com.jaltatia.apas.lps.impl.utils;

import java.io.StringReader;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public abstract class JDomUtils
{
   private static final SAXBuilder BUILDER = new SAXBuilder(false);
   private static final XMLOutputter OUTPUTTER = new XMLOutputter();

   static
   {
      BUILDER.setIgnoringElementContentWhitespace(true);
      // do not resolve external entities or DTDs
      BUILDER.setFeature("http://xml.org/sax/features/external-general-entities", false);
      BUILDER.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      BUILDER.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
   }

   private JDomUtils()
   {
   }

   public static Element parseMessage(String xml)
   {
      Document doc;
      try
      {
         synchronized (BUILDER)
         {
            doc = BUILDER.build(new StringReader(xml));
         }
      }
      catch (Exception e)
      {
         // Any parse or read failure surfaces as IllegalArgumentException with the cause attached.
         throw new IllegalArgumentException("parseMessage(): ", e);
      }
      // The first content node must be the root element; a leading comment or processing
      // instruction would make this cast fail.
      return (Element) doc.getContent().get(0);
   }

   public static String toString(Element element)
   {
      synchronized (OUTPUTTER)
      {
         return OUTPUTTER.outputString(element);
      }
   }

   public static String toString(Document doc)
   {
      synchronized (OUTPUTTER)
      {
         return OUTPUTTER.outputString(doc);
      }
   }

   public static String getRequiredAttribute(Element el, String name)
   {
      Attribute value = el.getAttribute(name);
      if (value == null)
      {
         // A missing attribute throws rather than returning null; a present attribute with an
         // empty value is returned as is.
         throw new IllegalArgumentException("getRequiredAttribute(): Missing required attribute " + name);
      }
      return value.getValue();
   }
}
