/*
 * Recognises alarm messages that report a weak GPS signal, using the same two-step check as
 * SystemSmsAlarm: the family keyword first, then this class's phrase among the entries for that
 * family. parse also reads the minutes given with "min" through parsePositionMin. toRecord fills
 * the same SystemSmsAlarmRecord type as SystemSmsAlarm, but with gpsLowSignal set to 1 and
 * positionMin added.
 */
package com.pridetia.espy.sms.parser;

import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;

public class SystemSmsAlarmGPSLowSignal extends SystemSms {
	
	/**
	 * After Keyword.parse every family's entry is " segnale gps basso", with the leading space,
	 * because the comma ends the kept run; families 3 and 2 therefore match the Italian phrase as
	 * well.
	 */
	static KeywordList keywordList = KeywordList.parse("[alarm, segnale gps basso|" + SmsParseVersion.BOMASAT + "],[alarm, segnale gps basso|" + SmsParseVersion.LASERSPY + "],[allarme, segnale gps basso|" + SmsParseVersion.ESPY + "]");

	int batt_1;
	int stop_n;
	int position_min;
	/**
	 * Hides SystemSms.version; parse and toString use this field.
	 */
	int version;

	public int getBatt_1() {
		return batt_1;
	}

	public int getStopN() {
		return stop_n;
	}

	public int getPositionMin() {
		return position_min;
	}

	public static boolean isSystemSmsAlarmGPSLowSignal(String text) {
		int version = getSystemSmsAlarmGPSLowSignalVersion(text);
		return (version != -1);
	}
	
	/**
	 * Returns the family number when the phrase is found, else -1; a text with no family keyword
	 * is rejected before the phrase is checked.
	 */
	public static int getSystemSmsAlarmGPSLowSignalVersion(String text) {
		int smsVersion = getSystemSmsVersion(text);
		int versionFound = -1;
		if(smsVersion == -1) return versionFound;
		versionFound = keywordList.compareVersion(text, smsVersion);
		return versionFound;
	}
	
	public static SystemSmsAlarmGPSLowSignal parse(String text) {
		SystemSmsAlarmGPSLowSignal system = null;
		int smsVersion = getSystemSmsAlarmGPSLowSignalVersion(text);
		if(smsVersion != -1) {
			system = new SystemSmsAlarmGPSLowSignal();
			system.version = smsVersion;
			system.batt_1 = SystemSmsAlarmGPSLowSignal.parseBatt(text);
			system.stop_n = SystemSmsAlarmGPSLowSignal.parseStopN(text);
			// -1 when no "<digits> min" appears in the text.
			system.position_min = SystemSmsAlarmGPSLowSignal.parsePositionMin(text);
		}
		return system;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SystemSmsAlarmGPSLowSignal={");
		sb.append("ver=[" + this.version + "], ");
		sb.append("batt_1=[" + this.batt_1 + "%], ");
		sb.append("stop_n=[" + this.stop_n + "], ");
		sb.append("position_min=[" + this.position_min + "]");
		sb.append("}");
		return sb.toString();
	}

	public SystemSmsAlarmRecord toRecord() {
		SystemSmsAlarmRecord r = new SystemSmsAlarmRecord();
		r.setAlarmTest(0);
		r.setTagSignal(1);
		r.setGpsLowSignal(1);
		r.setBatt_1(this.getBatt_1());
		r.setStopN(this.getStopN());
		r.setPositionMin(this.getPositionMin());
		return r;
	}

	public static void main(String[] args) {
		// Parsed by this class, the text gives version 2, batt_1 33, stop_n 6 and position_min 66.
		// The first "Stop" is followed by " alarm" and is skipped, so Stop6 is used. The text has
		// no "search position", so SystemSmsAlarm does not accept it.
		String str = "Laserspy - ALARM, Segnale GPS basso, posizione non trovata/no GPS position fix BATT 33% Bloccare allarme/Stop alarm: Stop6 Nuova posizione/New position: 66 min";
		SystemSms e = SystemSms.parse(str);
		System.out.println(e);
	}

}
