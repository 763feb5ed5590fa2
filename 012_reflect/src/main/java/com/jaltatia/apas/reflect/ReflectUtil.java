/*
 * Wraps common java.lang.reflect calls (method lookup, instantiation, invocation, field and array
 * access) so that checked reflection exceptions surface as unchecked ones. Each wrapper catches
 * Exception and passes it to convertException, which unwraps exceptions thrown by the reflected
 * code and wraps remaining checked ones in APASReflectException. Only getNoArgConstructor and
 * testConstruct bypass that path.
 */
package com.jaltatia.apas.reflect;

import com.jaltatia.apas.reflect.exception.APASReflectException;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility methods to shield from issues of reflection
 */
public final class ReflectUtil {

    /**
     * Private because the class has only static members and is not meant to be instantiated.
     */
    private ReflectUtil() {
        super();
    }
    
    /**
     * Finds only public methods, inherited ones included, that take no parameters; a missing
     * method ends as an APASReflectException wrapping NoSuchMethodException.
     */
    public static Method getMethod(Class aClass, String methodName) {
        try {
            return aClass.getMethod(methodName);
        } catch (final Exception ex) {
            throw convertException(ex);
        }
    }
    
    /**
     * The parameter type must match the declared one exactly, so a method declared with Object is
     * not found when String.class is given.
     */
    public static Method getMethod(Class aClass, String methodName, Class paramClass) {
        try {
            return aClass.getMethod(methodName, paramClass);
        } catch (final Exception ex) {
            throw convertException(ex);
        }
    }
    
    /**
     * Creates a new instance by calling the given no-arg constructor.
     *
     * @param constructor the no-arg constructor to call
     * @return the newly created object
     */
    public static Object newInstance(Constructor constructor) {
        try {
            return constructor.newInstance();
        } catch (Exception ex) {
                throw convertException(ex);
        }
    }

    /**
     * Unlike the newInstance overloads, this reaches a constructor of any visibility by making it
     * accessible, and lets checked exceptions such as NoSuchMethodException propagate unconverted.
     */
    public static Object testConstruct(Class clazz) throws Exception {
        Constructor c = clazz.getDeclaredConstructor();
        c.setAccessible(true);

        return c.newInstance();
    }

    /**
     * Class.newInstance rethrows a constructor's exception directly rather than inside
     * InvocationTargetException, so a checked one thrown there is wrapped in APASReflectException
     * by convertException.
     */
    public static <T> T newInstance(Class<T> type) {
        try {
            return type.newInstance();
        } catch (Exception ex) {
            throw convertException(ex);
        }
    }

    /**
     * Because param's static type is Object, it is always passed as exactly one argument, even
     * when it is itself an array; an exception from the method arrives as
     * InvocationTargetException and is unwrapped.
     */
    public static Object invoke(Object obj, Method method, Object param) {
        try {
            return method.invoke(obj, param);
        } catch (Exception ex) {
            throw convertException(ex);
        }
    }

    public static void setField(Object obj, Field field, Object value)  {
        try {
            field.set(obj, value);
        } catch (Exception ex) {
            throw convertException(ex);
        }
    }

    public static Object getField(Object obj, Field field)  {
        try {
            return field.get(obj);
        } catch (Exception ex) {
            throw convertException(ex);
        }
    }

    public static Object invoke(Object obj, Method method) {
        try {
            return method.invoke(obj);
        } catch (Exception ex) {
            throw convertException(ex);
        }
    }

    /**
     * A negative length makes Array.newInstance throw NegativeArraySizeException, which is
     * unchecked and so is rethrown unchanged.
     */
    public static Object newArray(Class clazz, int length) {
        try {
            return Array.newInstance(clazz, length);
        } catch (Exception ex) {
            throw convertException(ex);
        }
    }

    /**
     * A wrong component type or an out-of-range index raises IllegalArgumentException or
     * ArrayIndexOutOfBoundsException, both passed through unchanged.
     */
    public static void setArray(Object array, int index, Object obj) {
        try {
            Array.set(array, index, obj);
        } catch (Exception ex) {
            throw convertException(ex);
        }
    }
    
    public static int getArrayLength(Object array) {
        try {
            return Array.getLength(array);
        } catch (Exception ex) {
            throw convertException(ex);
        }
    }

    public static Object getArray(Object array, int index) {
        try {
            return Array.get(array, index);
        } catch (Exception ex) {
            throw convertException(ex);
        }
    }
    
    
    /**
     * Returns null instead of throwing when no public no-arg constructor exists, leaving the
     * failure to the caller, as ReflectWrapper does.
     */
    public static Constructor getNoArgConstructor(Class clazz) {
        try {
            return clazz.getConstructor();
        } catch (NoSuchMethodException ex) {
            return null;
        }
    }

    /**
     * Returns rather than throws so callers can write throw convertException(ex). Example: an
     * invoked method throwing IOException arrives as InvocationTargetException, is unwrapped by
     * recursion, and the IOException is then wrapped in APASReflectException.
     */
    public static RuntimeException convertException(final Throwable ex) throws Error {
        if (ex instanceof RuntimeException) {
            return (RuntimeException) ex;
        } else if (ex instanceof InvocationTargetException) {
            final InvocationTargetException targetException = (InvocationTargetException) ex;
            return convertException(targetException.getTargetException());
        } else if (ex instanceof Error) {
            throw (Error) ex;
        }
        return new APASReflectException(ex);
    }

}
