/*
 * Shows the chat contacts for the current airport as pages of four tiles, with a placeholder tile
 * always added at the end. onCreate builds the placeholder and then takes one of two routes. If
 * DatabaseChatObject reports the cache as expired, or holds nothing for this airport,
 * ChatObjectDataHandler fetches the list, saves it and posts message 0. Otherwise the cached list
 * is used and message 0 is posted at once. Both routes reach init only through the handler, so the
 * tiles are built on the main thread. Tapping an available contact opens ChatDetailActivity, going
 * through Login first when the user is not signed in; coe2chat holds the chosen contact across
 * that detour.
 */
package com.brirolia.flyairport.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.database.DatabaseChatObject;
import com.brirolia.flyairport.entity.ChatObjectEntity;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.flyairport.parser.ServerData_Parser;
import com.brirolia.flyairport.personalinfo.Login;
import com.brirolia.flyairport.util.AsyncImageLoader;
import com.brirolia.flyairport.util.ChatObjectView;
import com.brirolia.flyairport.util.MyPageControl;

import java.util.ArrayList;
import java.util.Map;

public class ChatActivity extends Activity {
	
	/**
	 * Set in onCreate; its location info supplies the airport id for both the cache lookup and the
	 * network request.
	 */
	ApplicationCrash application = null;
	protected DatabaseChatObject db = null;
	/**
	 * Remembers which onCreate branch triggered the fetch, so onParseDataSuccess can choose
	 * between updating existing rows and inserting new ones.
	 */
	protected boolean isExpired = false;
	private MyPageControl pageControl;
	private ViewPager swipeView;
	private LinearLayout layout;
	/**
	 * Null until the cache or the fetch fills it; init appends addMe to it, so after init it
	 * always holds at least one entry.
	 */
	protected ArrayList<ChatObjectEntity> chatObjectList;
	protected String airportId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (ApplicationCrash) getApplication();
		if(application!=null){
			airportId = application.getLocationInfo().getAirportId();
		}
		setContentView(R.layout.chat_activity);
		
		layout = (LinearLayout) findViewById(R.id.chat_activity_chatObjects);
		((TextView)findViewById(R.id.title)).setText("选择沟通对象");
		addMe = new ChatObjectEntity();
		addMe.setAirportId("0");
		addMe.setConnectId("0");
		addMe.setDescription("     ");
		addMe.setImageUrl("");
		addMe.setName("虚位以待");
		addMe.setServerType("1");
		addMe.setStatus("2");
		ChatObjectDataHandler dataHandler = new ChatObjectDataHandler(this);
		db = new DatabaseChatObject(this);
		// An expired cache is refetched; the fetched rows later replace the old ones through
		// updateDatas.
		if(db.isExpire()){
			isExpired = true;
			dataHandler.process();
		}else{
			isExpired = false;
			chatObjectList = db.getList(DatabaseChatObject.AIRPORTID, airportId);
			// A null result means nothing is cached for this airport, so the fetch runs with
			// isExpired false and its rows go through insertDatas.
			if(chatObjectList == null){
				dataHandler.process();
			}else{
				// Goes through the handler, the same way as the fetched route, so init always runs
				// from handleMessage.
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * Works out pages from the list size after the placeholder is added. For example, 6 contacts
	 * plus addMe gives 7 entries: 7 % 4 = 3 on the last page and (7 + 3) / 4 = 2 pages, so page 0
	 * binds indices 0 to 3 and page 1 binds 4 to 6 with position4 hidden. With exactly 4 entries
	 * the remainder is 0, so the single page is filled completely.
	 */
	protected void init(){
		// Appended on every call, so the list is never empty here and pageCount is at least 1.
		chatObjectList.add(addMe);
		int objectsCount = chatObjectList.size();
		int objectsOflastPage = objectsCount%4;
		int pageCount = -1;
		if(objectsCount<=4){
			pageCount = 1;
		}else{
			// four objects per page, last page may be partly filled
			pageCount = (objectsCount+3)/4;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		// Drops pages from any earlier call before the new ones are added.
		layout.removeAllViews();
		
		for(int i=0; i<pageCount; i++){
			LinearLayout page = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chat_objects_view, null);
			page.setLayoutParams(lp);
			View position1 = page.findViewById(R.id.chat_objects_view_position1);
			View position2 = page.findViewById(R.id.chat_objects_view_position2);
			View position3 = page.findViewById(R.id.chat_objects_view_position3);
			View position4 = page.findViewById(R.id.chat_objects_view_position4);
			// Only the last page can be partial; a remainder of 0 means the last page is full and
			// takes the else branch.
			if(i == pageCount-1 && objectsOflastPage != 0){
				switch(objectsOflastPage){
				case 1: 
					position2.setVisibility(View.INVISIBLE);
					position3.setVisibility(View.INVISIBLE);
					position4.setVisibility(View.INVISIBLE);
					setChatObject(position1, i*4+0);
					break;
				case 2:
					position3.setVisibility(View.INVISIBLE);
					position4.setVisibility(View.INVISIBLE);
					setChatObject(position1, i*4+0);
					setChatObject(position2, i*4+1);
					break;
				case 3:
					position4.setVisibility(View.INVISIBLE);
					setChatObject(position1, i*4+0);
					setChatObject(position2, i*4+1);
					setChatObject(position3, i*4+2);
					break;
				}
			}else{
				setChatObject(position1, i*4+0);
				setChatObject(position2, i*4+1);
				setChatObject(position3, i*4+2);
				setChatObject(position4, i*4+3);
			}
			layout.addView(page);
		}
		
	}
	
	/**
	 * Matched in onActivityResult to tell the return from Login apart from other results.
	 */
	private final int REQUEST_CODE_SINGIN = 101;
	protected ChatObjectEntity coe2chat;
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A successful sign-in resumes the tap that started it, opening the contact saved in
		// coe2chat.
		if(requestCode == REQUEST_CODE_SINGIN){
			if(resultCode == Activity.RESULT_OK){
				Intent intent = new Intent(ChatActivity.this,ChatDetailActivity.class);
				intent.putExtra("bundle_key_data_object", coe2chat);
                startActivity(intent);
			}
		}
	}

	/**
	 * Binds the entry at index to a tile and sets its click behaviour; index must be below the
	 * list size and the view must be a ChatObjectView, or the cast fails.
	 */
	protected void setChatObject(View view, int index){
		final ChatObjectView chatview = (ChatObjectView)view;
		final ChatObjectEntity coe = chatObjectList.get(index);
		chatview.setName(coe.getName());
		chatview.setProgressBarVisibility(true);
		chatview.setDiscription(coe.getDescription());
		View.OnClickListener listener;
		// The placeholder is recognised by equals against addMe; every other entry is a real
		// contact whose image loads in the background.
		if(!coe.equals(addMe)){
			// Each tile's callback holds that tile, so contacts sharing a URL each get the image.
			AsyncImageLoader.loadDrawable(coe.getImageUrl(),
					new ImageLoadedCallBack(chatview));
			// Status 2 marks a contact as available: blue tile. Any other status gives a gray
			// tile, and the click handler makes the same test.
			if(coe.getStatus()==2){
				chatview.setBackground(R.drawable.gradient_corner_blue);
			}else{
				chatview.setBackground(R.drawable.gradient_corner_gray);
			}
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored until ImageLoadedCallBack has set an image, including the
					// fallback image used when loading fails.
					if(chatview.isImageSet()){
						if(coe.getStatus()==2){
							
							// Saved before the sign-in check so onActivityResult can still open
							// this contact after Login returns.
							coe2chat = coe;
							if (!CommonVariable.isLogin(ChatActivity.this)) {
								Intent intent = new Intent(ChatActivity.this, Login.class);
								startActivityForResult(intent, REQUEST_CODE_SINGIN);
							}else{
								Intent intent = new Intent(ChatActivity.this,ChatDetailActivity.class);
								intent.putExtra("bundle_key_data_object", coe);
				                startActivity(intent);
							}
						}else{
							// An unavailable contact only gets a dialog showing the
							// chat_avaliable_soon text; its single button closes the dialog and
							// does nothing else.
							LinearLayout layout = new LinearLayout(ChatActivity.this);
							ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
							layout.setLayoutParams(lp);
							layout.setBackgroundColor(Color.TRANSPARENT);
							TextView tv = new TextView(ChatActivity.this);
							tv.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							tv.setGravity(Gravity.CENTER);
							tv.setText(R.string.chat_avaliable_soon);
							tv.setTextSize(20.0f);
							layout.addView(tv);
							AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
							builder.setView(layout);
							builder.setNegativeButton("确定", new
									DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										
									}
								});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				}
			};
		}else{
			// The placeholder needs no loading: its image is a local drawable, so the progress bar
			// is hidden at once.
			chatview.setImage(R.drawable.add_more);
			chatview.setProgressBarVisibility(false);
			chatview.setBackground(R.drawable.gradient_corner_white);
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The placeholder's dialog offers a plain dismiss button and a call button;
					// ACTION_DIAL only opens the dialer with the fixed number filled in and does
					// not place the call.
					AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
					builder.setView(LayoutInflater.from(ChatActivity.this).inflate(R.layout.alert_dialog_view, null));
					builder.setPositiveButton("确定", new
							DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					builder.setNegativeButton("呼叫", new
							DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:400-000-0000"));  
				            	startActivity(intent);
							}
						});
					AlertDialog alert = builder.create();
					alert.show();
				}
			};
			
		}
		
		chatview.setOnClickListener(listener);
	}

	/**
	 * Receives the result of one tile's image load. A null imageUrl changes nothing and leaves the
	 * progress bar showing. A null drawable with a URL falls back to the default chat_object
	 * image.
	 */
	class ImageLoadedCallBack implements AsyncImageLoader.ImageCallback {
		private final ChatObjectView view;

		ImageLoadedCallBack(ChatObjectView view) {
			this.view = view;
		}

		@Override
		public void imageloaded(Drawable imageDrawable, String imageUrl) {
			if (imageUrl != null) {
				if (imageDrawable == null) {
					view.setImage(R.drawable.chat_object);
				} else {
					view.setImage(imageDrawable);
				}
				view.setProgressBarVisibility(false);
			}
		}

	}
	
	/**
	 * Fetches the contact list for the current airport. onParseDataSuccess reads parse_Result, the
	 * field that parseResult fills.
	 */
	class ChatObjectDataHandler extends BaseDataHandler{
				
		public ChatObjectDataHandler(Context context) {
			super(context);
		}

		@Override
		public Map<String, Object> getData() {
			String token = CommonVariable.getToken(mContext);
			// Reads the airport id from the application again rather than from the activity's
			// airportId field.
			String airportId = application.getLocationInfo().getAirportId();
    		return GetDataMethod.getCommunicationList(token, airportId);
		}

		@Override
		public Map<String, Object> parseResult(String parserContent) {
			// Parses the array under the "communicationList" key into ChatObjectEntity objects.
			parse_Result = new ServerData_Parser<ChatObjectEntity>(){
				@Override
				protected ChatObjectEntity getNewEntity() {
					return new ChatObjectEntity();
				}
			}.parser(parserContent, true, "communicationList");
			return parse_Result;
		}

		@Override
		protected void onParseDataSuccess() {
			// The parsed list is saved to the cache and then handed to init through the handler.
			chatObjectList = (ArrayList<ChatObjectEntity>) parse_Result.get("key_response_data");
			if(isExpired){
				db.updateDatas(chatObjectList);
			}else{
				db.insertDatas(chatObjectList);
			}
			handler.sendEmptyMessage(0);
		}
		
	}
	
	/**
	 * Message 0 is the only message it handles; it runs init to rebuild the pages.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                init();
            }
        }
    };
	
	protected ChatObjectEntity addMe;

	@Override
	protected void onDestroy() {
		// The database opened in onCreate is closed here.
		db.close();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
}
