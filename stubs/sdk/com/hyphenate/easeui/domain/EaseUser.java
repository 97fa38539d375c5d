// Stand-in for the chat SDK's UI kit (com.hyphenate.easeui): only what the app calls.
package com.hyphenate.easeui.domain;

public class EaseUser {
    private final String username;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
