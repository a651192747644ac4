package com.pritevo.anycam.presenter;

/**
 * 子类需要使用 IView 为参数的构造内，重写方法；
 */
public interface IGetVerifyCodePresenter
{
	/**
	 * 请求服务器获取验证码
	 */
	public void getVerifyCode();
	
	/**
	 * 判断用户输入的验证码是否一致
	 */
	public void checkVerifyCode();
}
