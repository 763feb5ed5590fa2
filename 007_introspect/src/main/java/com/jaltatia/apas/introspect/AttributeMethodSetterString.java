/*
 * Sets a String property by passing the raw value, untrimmed and unconverted, to the setter method
 * through ReflectUtil.invoke.
 */
package com.jaltatia.apas.introspect;

import com.jaltatia.apas.reflect.ReflectUtil;

import java.lang.reflect.Method;

public class AttributeMethodSetterString extends AttributeMethodSetter {

	/**
	 * Constructor
	 * 
	 * @param method
	 */
	public AttributeMethodSetterString(Method method) {
		super(method);
	}

	/**
	 * @see com.jaltatia.apas.introspect.Setter#set(java.lang.Object, java.lang.String)
	 */
	@Override
	public void set(Object obj, String value) {
		ReflectUtil.invoke(obj, getMethod(), value);
	}

}
