/*
 * Runnable posted by WifiAdmin.startScan that requests a Wi-Fi scan through WifiAdmin's static
 * WifiManager.
 */
package com.talvelio.api.lling.network;

class StartScanTask implements Runnable {
    final WifiAdmin wifiAdmin;
    StartScanTask(WifiAdmin wifiAdmin) {
        this.wifiAdmin = wifiAdmin;
    }

    @Override
    public void run() {
        wifiAdmin.wifiManager.startScan();
    }
}
