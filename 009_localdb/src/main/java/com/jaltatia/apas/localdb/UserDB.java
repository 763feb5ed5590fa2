/*
 * Defines a user entity that adds nothing beyond the id and name its EntityDB constructor
 * receives.
 */
package com.jaltatia.apas.localdb;

public class UserDB extends EntityDB {

  public UserDB(long id, String name) {
    super(id, name);
  }

}
