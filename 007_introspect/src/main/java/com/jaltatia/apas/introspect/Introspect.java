package com.jaltatia.apas.introspect;

import com.jaltatia.apas.exceptions.APASException;
import com.jaltatia.apas.reflect.ReflectUtil;
import com.jaltatia.apas.reflect.ReflectWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-class cache of reflected setters, adders and create methods, each keyed by the lower-cased
 * method name with its prefix removed.
 */
public final class Introspect {

    /**
     * cache of parsed introspection results
     */
    private static Map<Class, Introspect> introspectMap = new HashMap<Class, Introspect>();

    private static final String           SET           = "set";
    private static final String           ADD           = "add";
    private static final String           CREATE        = "create";

    /**
     * the class on which the introspection results focus
     */
    private final Class                   clazz;
    /**
     * the wrapper for the clazz on which we focus
     */
    private final ReflectWrapper          wrapper;

    /**
     * Map of property names to property setter objects for that business object
     */
    private final Map<String, Setter>     setters       = new HashMap<String, Setter>();

    /**
     * Map of xml child element names to adder events for that business object
     */
    private final Map<String, Adder>      adders        = new HashMap<String, Adder>();

    private final Map<String, CreateNested>     createNestedMap    = new HashMap<String, CreateNested>();
    

    
    /**
     * factory method for getting the correct introspect object for a given
     * business object class
     * 
     * @param clazz
     *            The business object class being examined
     * @return the introspect object
     */
    public static synchronized Introspect find(Class clazz) {

        // The whole method is synchronized, so each class is introspected once and the plain
        // HashMap is never read during a put. Entries are never removed.
        Introspect ret = introspectMap.get(clazz);

        if (ret == null) {

            ret = new Introspect(clazz);

            introspectMap.put(clazz, ret);
        }

        return ret;
    }

    /**
     * constructor - kept private to force the use of the factory method
     * 
     * @param clazz
     *            the class for which an introspection instaance is desired
     */
    private Introspect(Class clazz) {
        this.clazz = clazz;

        this.wrapper = new ReflectWrapper(clazz);

        // Runs inside the constructor so the maps are complete before find caches and returns the
        // instance.
        doMethods();

    }

    /**
     * 
     * @return the map of property setters
     */
    public Map<String, Setter> getSetters() {
        // Returns the live map shared by every user of this cached instance, so changes to it
        // affect all later parses of the class.
        return this.setters;
    }

    /**
     * 
     * @return the map of adders
     */
    public Map<String, Adder> getAdders() {
        return this.adders;
    }
    
    public Map<String, CreateNested> getCreateNestedMap() {
        return this.createNestedMap;
    }

    /**
     * call a property setter on the business object
     * 
     * @param obj
     *            the business object
     * @param name
     *            the name of the property
     * @param value
     *            the value of the property as a string. Will not be
     *            automatically trimmed
     * @throws APASException
     *             If the object didn't have a setter matching the correct name
     *             and type
     */
    public void setAttribute(Object obj, String name, String value)
            throws APASException {

        // checkObject compares the exact class, so an instance of a subclass is rejected even
        // though its methods would accept the call.
        checkObject(obj, "setAttribute");

        Setter setter = this.setters.get(name);
        if (setter == null) {
            throw new APASException("unable to find a setter for attribute "
                    + name + " in the class " + this.clazz.getName());
        }

        setter.set(obj, value);
    }

    /**
     * create a nested element
     * 
     * @param name
     *            the name of the nested element
     * @return the object for the nested element
     * @throws APASException
     *             If the object didn't have an adder matching the correct name
     *             or the nested type has no public no-argument constructor
     */
    public Object createNested(String name) throws APASException {

        // Only builds a fresh child from the adder's argument type. The caller must later pass it
        // to storeNested to attach it to the parent.
        Adder adder = this.adders.get(name);

        if (adder == null) {

            throw new APASException("unable to find an adder for nested "
                    + name + " in the class " + this.clazz.getName());

        } else if (!adder.canCreateChild()) {

            throw new APASException(
                    "unable to find a no-arguments, public, constructor for nested "
                            + name + " in the class " + this.clazz.getName());
        }

        return adder.createChild();
    }

    /**
     * Create a nested element
     * 
     * @param obj
     *            the root object for the nested element
     * @param name
     *            the name of the nested element
     * @return the object for the nested element
     * @throws APASException
     *             If the object didn't have a create method matching the
     *             correct name
     */
    public Object createNested(Object obj, String name) throws APASException {

        checkObject(obj, "createNested");

        CreateNested createNested = this.createNestedMap.get(name);

        if (createNested == null) {
            throw new APASException("unable to find a finded for "
                    + name + " in the class " + this.clazz.getName());
        }

        return createNested.createNested(obj);
    }

    
    
    /**
     * store a nested element on the root object
     * 
     * @param obj
     *            the root object onto which the nested element should be stored
     * @param name
     *            the name of the nested element
     * @param nested
     *            the nested element
     * @throws APASException
     *             If the object didn't have an adder matching the correct name
     */
    public void storeNested(Object obj, String name, Object nested)
            throws APASException {

        checkObject(obj, "storeNested");

        Adder adder = this.adders.get(name);
        if (adder == null) {
            throw new APASException("unable to find an adder for nested "
                    + name + " in the class " + this.clazz.getName());
        }

        adder.store(obj, nested);
    }

    /**
     * Call the no-arg constructor to get an instance
     * 
     * @return a new instance of the object
     */
    public Object newInstance() {

        return this.wrapper.newInstance();
    }

    /**
     * Build a list of the adders and setters
     */
    private void doMethods() {


        // getMethods returns public methods only, including inherited ones, so setters declared on
        // superclasses are found and non-public ones are ignored.
        Method[] methods = this.clazz.getMethods();
        
        for (int i = 0; i < methods.length; i++) {

            Method m = methods[i];

            int numberParams = m.getParameterTypes().length;

            //create nested

            if (m.getName().startsWith(CREATE)
                    && numberParams == 0) {

                // Any public zero-argument method whose name starts with "create" is registered,
                // whatever its return type.
                doCreateNestedMethod(m);
            }

            // Only single-argument void methods can become setters or adders. The prefix match is
            // case sensitive.
            if (numberParams == 1) {
                Class argType = m.getParameterTypes()[0];

                // should be void return types for both adds and sets
                if (m.getReturnType().equals(void.class)) {

                    if (m.getName().startsWith(SET)) {

                        doSetMethod(m, argType);
                        
                    } else if (m.getName().startsWith(ADD)) {

                        doAddMethod(m, argType);
                    }
                }
            }
        }
    }


    private void doCreateNestedMethod(Method method) {

        // createItem gives "item". A bare create() leaves an empty name and is skipped.
        String name = method.getName().substring(CREATE.length()).toLowerCase();
        
        if (name.length() == 0) {
            
            //happens for Java create(...) ... we're not interested in Java objects
            return;
        }
        
        this.createNestedMap.put(name, new CreateNested(method));
    }
    
    private void doSetMethod(Method method, Class argType) {

        if (method.getName().equals(SET)) {

            // happens for Java set(..), e.g. in a map ... we're not interested
            // in Java objects
            return;
        }
        // Names that collide after lower-casing overwrite each other, for example setValue(String)
        // and setValue(int). The last one put wins, and getMethods gives no fixed order.
        String propertyName = method.getName().substring(
                SET.length()).toLowerCase();

        AttributeMethodSetter setter = null;

        // Only String, Integer/int and Boolean/boolean arguments produce setters; any other
        // argument type is silently skipped.
        if (argType.equals(String.class)) {
            setter = new AttributeMethodSetterString(method);

        } else if (argType.equals(Integer.class) || argType.equals(int.class)) {
            setter = new AttributeMethodSetterInteger(method);

        } else if (argType.equals(Boolean.class) || argType.equals(boolean.class)) {
            setter = new AttributeMethodSetterBoolean(method);
        }

        if (setter == null) {
            // not a data type that we are using in setters

            return;
        }
        this.setters.put(propertyName, setter);
    }

    private void doAddMethod(Method method, Class<?> argType) {

        if (method.getName().equals(ADD)) {

            // happens for Java add(..), e.g. in a collection ... we're not
            // interested in Java objects
            return;
        }

        // The constructor is stored even if null, and Adder.canCreateChild then reports false.
        Constructor<?> constructor = ReflectUtil.getNoArgConstructor(argType);

        // addItem gives "item"; as with setters, a later colliding name replaces an earlier one.
        String elementName = method.getName().substring(
                ADD.length()).toLowerCase();

        this.adders.put(elementName, new Adder(constructor, method));
    }

    /**
     * check that we were called with the correct object
     * 
     * @param obj
     * @param methodName
     */
    private void checkObject(Object obj, String methodName) {

        // A null obj fails here with NullPointerException before any lookup.
        if (obj.getClass() != this.clazz) {
            throw new APASException("Introspect#" + methodName
                    + " used with incorrect object " + " expecting "
                    + this.clazz.getName() + " got " + obj.getClass().getName());
        }

    }




}
