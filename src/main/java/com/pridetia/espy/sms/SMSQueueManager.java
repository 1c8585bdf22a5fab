/*
 * Queues outgoing text messages by creation time and sends them through the default SmsManager,
 * recording each one in the sent-messages content provider. The queue and the instance are static.
 * getInstance must run before add or send, because only the constructor creates the queue.
 * setContext must be called before the queued sends run, because each one reads the context
 * through instance.
 */
package com.pridetia.espy.sms;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsManager;

import java.util.Comparator;
import java.util.PriorityQueue;

public class SMSQueueManager {

	private Context context;

	private static PriorityQueue smsQueue;
	private static SMSQueueManager instance = null;

	protected SMSQueueManager() {
		// The initial capacity of 3 only sizes the heap; it grows as messages are added.
		smsQueue = new PriorityQueue(3, new TimestampComparator());
	}

	public static SMSQueueManager getInstance() {
		if(instance == null) {
			instance = new SMSQueueManager();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext(){
		return this.context;
	}

	public static void add(SMSMessageSend sms) {
		smsQueue.add(sms);
	}

	public static void send() {
		
		final SmsManager smsManager = SmsManager.getDefault();
		
		// Drains the queue oldest first; each message is handed to a Handler instead of being sent
		// here, so send returns before any message goes out.
		while(!smsQueue.isEmpty()) {
			

			final SMSMessageSend sms = (SMSMessageSend) smsQueue.poll();
			
			// new Handler() binds to the calling thread's Looper, so send must be called on a
			// thread that has one; the runnables run later on that thread.
			Handler h = new Handler();
			h.post(new Runnable() {
				
				@Override
				public void run() {

					smsManager.sendTextMessage(sms.getAddress(), null, sms.getBody(), null, null);

					//SAVE SMS TO INBOX SENT
					ContentValues values = new ContentValues();
					values.put("address", sms.getAddress());
					values.put("body", sms.getBody());
					// Needs the context set through setContext; a null context fails here after
					// the message has already been sent.
					instance.getContext().getContentResolver().insert(Uri.parse("content://sms/sent"), values);
				}

			});
		}
	}

	/**
	 * Sorts by ascending timestamp; messages created in the same millisecond compare equal and
	 * leave the queue in no defined order.
	 */
	class TimestampComparator implements Comparator<SMSMessageSend>
	{
	    public int compare(SMSMessageSend x, SMSMessageSend y)
	    {
	    	if(x.getTimestamp()<y.getTimestamp()) {
	    		return -1;
	    	} else if(x.getTimestamp()>y.getTimestamp()) {
	    		return 1;
	    	} else {
	    		return 0;
	    	}
	    }
	}
	
}
