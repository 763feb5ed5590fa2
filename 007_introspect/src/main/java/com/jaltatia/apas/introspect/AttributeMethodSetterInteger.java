/*
 * Sets an integer property by parsing the string value and invoking the setter with the result.
 */
package com.jaltatia.apas.introspect;

import com.jaltatia.apas.exceptions.APASWrapException;
import com.jaltatia.apas.reflect.ReflectUtil;

import java.lang.reflect.Method;

public class AttributeMethodSetterInteger extends AttributeMethodSetter {

	/**
	 * Constructor
	 * 
	 * @param method
	 */
	public AttributeMethodSetterInteger(Method method) {
		super(method);
	}

	/**
	 * @see com.jaltatia.apas.introspect.Setter#set(java.lang.Object, java.lang.String)
	 */
	@Override
	public void set(Object obj, String value) {
		Method m = getMethod();
		try {
			// Untrimmed text such as " 5" or an empty string makes the Integer constructor throw
			// NumberFormatException, rethrown with the declaring class, method name and value.
			ReflectUtil.invoke(obj, m, new Integer(value));

		} catch (NumberFormatException ex) {
			throw new APASWrapException("Failed to call "
					+ m.getDeclaringClass().getName() + "." + m.getName() + "("
					+ value + ")", ex);
		}
	}

}
