package com.jaltatia.apas.introspect;

import com.jaltatia.apas.reflect.ReflectUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Pairs a parent's single-argument add method with the no-arg constructor of its argument type. A
 * null constructor is allowed, in which case only store can be used.
 */
public class Adder {

	private final Constructor constructor;

	private final Method method;

	/**
	 * Constructor
	 * 
	 * @param constructor
	 * @param method
	 */
	public Adder(Constructor constructor, Method method) {
		this.constructor = constructor;
		this.method = method;
	}

	/**
	 * do we have a default constructor, if not we can just set values
	 * 
	 * @return true if we can create a child element directly
	 */
	public boolean canCreateChild() {
		return (constructor != null);
	}

	/**
	 * get a new instance of the object
	 * 
	 * @return a new object of the appropriate type
	 */
	public Object createChild() {
		// Call only after canCreateChild returns true, since the constructor may be null.
		return ReflectUtil.newInstance(this.constructor);
	}

	/**
	 * store a child object on the parent object
	 * 
	 * @param parentObject
	 *            the parent object
	 * @param element
	 *            the child object
	 */
	public void store(Object parentObject, Object element) {
		ReflectUtil.invoke(parentObject, this.method, element);
	}

}
