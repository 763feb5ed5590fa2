/*
 * Kinds of change reported to authorization change listeners.
 */
package com.jaltatia.apas.lps.api;

public enum AuthorizationChangeType {
	CREATED, UPDATED, DELETED
}
