/*
 * Gives an LPS user instant messaging: a supplier to send through, and a subscription that
 * registers an ImListener and that unSubscribeForIm ends. Every method may throw
 * InvalidStatusException.
 */
package com.jaltatia.apas.lps.api;

import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.supplier.ImSupplier;

public interface ImEntity extends LpsUser {

	/**
	 * @return
	 * @throws InvalidStatusException
	 */
	ImSupplier getImSupplier() throws InvalidStatusException;

	/**
	 * @param listener
	 * @throws InvalidStatusException
	 */
	void subscribeForIm(ImListener listener) throws InvalidStatusException;

	/**
	 * @throws InvalidStatusException
	 */
	void unSubscribeForIm() throws InvalidStatusException;

}
