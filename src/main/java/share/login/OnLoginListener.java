/*
 * Implementers receive a platform name with its login response map, or registration user info.
 */
package share.login;

import java.util.HashMap;

/**
 * 登录、注册消息回调接口
 */
public interface OnLoginListener {
    public boolean onLogin(String platform, HashMap<String,Object> res);
    public boolean onRegister(UserInfo info);
}
