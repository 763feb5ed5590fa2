/*
 * Defines four fixed action constants: add, update, delete and browse.
 */
package com.jaltatia.apas.logging.log;

public enum APASAuditLogActionsEnum
{
	ADD,
	UPDATE,
	DELETE,
	BROWSE
}
