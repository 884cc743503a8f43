package com.mobile.auth.gatewayauth.model;

// Stand-in for the one-key sign-in service's environment check result.
public class InitResult {

    private final boolean can4GAuth;

    public InitResult(boolean can4GAuth) {
        this.can4GAuth = can4GAuth;
    }

    /**
     * Whether the carrier gateway can sign this phone in over mobile data.
     */
    public boolean isCan4GAuth() {
        return can4GAuth;
    }
}
