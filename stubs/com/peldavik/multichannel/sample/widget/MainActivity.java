// Stand-in for the chat module's entry screen (com.peldavik.multichannel, absent from the repo; its chat server
// cannot be had): shows the chat room with the user of the "name" and "email" extras on its toolbar.
package com.peldavik.multichannel.sample.widget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peldavik.multichannel.databinding.ActivityChatRoomMcBinding;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityChatRoomMcBinding binding = ActivityChatRoomMcBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.tvTitleFile.setText(getIntent().getStringExtra("name"));
        binding.tvSubtitle.setText(getIntent().getStringExtra("email"));
        binding.btnBack.setOnClickListener(v -> finish());
    }
}
