package com.jaltatia.apas.access.api;

/**
 * Indicates a problem with AclStorage. User is bad, change is illegal, whatever.
 * 
 */
public class AclStorageException extends Exception {
    /**
     * Kept fixed so that serialized instances stay compatible while the class is unchanged.
     */
    private static final long serialVersionUID = 840139326899886488L;

    public AclStorageException(String message) {
        super(message);
    }

    public AclStorageException(Throwable cause) {
        super(cause);
    }

    public AclStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
