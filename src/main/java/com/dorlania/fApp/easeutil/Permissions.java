package com.dorlania.fApp.easeutil;

/**
 * Package-private, so it can be used only inside easeutil.
 */
enum Permissions {
    GRANTED, //授权
    DENIED, //拒绝
    NOT_FOUND //没有找到
}
