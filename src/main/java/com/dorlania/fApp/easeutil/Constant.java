/*
 * Extends EaseConstant with string keys the app uses. These include identifiers for special list
 * entries (new friends, robots, chat room, groups), account states (conflict, forbidden, removed),
 * broadcast action names for contact and group changes, and the attribute that holds a robot list
 * message's type.
 */
package com.dorlania.fApp.easeutil;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant{

    //新的朋友
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    public static final String CHAT_ROBOT = "item_robots";

    //聊天室
    public static final String CHAT_ROOM = "item_chatroom";

    //我的群聊
    public static final String GROUP_USERNAME = "item_groups";


    //账号在别的设备登录
    public static final String ACCOUNT_CONFLICT = "conflict";

    //账号被禁用
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";

    //账号被移除
    public static final String ACCOUNT_REMOVED = "account_removed";


    //联系人变化
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

    //群组变化
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

    //聊天机器人图文列表消息中的msgtype
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
}
