package com.megvii.licensemanager;

// Stand-in for the licence manager's per-SDK licence holder type.
public interface ILicenseManager {

    /**
     * The expiry of the cached licence, 0 when there is none.
     */
    long checkCachedLicense();
}
