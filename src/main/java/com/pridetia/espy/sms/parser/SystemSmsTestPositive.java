/*
 * Recognises the test SMS reporting that the tag is present and maps it to an alarm record flagged
 * as a test. As with the other parsers, parse returns null unless getSystemSmsVersion finds a base
 * version and the keyword list accepts it. The tag flag is then fixed to 1, while the stop number
 * and battery are read from the message by inherited helpers.
 */
package com.pridetia.espy.sms.parser;

import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;

public class SystemSmsTestPositive extends SystemSms {
	int version;
	int tag_signal_ok; // 1-> tag ok , 0 -> tag missing 
	int batt_1;
	int stop_n;
	
	/**
	 * Only versions 3 and 2 are listed, both with the same keywords.
	 */
	private static KeywordList keywordList = KeywordList.parse("[test, tag ok|3],[test, tag ok|2]");
	
	public int getTagSignalOk() {
		return this.tag_signal_ok;
	}
	
	public int getBatt_1() {
		return this.batt_1;
	}
	
	public int getStopN() {
		return this.stop_n;
	}
	
	public static boolean isSystemSmsTestPositive(String m) {
		return getSystemSmsTestPositiveVersion(m) != -1;
	}
	
	
	public static int getSystemSmsTestPositiveVersion(String m) {
		// get base version
		int version = getSystemSmsVersion(m);
		if(version == -1)
			return -1;
		
		// check keyword list version
		return keywordList.compareVersion(m, version);
	}
	
	public static SystemSmsTestPositive parse(String m) {
		int version=getSystemSmsTestPositiveVersion(m);
		if(version == -1)
			return null;
		
		SystemSmsTestPositive test = new SystemSmsTestPositive();
		test.version=version;
		// Set without reading the text, because the matched keywords already say the tag answered.
		test.tag_signal_ok=1;
		test.stop_n = parseStopN(m);
		test.batt_1 = parseBatt(m);
		
		return test;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SystemSmsTestPositive={");
		sb.append("ver=[");
		sb.append(this.version);
		sb.append("], ");
		sb.append("tag=[");
		sb.append(this.tag_signal_ok==1?"OK":"NOT PRESENT!");
		sb.append("], ");
		sb.append("batt_1=[");
		sb.append(this.batt_1);
		sb.append("%], ");
		sb.append("stop_n=[");
		sb.append(this.stop_n);
		sb.append("], ");
		sb.append("}");
		return sb.toString();
	}
	
	public SystemSmsAlarmRecord toRecord() {
		SystemSmsAlarmRecord alarm = new SystemSmsAlarmRecord();
		// Uses the same test record shape as SystemSmsTestNegative and adds the battery and stop
		// number.
		alarm.setAlarmTest(1);
		alarm.setTagSignal(this.getTagSignalOk());
		alarm.setGpsLowSignal( 0 );
		alarm.setBatt_1(this.getBatt_1());
		alarm.setStopN(this.getStopN());
		
		return alarm;
	}
	
	public static void main(String[] args) {
		 
		final String m = "laserSPY - TEST, Tag ok. ALARM, BATT 100% Bloccare allarme/Stop alarm: Stop2 IMEI=123451234512345";
		SystemSms sys = SystemSms.parse(m);
		
		System.out.println(sys.toString());
    }
}
