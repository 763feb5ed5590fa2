package com.jaltatia.apas.util.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to facilitate creation of List objects.
 * 
 * 
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * Creates and returns a new List object.
     * 
     * @param <T> the type of objects that this list will hold
     * @return the new List
     */
    public static <T> List<T> createList() {
        // Every overload returns a new, mutable ArrayList.
        return new ArrayList<T>();
    }

    /**
     * Creates and returns a new List object, which upon creation contains an
     * object to be added to this list.
     * 
     * @param <T> the type of objects that this list will hold
     * @param obj initial object to be added to this list upon creation
     * @return the new List
     */
    public static <T> List<T> createList(T obj) {
        // A null argument is added as a null element, not skipped.
        List<T> list = new ArrayList<T>();
        list.add(obj);
        return list;
    }

    /**
     * Creates and returns a new List object, which upon creation contains 2
     * objects to be added to this list.
     * 
     * @param <T> the type of objects that this list will hold
     * @param obj1 first object to be added to this list upon creation
     * @param obj2 second object to be added to this list upon creation
     * @return the new List
     */
    public static <T> List<T> createList(T obj1, T obj2) {
        // Elements keep the order of the arguments, and duplicates are kept.
        List<T> list = new ArrayList<T>();
        list.add(obj1);
        list.add(obj2);
        return list;
    }
}
