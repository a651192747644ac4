/*
 * Declares one presenter call, checkNRegistered, with no arguments or result.
 */
package com.pritevo.anycam.presenter;

public interface IRegisteredPresenter {

	public void checkNRegistered();
}
