package com.pritevo.anycam.presenter;

import com.pritevo.anycam.activity.device.PresnenterCallBack;

public interface IForgetPswPresenter
{
	/**
	 * 获取密保问题；
	 * @param userName
	 * @param callback
	 */
	public void  getSecurityQu(String userName,PresnenterCallBack callback);
	
	
	/**
	 * 提交密保答案；
	 */
	public void getPswfromAn(String userName,String securityAn,PresnenterCallBack callback);

	/**
	 * 重置密保问题和答案；
	 * @param securityQu
	 * @param securityAn
	 */
	public void resetQuAn(String userName,String securityQu,String securityAn,String newpsw);
}
