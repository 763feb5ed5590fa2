/*
 * Creates instances of one class through its public no-arg constructor, looking the constructor up
 * on first use and reusing it afterwards.
 */
package com.jaltatia.apas.reflect;

import com.jaltatia.apas.reflect.exception.APASReflectException;

import java.lang.reflect.Constructor;

public class ReflectWrapper {
    private final Class clazz;
    private Constructor constructor = null;

    public ReflectWrapper(Class clazz) {
        this.clazz = clazz;
    }

    public Object newInstance() {
        // A failed lookup leaves constructor null, so the lookup repeats on each later call.
        if (constructor == null) {
            constructor = ReflectUtil.getNoArgConstructor(clazz);
        }

        if (constructor == null) {
            throw new APASReflectException("No public no-arg constructor for class " + clazz.getName());
        }
        
        return  ReflectUtil.newInstance(constructor);
    }
}
