package com.jaltatia.apas.localdb;

import java.util.Collection;

/**
 * ListStorageImpl treats a null result from getRListContent as a missing list. It always requests
 * flattened content.
 */
public interface RLStorage {

    /**
     * @param listId the list ID
     * @param user
     * @param flatten whether to return the flattened list content
     * @return groups and contacts belonging to the list with given ID.
     */
    Collection<EntityDB> getRListContent(ListDB listId, UserDB user, boolean flatten);

    /**
     * @param user
     * @return the default list of the user.
     */
    ListDB getDefaultRList(UserDB user);

    /**
     * Returns the list to which the entity with ID = listMemberId belongs.
     */
    ListDB getRListByListMember(long listMemberId);
}
