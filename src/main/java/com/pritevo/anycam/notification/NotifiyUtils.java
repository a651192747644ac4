/*
 * Holds one INotify strategy: startNotify returns false when none is set, otherwise runs init then
 * notifyUser; stop forwards to stopNotify when set.
 */
package com.pritevo.anycam.notification;

public class NotifiyUtils {

    private INotify notifyType;

    public void setNotifyType(INotify notifyType) {
        this.notifyType = notifyType;
    }

    public boolean startNotify() {
        if (notifyType == null) {
            return false;
        }
        notifyType.init();
        notifyType.notifyUser();
        return true;
    }

    public void stop() {
        if (notifyType != null) {
            notifyType.stopNotify();
        }
    }
}
