/*
 * Stores chat messages in a local SQLite table and returns one conversation in time order. The
 * shared instance counts its users: getInstance increments the count, and close decrements it and
 * closes the database at zero. Reads and inserts take the same lock as getInstance and close, so
 * they never overlap each other or a close.
 */
package com.brirolia.flyairport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirolia.flyairport.chat.ChatMsgEntity;

import java.util.LinkedList;

//聊天消息本地缓存
public class DataBaseChatMessage {
    //objects necessary for sql
    private static final Object mLock = new Object();

    private Context mContext;

    private static DataBaseChatMessage instance = null;
    private static int refrenceCount = 0;

    private ChatMessageDatabaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Creates the instance on the first call only and counts every call; a context passed on later
     * calls is ignored.
     */
    public static DataBaseChatMessage getInstance(Context context) {
        synchronized (mLock) {
            if (instance == null) {
                instance = new DataBaseChatMessage(context);
            }
            refrenceCount++;
        }
        return instance;
    }

    private DataBaseChatMessage(Context context) {
        mContext = context;
        dbHelper = new ChatMessageDatabaseHelper(context, ChatMessageDatabaseHelper.DB_NAME, null, ChatMessageDatabaseHelper.DB_VERSION);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Each getInstance must be matched by exactly one close, because the connection is released
     * only when the count reaches zero.
     */
    public void close() {
        synchronized (mLock) {
            refrenceCount--;
            if (refrenceCount == 0) {
                db.close();
                dbHelper.close();
                instance = null;
            }
        }
    }

    /**
     * Selects every message where friendsId is either the sender or the receiver, oldest first;
     * myId plays no part in the query.
     */
    public LinkedList<ChatMsgEntity> getChatMsg(int friendsId, long myId) {
        synchronized (mLock) {
            LinkedList<ChatMsgEntity> mDataArrays = new LinkedList<ChatMsgEntity>();
            Cursor cursor = db.query(ChatMessageDatabaseHelper.TABLE_NAME, null,
                    ChatMessageDatabaseHelper.SENDERID + "=? or " + ChatMessageDatabaseHelper.RECEIVEID + "=?",
                    new String[]{Integer.toString(friendsId), Integer.toString(friendsId)}, null, null, ChatMessageDatabaseHelper.TIME + " asc");
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ChatMsgEntity cme = new ChatMsgEntity();
                    cme.setMsgId(cursor.getInt(cursor.getColumnIndex(ChatMessageDatabaseHelper.MESID)) + "");
                    cme.setSenderId(cursor.getInt(cursor.getColumnIndex(ChatMessageDatabaseHelper.SENDERID)) + "");
                    cme.setReceiveId(cursor.getInt(cursor.getColumnIndex(ChatMessageDatabaseHelper.RECEIVEID)) + "");
                    // Time is read as a long and returned as its decimal string, the same form
                    // insertChatMsg parses back with Long.valueOf.
                    cme.setTime(cursor.getLong(cursor.getColumnIndex(ChatMessageDatabaseHelper.TIME)) + "");
                    cme.setContent(cursor.getString(cursor.getColumnIndex(ChatMessageDatabaseHelper.CONTENT)));
                    cme.setIsInComingMeg(cursor.getInt(cursor.getColumnIndex(ChatMessageDatabaseHelper.ISINCOMINGMSG)));
                    mDataArrays.add(cme);
                    cursor.moveToNext();
                }
                cursor.close();
                return mDataArrays;
            }
            // Returns null, not an empty list, when the conversation has no messages.
            return null;
        }
    }

    /**
     * The ids are parsed with Integer.valueOf and time with Long.valueOf, so a non-numeric value
     * throws NumberFormatException before anything is inserted. msgId is not checked for
     * duplicates.
     */
    public void insertChatMsg(ChatMsgEntity cme) {
        synchronized (mLock) {
            ContentValues value = new ContentValues();
            value.put(ChatMessageDatabaseHelper.MESID, Integer.valueOf(cme.getMsgId()));
            value.put(ChatMessageDatabaseHelper.SENDERID, Integer.valueOf(cme.getSenderId()));
            value.put(ChatMessageDatabaseHelper.RECEIVEID, Integer.valueOf(cme.getReceiveId()));
            value.put(ChatMessageDatabaseHelper.CONTENT, cme.getContent());
            value.put(ChatMessageDatabaseHelper.TIME, Long.valueOf(cme.getTime()));
            value.put(ChatMessageDatabaseHelper.ISINCOMINGMSG, Integer.valueOf(cme.getIsInComingMeg()));
            db.insert(ChatMessageDatabaseHelper.TABLE_NAME, ChatMessageDatabaseHelper.ID, value);
        }
    }

    class ChatMessageDatabaseHelper extends SQLiteOpenHelper {
        static final String DB_NAME = "chat_message.db";
        static final int DB_VERSION = 1;
        //表
        static final String TABLE_NAME = "chat_message";
        //主键
        static final String ID = "_id";
        //消息ID
        static final String MESID = "msgId";
        //发件人ID
        static final String SENDERID = "senderId";
        //收件人ID
        static final String RECEIVEID = "receiveId";
        //消息内容
        static final String CONTENT = "content";
        //时间
        static final String TIME = "time";
        //是否为接收的消息
        static final String ISINCOMINGMSG = "isInComingMeg";

        public ChatMessageDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The time column's declared type contains "int", so SQLite gives it integer affinity
            // and the values sort numerically for the "asc" ordering.
            db.execSQL("create table if not exists " + TABLE_NAME + "(" + ID + " integer primary key," + MESID +
                    " integer, " + SENDERID + " integer," + RECEIVEID + " integer," + CONTENT +
                    " varchar," + TIME + " ingeter," + ISINCOMINGMSG + " integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table, so all cached messages are lost.
            db.execSQL("drop table if exists " + TABLE_NAME);
            onCreate(db);
        }
    }
}
