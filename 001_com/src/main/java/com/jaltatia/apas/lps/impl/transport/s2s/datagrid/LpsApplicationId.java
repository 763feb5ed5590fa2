/*
 * Holds one random UUID string, created when the class loads and returned to every caller from
 * then on.
 */
package com.jaltatia.apas.lps.impl.transport.s2s.datagrid;

import java.util.UUID;

public final class LpsApplicationId {
    @SuppressWarnings("unused")
    private LpsApplicationId() {}

    private static final String appId = UUID.randomUUID().toString();

    public static String getApplicationId() {
        return appId;
    }
}
