/*
 * Holds only code and token, where the SDK's own class carries more fields.
 */
package com.mobile.auth.gatewayauth.model;

// Stand-in for the one-key sign-in service's token answer, read from JSON (a bean for fastjson).
public class TokenRet {

    private String code;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
