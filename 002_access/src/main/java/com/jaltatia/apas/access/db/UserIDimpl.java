package com.jaltatia.apas.access.db;

import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.api.UserListener;
import com.jaltatia.apas.util.NullSafe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * If a user is referenced twice, the same user object is returned.
 */
public final class UserIDimpl extends EntityIDimpl implements UserID {
    
    /**
     * Holds one object per id, so the same id always yields the same instance. Nothing in this
     * class removes entries, and every access locks on this map.
     */
    private static final Map<Long, UserIDimpl> existingUsers = new TreeMap<Long, UserIDimpl>();
    private List<UserListener> listeners = new ArrayList<UserListener>();
    
    private UserIDimpl(long id, String name) {
        super(id, name, EntityType.USER);
    }

    /**
     * 
     * @param id
     * @param name
     * @return the user with the specified ID. 
     */
    public static UserIDimpl getUser(long id, String name) {
        Long lId = id;
        synchronized (existingUsers) {
            UserIDimpl result = existingUsers.get(lId);
            if (result == null) {
                result = new UserIDimpl(id, name);
                existingUsers.put(lId, result); // Mapping from id to the relevant user object.
            } else {
                // An existing user takes the new name. Listeners then run while this map's lock is
                // held.
                result.setName(name);
            }
            return result;
        }
    }
    
    /**
     * Retrieve a user based on ID.
     * @param  id
     * @return a user object (identical for the same id).
     */
    public static UserIDimpl getUser(long id) {
        Long lId = id;
        synchronized (existingUsers) {
            UserIDimpl result = existingUsers.get(lId);
            if (result == null) {
                // Created without a name; getUser(id, name) or setNameIfExists can fill it in
                // later.
                result = new UserIDimpl(id, null);
                existingUsers.put(lId, result);
            }
            return result;
        }
    }
    
    /**
     * Only sets the username if this object already exists
     * @param id
     * @param name
     */
    public static void setNameIfExists(Long id, String name) {
        synchronized (existingUsers) {
            UserIDimpl result = existingUsers.get(id);
            if (result != null) {
                result.setName(name);
            }
        }
    }

    /**
     * Set the name of this object.
     * In this proprietary, non API implementation, we notify listeners that the username changed.
     */
    @Override
    public void setName(String name) {
        // Comparing and updating under the listeners lock gives concurrent renames a consistent
        // old name. Listeners are called with this lock held.
        synchronized (listeners) {
            String oldName = getName();
            // Setting the same name, including null over null, notifies no one.
            if (!NullSafe.equals(name, oldName)) {
                super.setName(name);
                fireUserNameChanged(oldName);
            }
        }
    }

    /**
     * Call all listeners to report the change.
     * @param oldName
     */
    private void fireUserNameChanged(String oldName) {
        for (UserListener listener: listeners) {
            try {
                listener.onNameChanged(this, oldName);
            } catch (RuntimeException re) {
                // A failing listener is printed and skipped so the remaining listeners still hear
                // of the change.
                re.printStackTrace(); // Throw this away, keep on trying with other listeners.                
            }
        }        
    }

    @Override
    public void addUserListener(UserListener listener) {
        synchronized(listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeUserListener(UserListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void removeAllUserListeners() {
        synchronized(listeners) {
            listeners.clear();
        }
    }
}
