// Stand-in for the Hyphenate chat SDK: the groups of the logged-in user (none are kept here).
package com.hyphenate.chat;

public class EMGroupManager {

    public void loadAllGroups() {
    }
}
