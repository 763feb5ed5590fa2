/*
 * Converts between text and typed values. It trims strings and parses "key(value),..." maps and
 * comma lists, converting each value by target class to String, Boolean, Integer, Long, a
 * FuzzyBoolean or Date. It also reads streams and files into one string. Date parsing goes through
 * three SimpleDateFormat fields of a single private instance, reached only through static
 * synchronized methods, so all parses share the class lock because SimpleDateFormat is not
 * thread-safe.
 */
package com.jaltatia.apas.fw.util;

import com.jaltatia.apas.fw.impl.status.ComponentStatusAggregationVisitor;
import com.jaltatia.apas.logging.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TypeConversionUtility {
	private static Log debug =Log.getDebugLogger("com.jaltatia.presence.server", "FW", TypeConversionUtility.class);
	
    private static TypeConversionUtility instance = new TypeConversionUtility();

	public static final String ISO_DATE_FULL_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ssz";
	
	public static final String ISO_DATE_ONLY_FORMAT_STRING = "yyyy-MM-dd";
	
    public static final String SIMPLE_DATE_FULL_FORMAT_STRING = "EEE MMM dd HH:mm:ss zzz yyyy";
	
	private final DateFormat isoDateFullFormat = new SimpleDateFormat(ISO_DATE_FULL_FORMAT_STRING);
	
	private final DateFormat isoDateOnlyFormat = new SimpleDateFormat(ISO_DATE_ONLY_FORMAT_STRING);
	
	private final DateFormat simpleDateFullFormat = new SimpleDateFormat(SIMPLE_DATE_FULL_FORMAT_STRING);
	
	/**
	 * Epoch sentinel that parseDateAny returns on failure; callers get a clone, so changing one
	 * cannot alter the shared value.
	 */
	final static Date DATE_ERROR=new Date(0);
	
	private TypeConversionUtility()
	{
	}

	/**
	 * Whitespace-only input such as "  " gives null.
	 */
	public static String getNullIfEmpty(String mapped) {
		if (mapped != null) {
			mapped = mapped.trim();
			if (mapped.length() > 0) {
				return mapped;
			}
		}
		return null;
	}
	
	public static String getBlankIfNull(String mapped) {
		if (mapped != null) {
			mapped = mapped.trim();
			return mapped;
		}
		return "";
	}
	
	/**
	 * Lines lose their terminators and are joined with eol, with none after the last line.
	 */
	public static String readStreamToString(InputStream is, String eol)
			throws IOException {
		StringBuffer sbuf = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		boolean first = true;
		while (reader.ready()) {
			if (first) {
				first = false;
			} else {
				sbuf.append(eol);
			}
			String line = reader.readLine();
			sbuf.append(line);
		}
		return sbuf.toString();
	}

	public interface MapConstants {
		public static char START = '(';
		public static char END = ')';
		public static char SEPARATOR = ',';
	}

	/**
	 * Key is the text since the last comma, value the text between the brackets. "a(1),b(2)" with
	 * Integer gives {a=1, b=2} in input order. A repeated key keeps its first position but takes
	 * the later value.
	 */
	public static Map<String, Object> getMapFromString(String sValue,
			Class<? extends Object> valueClass) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		int startIndex = 0;
		String key = null;
		int n = sValue.length();
		for (int i = 0; i < n; i++) {
			if (key == null) {
				// looking for the key
				if (sValue.charAt(i) == MapConstants.SEPARATOR) {
					startIndex = i + 1;
				}
				if (sValue.charAt(i) == MapConstants.START) {
					key = sValue.substring(startIndex, i);
					startIndex = i + 1;
				}
			} else {
				// looking for string value
				if (sValue.charAt(i) == MapConstants.END) {
					String value = sValue.substring(startIndex, i);
					map.put(key, getObjectValueFromText(value, valueClass));
					key = null;
				}
			}
		}
		return map;
	}

	public static List<String> getListFromString(String s) {
		List<String> list = new ArrayList<String>();
		int startIndex = 0;
		int len = s.length();
		// Empty items are kept: "a,,b" gives ["a", "", "b"].
		for (int i = 0; i != len; i++) {
			char c = s.charAt(i);
			if (c == MapConstants.SEPARATOR) {
				String item = s.substring(startIndex, i);
				list.add(item);
				startIndex = i + 1;
			}
		}
		// Always true, so the text after the last comma is always added. "a," gives ["a", ""] and
		// "" gives [""].
		if (len >= startIndex) {
			String item = s.substring(startIndex);
			list.add(item);
		}
		return list;
	}

	public static Object getObjectValueFromObject(Object value, Class valueClass) {
		if (value == null)
			return null;

		if (valueClass.isInstance(value))
			return value;

		return getObjectValueFromText(value.toString(), valueClass);
	}

	/**
	 * A null valueClass, and any class not listed, return the text unchanged. Null text maps to
	 * "", false or 0 by type. Non-numeric text for Integer or Long throws NumberFormatException.
	 */
	public static Object getObjectValueFromText(String text, Class valueClass) {
		if (valueClass == null)
			return text;
		if (valueClass.equals(String.class))
			return text == null ? "" : text;
		if (valueClass.equals(ComponentStatusAggregationVisitor.FuzzyBoolean.class))
			return ComponentStatusAggregationVisitor.FuzzyBoolean.parseFuzzyBoolean(text);
		if (valueClass.equals(Boolean.class))
			return text == null ? false : Boolean.parseBoolean(text);
		if (valueClass.equals(Integer.class))
			return text == null ? 0 : Integer.parseInt(text);
		// The int and long branches promote to long, so the boxed result is a Long.
		if (valueClass.equals(Long.class))
			return text == null ? 0 : Long.parseLong(text);
		if (valueClass.equals(Date.class)) {
			return parseDateAny(text, false);
		}
		return text;
	}

	/**
	 * Format is picked by length. Ten characters is date-only. Longer text with 'T' at index 10
	 * uses the ISO full format. At least 28 characters, the pattern length, uses the Date.toString
	 * layout. Other lengths and parse failures reach the fallback below.
	 */
	public static Date parseDateAny(String fullDateTimeOrDateOnly, boolean nullIfError) {
		if (fullDateTimeOrDateOnly != null) {
			try {
				if (fullDateTimeOrDateOnly.length() == ISO_DATE_ONLY_FORMAT_STRING.length()) {
				return parseDateOnly(fullDateTimeOrDateOnly);
				} else if (fullDateTimeOrDateOnly.length() > ISO_DATE_ONLY_FORMAT_STRING.length()
						&& fullDateTimeOrDateOnly.charAt(ISO_DATE_ONLY_FORMAT_STRING.length()) == 'T') {
					return parseDateTime(fullDateTimeOrDateOnly);
				} else if (fullDateTimeOrDateOnly.length()>= SIMPLE_DATE_FULL_FORMAT_STRING.length()) {
					return parseSimpleDateTime(fullDateTimeOrDateOnly);
				}
			} catch (ParseException e) {
				debug.finest("Ignoring this exception",e);
			}
		}
		debug.warn("parseDateAny - failed to convert date/time, returning: " +
				(nullIfError? null : "Date(0)"));
		return nullIfError? null : (Date) DATE_ERROR.clone();
	}
	public synchronized static Date parseDateOnly(String dateOnly) throws ParseException
	{
		return instance.isoDateOnlyFormat.parse(dateOnly);
	}

	public synchronized static Date parseDateTime(String dateFull) throws ParseException
	{
		return instance.isoDateFullFormat.parse(dateFull);
	}

	public synchronized static Date parseSimpleDateTime(String dateFull) throws ParseException
	{
		return instance.simpleDateFullFormat.parse(dateFull);
	}

	public synchronized static String getDateAsString(Date date)
	{
		return getReportTextFromObjectValue(date);
	}

	public static Object getObjectValueFromText(String text)
	{
		if (text == null) 
			return "";
		return text;

	}
	
	public static String getTextFromObjectValue(Object value)
	{
		if (value == null)
			return "";
		// Dates go through getDateAsString, which uses Date.toString, the layout
		// parseSimpleDateTime reads back.
		if (value instanceof Date){
			return getDateAsString((Date) value); 
		}
		return value.toString();
	}
	
	public static String getReportTextFromObjectValue(Object value)
	{
		if (value == null)
			return "";
		return value.toString();
	}
	

	public static boolean findString(String find, String[] strings) {
		for (String found : strings) {
			// Exact, case-sensitive match, so a null find gives false.
			if (found.equals(find))
				return true;
		}
		return false;
	}

	public static String readFile(File f, String eol)
			throws FileNotFoundException, IOException {
		// read the xml file
		String xmlRaw;
		try (FileInputStream is = new FileInputStream(f)) {
			// Two eol are appended after the content, so the result ends with a blank line.
			xmlRaw = readStreamToString(is, eol) + eol
					+ eol; // make sure there's another line at the end
		}
		return xmlRaw;
	}

	public static boolean isBooleanValue(Object o, boolean acceptNumbers) {
		if (o == null)
			return false;
		if (o instanceof Boolean)
			return true;
		if (o instanceof String) {
			String s = (String) o;
			if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s))
				return true;
			// Only the strings "1" and "0" count; numeric objects such as Integer 1 are rejected.
			if (acceptNumbers && ("1".equals(s) || "0".equals(s)))
				return true;
		}
		return false;
	}

    public static String arrayToString(String[] arr, String separator) {
        StringBuffer str= new StringBuffer();
    	if (null == arr)
    		return str.toString();
    	 
    	// {"a","b"} with "," gives "a,b"; a null or empty array gives "".
    	if(arr.length > 0){
    		str.append(arr[0]);
    	   for(int i=1;i< arr.length ;i++){
    		   str.append(separator).append(arr[i]);
    	   }
    	}
        return str.toString();
    }
}
