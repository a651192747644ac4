// Stand-in for Espressif's EspTouch Wi-Fi provisioning library: the task that sends the Wi-Fi settings to a device.
package esptouch;

public interface IEsptouchTask {

    /** Blocks until the task ends, then tells which device (if any) took the settings. */
    IEsptouchResult executeForResult();
}
