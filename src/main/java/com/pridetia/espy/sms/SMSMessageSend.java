/*
 * Holds one outgoing text message with its destination and its creation time in milliseconds,
 * which SMSQueueManager uses to send older messages first.
 */
package com.pridetia.espy.sms;

public class SMSMessageSend {

	String address;
	String body;
	long timestamp;

	public SMSMessageSend(String address, String body) {

		this.timestamp = System.currentTimeMillis();
		this.address = address;
		this.body = body;
	}

	/**
	 * The builder's content is copied into a String now, so later edits to the builder do not
	 * change the message.
	 */
	public SMSMessageSend(String address, StringBuilder body) {

		this.timestamp = System.currentTimeMillis();
		this.address = address;
		this.body = body.toString();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getAddress() {
		return address;
	}

	public String getBody() {
		return body;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A timestamp of zero or a null field prints as EMPTY.
		sb.append("timestamp=[" + (getTimestamp() != 0 ? getTimestamp() : "EMPTY") + "], ");
		sb.append("address=[" + (getAddress() != null ? getAddress() : "EMPTY") + "], ");
		sb.append("body=[" + (getBody() != null ? getBody() : "EMPTY") + "]");
		return sb.toString();
	}
}
