/*
 * Holds the ret_code field of a reply, read through its single getter.
 */
package com.dorlania.fApp.bean;

public class OutLoginClass {

    private String ret_code;

    public String getRet_code() {
        return ret_code;
    }
}
