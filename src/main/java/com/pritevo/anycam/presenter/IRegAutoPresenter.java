/*
 * Declares one presenter call, authReg, with no arguments or result.
 */
package com.pritevo.anycam.presenter;

public interface IRegAutoPresenter
{
	/**
	 * 进行同步处理
	 */
	public void authReg();
}
