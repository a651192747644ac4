package com.pritevo.anycam.presenter;

import java.io.File;

public interface IUpDateApkPresenter
{
	public static int CALLBACKRESULT = 1004;//有版本
	
	public static int NOUPDATERESULT = 1005;//无版本
	/**
	 * 获取本地的 versonCode
	 * @return ApkVersonCode
	 */
	public String getApkVersonCode();
	/**
	 * 获取本地的 versonName
	 */
	public String getApkVersonName();
	/**
	 * 从服务器请求更新版本
	 */
	public void CheckVerson();
	/**
	 * 下载 apk  
	 */
	public void downLoadApk();
	/**
	 * 安装 apk
	 * @param result  将文件作为参数传进来
	 */
	public void installApk(File result);
}
