/*
 * Sets a boolean property from a string, mapping "1" to true and "0" to false before conversion.
 */
package com.jaltatia.apas.introspect;

import com.jaltatia.apas.reflect.ReflectUtil;

import java.lang.reflect.Method;

public class AttributeMethodSetterBoolean extends AttributeMethodSetter {

	/**
	 * Constructor
	 * 
	 * @param method
	 */
	public AttributeMethodSetterBoolean(Method method) {
		super(method);
	}

	/**
	 * @see com.jaltatia.apas.introspect.Setter#set(java.lang.Object, java.lang.String)
	 */
	@Override
	public void set(Object obj, String value) {
		String internalisedValue = null;
		if ("1".equals(value)) {
			internalisedValue = "true";

		} else if ("0".equals(value)) {
			internalisedValue = "false";

		} else {
			// Other text goes to Boolean.valueOf, which gives true only for "true" in any case, so
			// "yes", " true" or null give false.
			internalisedValue = value;
		}
		ReflectUtil.invoke(obj, this.getMethod(), Boolean
				.valueOf(internalisedValue));
	}

}
