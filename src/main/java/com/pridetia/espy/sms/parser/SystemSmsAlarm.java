/*
 * Recognises alarm messages that report a position search. A text counts when its family keyword
 * is found and, among this class's entries for that same family, the alarm phrase is also present.
 * parse then reads the battery level and stop number through the SystemSms helpers, and toRecord
 * copies them into a SystemSmsAlarmRecord.
 */
package com.pridetia.espy.sms.parser;

import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;

public class SystemSmsAlarm extends SystemSms {
	
	/**
	 * Keyword.parse keeps only the run before "|" after the last comma or slash, so these entries
	 * are stored as "search position" for families 3 and 2 and as " ricerca posizione" for family
	 * 1.
	 */
	static KeywordList keywordList = KeywordList.parse("[alarm, ricerca posizione/search position|" + SmsParseVersion.BOMASAT + "],[alarm, ricerca posizione/search position|" + SmsParseVersion.LASERSPY + "],[allarme, ricerca posizione|" + SmsParseVersion.ESPY + "]");

	int batt_1;
	int stop_n;
	/**
	 * Hides SystemSms.version; parse and toString use this field.
	 */
	int version;
	
	public static boolean isSystemSmsAlarm(String text) {
		int version = getSystemSmsAlarmVersion(text);
		return (version != -1);
	}
	
	/**
	 * Example: "espy - allarme, ricerca posizione" is family 1 and contains " ricerca posizione",
	 * giving 1. "bomasat - allarme, ricerca posizione" is family 3, whose entry is "search
	 * position", so it gives -1.
	 */
	public static int getSystemSmsAlarmVersion(String text) {
		int smsVersion = getSystemSmsVersion(text);
		int versionFound = -1;
		if(smsVersion == -1) return versionFound;
		versionFound = keywordList.compareVersion(text, smsVersion);
		return versionFound;
	}
	
	public static SystemSmsAlarm parse(String text) {
		SystemSmsAlarm system = null;
		int smsVersion = getSystemSmsAlarmVersion(text);
		if(smsVersion != -1) {
			system = new SystemSmsAlarm();
			system.version = smsVersion;
			system.batt_1 = SystemSmsAlarm.parseBatt(text);
			system.stop_n = SystemSmsAlarm.parseStopN(text);
		}
		return system;
	}

	public int getBatt_1() {
		return batt_1;
	}

	public int getStopN() {
		return stop_n;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SystemSmsAlarm={");
		sb.append("ver=[" + this.version + "], ");
		// Battery codes print with a percent sign too, so "ok" shows as "-1%".
		sb.append("batt_1=[" + this.batt_1 + "%], ");
		sb.append("stop_n=[" + this.stop_n + "], ");
		sb.append("}");
		return sb.toString();
	}
	
	public SystemSmsAlarmRecord toRecord() {
		SystemSmsAlarmRecord r = new SystemSmsAlarmRecord();
		// These flags do not depend on the text; the GPS-low-signal variant differs only in
		// gpsLowSignal 1 and the added positionMin.
		r.setAlarmTest(0);
		r.setTagSignal(1);
		r.setGpsLowSignal(0);
		r.setBatt_1(this.getBatt_1());
		r.setStopN(this.getStopN());
		return r;
	}

	public static void main(String[] args) {
		// Read by this class alone, the text gives family 2, batt_1 12 from "BATT12%" and stop_n
		// 9.
		String str = "laserspy - alarm, ricerca posizione/search position stop9 BATT12%";
		SystemSms e = SystemSms.parse(str);
		System.out.println(e);
	}



}
