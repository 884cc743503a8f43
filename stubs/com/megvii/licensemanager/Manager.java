package com.megvii.licensemanager;

import android.content.Context;

// Stand-in for the liveness SDK's licence manager, which asks the vendor's licence server for a
// licence bound to the device. That server can't be had: here it always refuses, so no registered
// manager is ever given a licence and each one's cached licence stays 0.
public class Manager {

    public Manager(Context context) {
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
    }

    /**
     * The request is refused, so nothing is handed to the registered managers.
     */
    public void takeLicenseFromNetwork(String uuid) {
    }
}
