package com.jaltatia.apas.lps.api.exceptions;

import com.jaltatia.apas.lps.api.LpsProvider;

//! Thrown if the provider is not started to be used
public class ProviderNotStartedException extends InvalidStatusException
{

	private static final long serialVersionUID = 1L;

	/**
	 * Puts the current status in the message; a null status prints as "null".
	 */
	public ProviderNotStartedException(LpsProvider.LpsStatus currentStatus)
	{
		super("LPS Provider is not started. Status: " + currentStatus);
	}

}
