// Stand-in for the chat SDK's UI kit (com.hyphenate.easeui): the app only extends it.
package com.hyphenate.easeui;

public class EaseConstant {
}
