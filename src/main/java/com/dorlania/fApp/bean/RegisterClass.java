/*
 * Holds a registration reply: a return code, a message and the member value, all as strings.
 */
package com.dorlania.fApp.bean;

public class RegisterClass {

    private String ret_code;
    private String ret_msg;
    private String member;

    public String getRet_code() {
        return ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public String getMember() {
        return member;
    }
}
