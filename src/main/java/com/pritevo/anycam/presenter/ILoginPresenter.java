/*
 * Declares a single presenter call that takes a token string.
 */
package com.pritevo.anycam.presenter;

public interface ILoginPresenter {

	public void isSameToken(String token);
}
