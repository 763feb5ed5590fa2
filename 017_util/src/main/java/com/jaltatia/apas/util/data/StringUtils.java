package com.jaltatia.apas.util.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class that has various util methods related to String type.
 *
 */
public final class StringUtils {

	private StringUtils() {

	}

	/**
	 * Checks whether the string is blank.
	 *
	 * @param str the string
	 * @return true, if is blank
	 */
	public static boolean isBlank(String str) {

		boolean result = false;
		// Whitespace-only strings count as not blank.
		if (str == null || str.length() == 0) {
			result = true;
		}
		return result;
	}



	/**
	 * Method that canonicalizes the string.
	 *
	 * @param value the string
	 * @return the string canonicalized
	 */
	public static String canonicalizeString(final String value) {
		String val = value;
		if (val != null) {
			// "  x " becomes "x", and "   " becomes null.
			val = val.trim();
			if (val.length() == 0) {
				val = null;
			}
		}
		return val;
	}

	/**
	 * The delimiter must be non-empty, or pos never advances and the loop never ends. "a,,b" gives
	 * [a, "", b], a trailing "a," gives [a], and "" gives [""].
	 */
	public static String[] split(String str, String delim) {
		int lastPos = str.length(), delimLength = delim.length(), pos = 0;
		List<String> list = new ArrayList<String>();
		for (;;) {
			int delimPos = str.indexOf(delim, pos);
			if (delimPos == -1) {
				list.add(str.substring(pos));
			} else {
				list.add(str.substring(pos, delimPos));
			}
			pos = (delimPos == -1) ? lastPos : (delimPos + delimLength);
			if (pos >= lastPos) {
				break;
			}
		}
		String[] arr = new String[list.size()];
		return list.toArray(arr);
	}








    /**
     * The method takes the given String and the name of an element in it, and removes the value enclosed
     * between the last opening and closing occurrences of that element.
     *
     * @param srcStr source String from which the element value needs to be removed
     * @param toRemove name of the element whose value is removed from the srcStr
     * @return the original String passed as srcStr if the element is not found else the String with the element value removed
     */
    public static String removeTheGivenElementValue(final String srcStr, final String toRemove) {
        // This expects the form <name>value</name>. For "<a>x</a>" with "a", the tail is "</a>",
        // the head is "<a>", and the result is "<a></a>".
        final int endElementIndex = srcStr.lastIndexOf(toRemove);
        if (-1 != endElementIndex) {
            final String tail = srcStr.substring(endElementIndex - 2);
            final int startElementIndex = srcStr.lastIndexOf(toRemove, endElementIndex - 1);
            final String head = srcStr.substring(0, startElementIndex + toRemove.length() + 1);
            return head + tail;
        }
        return srcStr;
    }

  

	public static boolean equalStrings(String str1, String str2) {


		boolean result = false;

		if (str1 == null) {

			result = str2 == null;

		} else {

			result = str1.equals(str2);
		}

		return result;
	}
	
	/**
	 * Removes null and blank entries from the array; returns null if none remain.
	 * 
	 */
	public static String[] removeUnwantedDataFromArray(String[] inputs) {

		if (inputs == null) {
			return null;
		} else {

			List<String> inputsList = new ArrayList<String>(Arrays.asList(inputs));
			for (int i = 0; i < inputsList.size(); i++) {
				if (inputsList.get(i) == null || inputsList.get(i).trim().isEmpty()) {
					inputsList.remove(i);
					// Steps back so that the element shifted into position i is checked too.
					i--;
				}
			}
			if (inputsList.isEmpty()) {
				return null;
			} else {
				return inputsList.toArray(new String[0]);
			}
		}
	}
}
