/*
 * EaseUser whose username is lowercased before it is passed to the superclass.
 */
package com.dorlania.fApp.easeutil;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{
    public RobotUser(String username) {
        super(username.toLowerCase());
    }
}
