/*
 * Recognises the test SMS reporting that the tag signal is absent and maps it to an alarm record
 * flagged as a test. A match needs a base version from getSystemSmsVersion and then acceptance by
 * the keyword list. parse reads no fields from the text, because the message kind alone fixes the
 * result.
 */
package com.pridetia.espy.sms.parser;

import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;

public class SystemSmsTestNegative extends SystemSms {
	int version;
	int tag_signal_ok; // 1-> tag ok , 0 -> tag missing 
	
	private static KeywordList keywordList = KeywordList.parse("[test, segnale tag assente|3],[test, segnale tag assente|2]");
	
	public int getTagSignalOk() {
		return this.tag_signal_ok;
	}
	
	public static boolean isSystemSmsTestNegative(String m) {
		return getSystemSmsTestNegativeVersion(m) != -1;
	}
	
	
	public static int getSystemSmsTestNegativeVersion(String m) {
		// get base version
		int version = getSystemSmsVersion(m);
		if(version == -1)
			return -1;
		
		// check keyword list version
		return keywordList.compareVersion(m, version);
	}
	
	public static SystemSmsTestNegative parse(String m) {
		int version=getSystemSmsTestNegativeVersion(m);
		if(version == -1)
			return null;
		
		SystemSmsTestNegative test = new SystemSmsTestNegative();
		test.version=version;
		// Always 0 here: matching this keyword list already means the tag was missing, so toString
		// prints NOT PRESENT!.
		test.tag_signal_ok=0;
		return test;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SystemSmsTestNegative={");
		sb.append("ver=[");
		sb.append(this.version);
		sb.append("], ");
		sb.append("tag=[");
		sb.append(this.tag_signal_ok==1?"OK":"NOT PRESENT!");
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}
	
	public SystemSmsAlarmRecord toRecord() {
		SystemSmsAlarmRecord alarm = new SystemSmsAlarmRecord();
		alarm.setAlarmTest(1);
		alarm.setTagSignal(this.getTagSignalOk());
		// This message carries no GPS data, so the low signal flag is written as 0.
		alarm.setGpsLowSignal( 0 );
		
		return alarm;
	}
	
	public static void main(String[] args) {
		final String m = "Laserspy - TEST, segnale Tag assente, ripetere il test TEST, Tag signal not present, repeat the test";
		SystemSms sys = SystemSms.parse(m);
		System.out.println(sys);
    }
}
