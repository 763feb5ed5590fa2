package com.jaltatia.apas.lps.api.exceptions;

//! Thrown if the provider is suspended
public class ProviderSuspendedException extends InvalidStatusException
{

	private static final long serialVersionUID = 1L;

	/**
	 * The message is fixed because this exception carries no status value.
	 */
	public ProviderSuspendedException()
	{
		super("LPS Provider is suspended");
	}

}
