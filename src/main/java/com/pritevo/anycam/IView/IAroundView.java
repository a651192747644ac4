/*
 * View contract for a scan screen: it shows loading, a result as a string resource or text, and
 * the list of found items.
 */
package com.pritevo.anycam.IView;

import java.util.ArrayList;

public interface IAroundView {

    void showLoadingAroundData();

    void showLoadingAroundResult(int setBackLanguage);

    void showLoadingAroundResult(String reqDeviceInfo);

    void showAroundResult(ArrayList listScanServer);
}
