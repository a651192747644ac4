package com.pritevo.anycam;

/**
 * 消息what 字段常量
 */
public class What {
    /**
     * 登陆时 获取服务器信息
     */
    public static final int LOGING_GETINFO_FLAG = 0;
    /**
     * 页面返回flag
     */
    public static final int RETURN_ACTIVITY_FLAG = 1;
    /**
     * 密码超时
     */
    public static final int LOCKPASS_OVERTIME_FLAG = 2;
    /**
     * 密码验证成功
     */
    public static final int LOCKPASS_SUCESS_FLAG = 3;
    /**
     * 密码验证失败
     */
    public static final int LOCKPASS_FAIL_FLAG = 4;
    /**
     * 返回主界面的flag
     */
    public static final int LOCKPASS_RETURN_MAIN_FLAG = 5;


    /**
     * 配置无线页面，配置成功的标志
     */
    public static final int CONFIGNETWORACTIVITY_SUCCESS_FLAG = 6;
    /**
     * 配置无线超时
     */
    public static final int CONFIGNETWORKE_OVERTIME_FLAG = 7;


}
