package com.jaltatia.apas.introspect;

import com.jaltatia.apas.reflect.ReflectUtil;

import java.lang.reflect.Method;

public class CreateNested {

	private final Method method;

	/**
	 * Constructor
	 * 
	 * @param method
	 */
	public CreateNested(Method method) {
		this.method = method;
	}

	/**
	 * create a nested object
	 * 
	 * @param rootObj
	 *            the root object on which to make the call
	 * @return a new object
	 */
	public Object createNested(Object rootObj) {
		// Calls the parent's no-argument createX method and returns its result, which the parser
		// fills in without a separate store step.
		return ReflectUtil.invoke(rootObj, this.method);
	}

}
