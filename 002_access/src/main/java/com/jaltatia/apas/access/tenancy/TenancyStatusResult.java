package com.jaltatia.apas.access.tenancy;

/**
 * A class representing whether or not tenancy is enabled.
 *
 */
public final class TenancyStatusResult
{
    /**
     * Immutable once built. False may come from a NULL isenabled column as well as a stored false.
     */
    private final boolean status;

    /**
     * Create a new Tenancy result instance with the given argument encapsulated within
     * it.
     *
     * @param status the tenancy result
     */
    public TenancyStatusResult(final boolean status)
    {
        this.status = status;
    }

    /**
     * Is tenancy enabled?
     *
     * @return Is tenancy enabled?
     */
    public boolean isMultiTenancyEnabled()
    {
        return this.status;
    }
}
