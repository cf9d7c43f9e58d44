/*
 * Background service that polls the server for new chat messages while a user is logged in. A
 * timer repeatedly asks the inner handler to fetch and parse messages with no progress dialog and
 * no toasts. On a successful response the messages are written to the local chat database. Then
 * either a broadcast refreshes an open chat screen, or a status-bar notification is posted that
 * opens one.
 */
package com.brirolia.flyairport.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.database.DataBaseChatMessage;
import com.brirolia.flyairport.parser.ServerData_Parser;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatMsgService extends Service {

	/**
	 * Fixed id, so each new notification replaces the previous one instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 0x111;
	protected ChatMessageDataHandler dataHandler = null;
	
	private Timer timer = null;
	private String TAG = this.getClass().getSimpleName();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes this a start-only service; clients cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dataHandler = new ChatMessageDataHandler(this.getBaseContext());
		timer = new Timer();
		// The first poll runs after 10 s (10*1000 ms), then every 900000 ms, which is 15 minutes;
		// fixed-rate scheduling keeps that period even when a run starts late.
		timer.scheduleAtFixedRate(new TimerTask(){

			@Override
			public void run() {
				// Skipped while the stored user id is -1, so no request is made for a logged-out
				// user.
				if(CommonVariable.isLogin(getBaseContext()))
					dataHandler.process(false, false);
			}}, 10*1000L, 15*60*1000L);	
	}

	@Override
	public void onDestroy() {
		if(timer!=null){
			// Cancelling stops all future polls, so the timer no longer calls the handler after
			// the service is destroyed.
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}	

	/**
	 * Supplies the request parameters and the parser for the base handler's request cycle, and
	 * consumes the parsed message list.
	 */
	class ChatMessageDataHandler extends BaseDataHandler{
		public ChatMessageDataHandler(Context context) {
			super(context);
		}

		@Override
		public Map<String, Object> getData() {
			String token = CommonVariable.getToken(mContext);
			long userId = CommonVariable.getUserId(mContext);
			// The user id is sent as a decimal string, e.g. 42 becomes "42".
			return GetDataMethod.getCommunicationMessage(token, "" + userId);
		}
		
		@Override
		public Map<String, Object> parseResult(String parserContent) {
			ServerData_Parser<ChatMsgEntity> parser = new ServerData_Parser<ChatMsgEntity>() {
				@Override
				protected ChatMsgEntity getNewEntity() {
					return new ChatMsgEntity();
				}};
			// The result is kept in parse_Result because the base class's handleMessage reads it
			// later to choose between success and error; entities are taken from the "msgs" field.
			parse_Result = parser.parser(parserContent, true, "msgs");
			return parse_Result;			
		}
		
		@SuppressWarnings("unchecked")
		protected void onParseDataSuccess() {
			ArrayList<ChatMsgEntity> list = (ArrayList<ChatMsgEntity>)parse_Result.get(CommonVariable.KEY_RESPONSE_DATA);
			// A missing or empty list does nothing, so no broadcast or notification is raised when
			// there are no new messages.
			if((list!=null)&&(list.size()!=0)){
				DataBaseChatMessage db = DataBaseChatMessage.getInstance(mContext);
				for(ChatMsgEntity cme:list){
					db.insertChatMsg(cme);
				}
				// The database is closed only after every message in the batch has been inserted.
				db.close();
				// An open chat screen reloads on the broadcast; otherwise the notification carries
				// only the sender of the first message in the batch.
				if(ChatDetailActivity.isShowing){
					// 发送广播,刷新聊天界面
					Intent intent = new Intent(CommonVariable.CHAT_ACTION);
					ChatMsgService.this.sendBroadcast(intent);
				}else{
					Intent intent = new Intent(mContext, ChatDetailActivity.class);
					intent.putExtra(CommonVariable.CHAT_SENDERID, list.get(0).getSenderId());
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					CharSequence from = "FlyAirport";
			        CharSequence message = "U got a new message!";
			        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so
			        // tapping the notification opens the latest sender.
			        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			        final Notification notif = new Notification(R.drawable.message_notification, "", System.currentTimeMillis());
			        notif.setLatestEventInfo(mContext, from, message,contentIntent); 
			        // DEFAULT_ALL applies the default sound, vibration and lights.
			        notif.defaults = Notification.DEFAULT_ALL; 
			        notificationManager.notify(NOTIFICATION_ID, notif);
				}
			}
		}		
	}
}
