/*
 * Shows a screen whose container is filled with a new MessageFriendFragment through a committed
 * replace transaction in onCreate.
 */
package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.hyphenate.chatuidemo.R;

public class MessageFriendsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_friend);

        // This runs on every onCreate, so on recreation replace swaps any restored fragment for a
        // fresh one.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.activity_message_friend_containor,new MessageFriendFragment()).commit();
    }

}
