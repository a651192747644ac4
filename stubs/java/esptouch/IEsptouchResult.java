// Stand-in for Espressif's EspTouch Wi-Fi provisioning library: the outcome of a provisioning task.
package esptouch;

public interface IEsptouchResult {

    /** BSSID of the device that took the Wi-Fi settings, null when none was found. */
    String getBssid();
}
