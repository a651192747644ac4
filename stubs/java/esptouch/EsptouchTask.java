// Stand-in for Espressif's EspTouch Wi-Fi provisioning (a radio protocol to a device): it ends with no device found.
package esptouch;

import android.content.Context;

public class EsptouchTask implements IEsptouchTask {

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
    }

    @Override
    public IEsptouchResult executeForResult() {
        return new IEsptouchResult() {
            @Override
            public String getBssid() {
                return null;
            }
        };
    }
}
