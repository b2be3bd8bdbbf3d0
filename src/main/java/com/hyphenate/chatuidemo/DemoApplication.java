package com.hyphenate.chatuidemo;

/**
 * Chat-side application state.
 */
public class DemoApplication {

    /**
     * The logged-in user's nick name, shown in push notifications.
     */
    public static String currentUserNick = "";
}
