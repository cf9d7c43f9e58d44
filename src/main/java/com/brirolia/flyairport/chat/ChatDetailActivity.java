/*
 * Shows one conversation with a chat contact and sends new messages to it. The contact comes from
 * a parcelable extra or, when only a sender id is given, from the DatabaseChatObject cache;
 * without a contact the activity finishes. initData reloads the whole history from
 * DataBaseChatMessage into the adapter and runs after a successful sign-in and on every
 * CHAT_ACTION broadcast. send posts the text through SendMsgDataHandler, which adds the message to
 * the list and stores it only after the server replies with a time.
 */
package com.brirolia.flyairport.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.database.DataBaseChatMessage;
import com.brirolia.flyairport.database.DatabaseChatObject;
import com.brirolia.flyairport.entity.ChatObjectEntity;
import com.brirolia.flyairport.parser.ServerData_Parser;
import com.brirolia.flyairport.util.AsyncImageLoader;
import com.brirolia.flyairport.util.ResizeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

public class ChatDetailActivity extends Activity implements View.OnClickListener {
	protected ChatMsgViewAdapter mAdapter;
	protected ResizeListView mListView;
	private Button mBtnSend;
	private EditText mEditTextContent;
	private View view;
	private int count = 1;
	/**
	 * Shared with mAdapter. initData swaps in a new list, so it must call setList to point the
	 * adapter at the new one.
	 */
	protected LinkedList<ChatMsgEntity> mDataArrays = new LinkedList<ChatMsgEntity>();
	protected DataBaseChatMessage db = null;
	protected ChatObjectEntity chatObject;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
	/**
	 * Id of the contact; it is the key for loading history and goes into the sender field of
	 * outgoing messages.
	 */
	private int connectId;
	private int chatID;
	private int senderId;
	private ChatMsgBroadReceiver receiver = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_detail_activity);
		initView();
		// initView finishes the activity when no contact is found; returning here keeps initData
		// from using a null chatObject and means no receiver is registered.
		if (chatObject == null) {
			return;
		}
		initData();
		receiver = new ChatMsgBroadReceiver();
        IntentFilter filter = new IntentFilter(CommonVariable.CHAT_ACTION);
        //注册广播
        registerReceiver(receiver,filter);
	}

	public void initView() {
		mListView = (ResizeListView) findViewById(R.id.listview);
		// Keeps the newest message in view when the list changes size, for example when the
		// keyboard opens.
		mListView.setResizeListener(new ResizeListView.SizeChangedListener() {
			@Override
			public void onSizeChanged() {
				if(mDataArrays!=null && mDataArrays.size()>0){
					mListView.setSelection(mDataArrays.size()-1);
				}
			}
		});
		
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.setOnEditorActionListener(new TextView.OnEditorActionListener(){    
			@Override 
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {   
				if (actionId == EditorInfo.IME_ACTION_SEND) {    
		            send();    
		        }    
		        // Returning false lets the editor's default handling run after send.
		        return false;
			}
		});
		Intent intent = getIntent();
		chatObject = (ChatObjectEntity) intent.getParcelableExtra("bundle_key_data_object");
		// 0 means the extra is absent, so the contact has to come from the parcelable extra.
		senderId = intent.getIntExtra(CommonVariable.CHAT_SENDERID, 0);
		if(chatObject != null){
			connectId = chatObject.getConnectId();
		}else if(senderId!=0){
			connectId = senderId;
			DatabaseChatObject dbco = new DatabaseChatObject(this);
			// Looks up the cached contact by connect id and takes the first match.
			ArrayList<ChatObjectEntity> list = dbco.getList(DatabaseChatObject.CONNECTID, connectId+"");
			dbco.close();
			if(list != null){
				chatObject = list.get(0);
			}
		}
		if(chatObject == null){
			this.finish();
			return;
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(chatObject.getName());
		// The null callback means only a drawable returned directly by loadDrawable is used; a
		// null result falls back to the default image.
		Drawable drawable = AsyncImageLoader.loadDrawable(chatObject.getImageUrl(), null);
		if(drawable==null){
			drawable = ChatDetailActivity.this.getResources().getDrawable(R.drawable.chat_object);
		}
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, drawable);
		mListView.setAdapter(mAdapter);
	}
	
	private final int REQUEST_CODE_SINGIN = 121;
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_SINGIN){
			if(resultCode == Activity.RESULT_OK){
				// Reloads the history once sign-in succeeds.
				initData();
			}
		}
	}
	
	class ChatMsgBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Every CHAT_ACTION broadcast reloads the whole history rather than adding a single
        	// message.
        	initData();
        }
    }

	/** True while a conversation is in the foreground; the message service then asks it to reload. */
	static boolean isShowing = false;

	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
	}

	@Override
	protected void onPause() {
		isShowing = false;
		super.onPause();
	}

	protected void onDestroy() {
        // receiver stays null when onCreate returned early, so there is nothing to unregister in
        // that case.
        if(receiver != null){
        	unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
	
	public void initData(){
		db = DataBaseChatMessage.getInstance(this);
		// Clears the old list before the reference is replaced.
		if(mDataArrays!=null){
			mDataArrays.clear();
		}
		mDataArrays = db.getChatMsg(connectId, CommonVariable.getUserId(this));
		db.close();
		// With no stored history, a welcome message is built in memory only: it is marked
		// incoming, comes from the contact and is timestamped with the current time in
		// milliseconds. It is never written to the database.
		if(mDataArrays==null){
			mDataArrays = new LinkedList<ChatMsgEntity>();
			ChatMsgEntity cme = new ChatMsgEntity();
			cme.setIsInComingMeg(1);
			cme.setContent("欢迎使用福来机场沟通交流服务，我是"+chatObject.getName()+"，请问输入您想咨询的问题，我们会尽快给您回复。");
			cme.setMsgId("0");
			cme.setSenderId(""+connectId);
			cme.setTime(""+new Date().getTime());
			mDataArrays.add(cme);
		}
		mAdapter.setList(mDataArrays);
		mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
		// The list has at least one entry here, so the index is never negative.
		mListView.setSelection(mDataArrays.size() - 1);
		// Waits 3 seconds on a background thread, then cancels the chat notification posted under
		// ChatMsgService.NOTIFICATION_ID.
		new Thread(new Runnable() {
            @Override
            public void run() {
            	try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                    NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mManager.cancel(ChatMsgService.NOTIFICATION_ID);
            }
        }).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			send();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Empty text is ignored. The field is cleared before the request is made, so a failed send
	 * leaves no text to retry.
	 */
	protected void send(){
		String contString = mEditTextContent.getText().toString();
		if (contString.length() > 0) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setContent(contString);
			entity.setMsgId("0");
			// 0 marks the message as outgoing; msgId 0 and the time are filled in later by the
			// server reply.
			entity.setIsInComingMeg(0);
			entity.setSenderId(""+connectId);
			entity.setReceiveId(""+CommonVariable.getUserId(this));
			mEditTextContent.setText("");
			new SendMsgDataHandler(this, contString, entity).process();
		}
	}
	
	/**
	 * Sends one message. It holds the text and the entity that will be shown and stored once the
	 * server replies.
	 */
	class SendMsgDataHandler extends BaseDataHandler{
		String content;
		ChatMsgEntity entity;
		public SendMsgDataHandler(Context context, String content, ChatMsgEntity entity) {
			super(context);
			this.content = content;
			this.entity = entity;
		}

		@Override
		public Map<String, Object> getData() {
			// The recipient id comes from chatObject, not from connectId.
			return GetDataMethod.sendCommunicationMessage(CommonVariable.getToken(mContext), ""+CommonVariable.getUserId(mContext), ""+chatObject.getConnectId(), content);
		}

		@Override
		public Map<String, Object> parseResult(String parserContent) {
			parse_Result = new ServerData_Parser<String>(){
				@Override
				protected String getNewEntity() {
					return new String();
				}
			}.parser(parserContent, Arrays.asList(new String[]{"time"}));
			return parse_Result;
		}

		@Override
		protected void onParseDataSuccess() {
			@SuppressWarnings("unchecked")
			Map<String,String> time = (Map<String,String>) parse_Result.get("key_response_data");
			// setTime parses this value as a long, so a missing time (the string "null") throws.
			entity.setTime(""+time.get("time"));
			// Added to the list, shown and then saved only after a successful reply, so a failed
			// send never appears in the conversation.
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
			mListView.setSelection(mListView.getCount() - 1);// 发送一条消息时，ListView显示选择最后一项
			db = DataBaseChatMessage.getInstance(ChatDetailActivity.this);
			db.insertChatMsg(entity);
			db.close();
		}
		
	}

}
