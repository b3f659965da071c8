/*
 * Shows a single notification, passed as JSON in the "notify_detail" extra, as a one-item
 * RecyclerView list. onCreate reads the extra, builds the list with its layout manager, and then
 * picks an adapter from the message's type.
 */
package com.mibetro.midrive.app.mine.notifymsg;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.list.CommonMsgAdapter;
import com.mibetro.midrive.app.mine.notifymsg.list.CommunityMsgAdapter;
import com.mibetro.midrive.base.model.NotifyMsg;

import java.util.ArrayList;
import java.util.List;

public class MsgDetailActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifyJson = getIntent().getStringExtra("notify_detail");
        setTitle(getString(R.string.notify_msg_detail));
        setContentView(R.layout.activity_notify_msg_detail);
        // Must come before setupAdapter, which sets the adapter on the recyclerView assigned here.
        setupRecyclerView();
        setupAdapter();
    }

    private void setupAdapter() {
        // The JSON is parsed into a NotifyMsg. Its type decides the adapter, and both adapters get
        // the same one-element list.
        NotifyMsg notifyMsg = JSON.parseObject(notifyJson, NotifyMsg.class);
        messages.add(notifyMsg);
        // type 7 is a community message
        if(notifyMsg.getType() != 7){
            CommonMsgAdapter adapter = new CommonMsgAdapter(this, messages);
            recyclerView.setAdapter(adapter);
        }else {
            CommunityMsgAdapter adapter = new CommunityMsgAdapter(this, messages);
            recyclerView.setAdapter(adapter);
        }
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private RecyclerView recyclerView;
    private String notifyJson;
    /**
     * Holds only the single parsed message. It is handed directly to whichever adapter is chosen.
     */
    public List<NotifyMsg> messages = new ArrayList<>();
}
