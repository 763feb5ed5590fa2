/*
 * Defines two fixed result constants: success and failure, nothing else.
 */
package com.jaltatia.apas.logging.log;

public enum APASAuditLogResultsEnum
{
	SUCCESS,
	FAILURE
}
