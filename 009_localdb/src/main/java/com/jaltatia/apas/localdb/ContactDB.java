/*
 * Defines a contact entity that adds nothing of its own and passes its id and name to the EntityDB
 * constructor.
 */
package com.jaltatia.apas.localdb;

/**
 * Contact POJO
 */
public class ContactDB extends EntityDB {

    public ContactDB(long id, String name) {
        super(id, name);
    }
}
