package com.jaltatia.apas.access.tenancy;

/**
 * Class representing the tenant ID for a given user as queried in the DB.
 *
 */
public final class TenancyIdResult
{
    /**
     * Immutable once built. Zero may mean a NULL tenantId column as well as a stored zero.
     */
    private final int userTenant;

    /**
     * Create a new Tenancy result instance with the given argument encapsulated within
     * it.
     *
     * @param userTenant the tenancy result
     */
    public TenancyIdResult(final int userTenant)
    {
        this.userTenant = userTenant;
    }

    /**
     * Get the ID of the tenant associated with this user.
     *
     * @return the ID of the tenant associated with the user.
     */
    public int getTenantId()
    {
        return this.userTenant;
    }
}
