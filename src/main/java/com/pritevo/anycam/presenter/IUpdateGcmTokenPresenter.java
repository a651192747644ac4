/*
 * Declares one call taking a new token value and returning a boolean.
 */
package com.pritevo.anycam.presenter;

public interface IUpdateGcmTokenPresenter {
	public boolean updateGcmToken(String newValue);
}
