/*
 * Recognises an alarm SMS that carries a position and reads its fields into a flat object. A
 * message qualifies only when getSystemSmsVersion finds a base version and the class keyword list
 * then accepts it for that version. parse repeats that check and returns null when it fails. Each
 * field is then read from the whole message by a separate inherited helper, and toRecord copies
 * the values into a database record.
 */
package com.pridetia.espy.sms.parser;

import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;

public class SystemSmsAlarmPosition extends SystemSms{
	int version;
	float lat;
	float lon;
	int batt_1;
	int stop_n;
	int position_min;
	
	// KEYWORDS
	static KeywordList keywordList = KeywordList.parse("[alarm,https|3],[alarm,https|2],[allarme,https|1]");
	
	static public boolean isSystemSmsAlarmPosition(String m) {
		return getSystemSmsAlarmPositionVersion(m) != -1;
	}
	/**
	 * Returns -1 when either step fails, otherwise whatever compareVersion reports for the base
	 * version, so callers need not run the base check themselves.
	 */
	static public int getSystemSmsAlarmPositionVersion(String m) {
		// get base version
		int version = getSystemSmsVersion(m);
		if(version == -1)
			return -1;
		
		// check keyword list version
		return keywordList.compareVersion(m, version);
	}
	
	public static SystemSmsAlarmPosition parse(String m) {
		int version = getSystemSmsAlarmPositionVersion(m);
		if(version == -1)
			return null;
		
		// Each helper below scans the full message on its own, so the order of these assignments
		// does not matter.
		SystemSmsAlarmPosition s_alarm=new SystemSmsAlarmPosition();
		s_alarm.version = version;
		s_alarm.lat= parseLatitude(m);
		s_alarm.lon= parseLongitude(m);
		s_alarm.batt_1 = parseBatt(m);
		s_alarm.stop_n = parseStopN(m);
		s_alarm.position_min = parsePositionMin(m);
		return s_alarm;
	}
	
	public float getLat() {
		return lat;
	}
	
	public float getLon() {
		return lon;
	}
	
	public int getBatt_1() {
		return batt_1;
	}
	
	public int getStopN() {
		return stop_n;
	}
	
	public int getPositionMin() {
		return position_min;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SystemSmsAlarmPosition={");
		sb.append("ver=[");
		sb.append(this.version);
		sb.append("], ");
		sb.append("lat=[");
		sb.append(this.lat);
		sb.append("], ");
		sb.append("lon=[");
		sb.append(this.lon);
		sb.append("], ");
		sb.append("batt_1=[");
		sb.append(this.batt_1);
		// The percent sign exists only in the text form; batt_1 itself holds the bare number.
		sb.append("%], ");
		sb.append("stop_n=[");
		sb.append(this.stop_n);
		sb.append("], ");
		sb.append("position_min=[");
		sb.append(this.position_min);
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}
	
	public SystemSmsAlarmPositionRecord toRecord() {
		// The version is kept only on this object and in its text form; it is not written to the
		// record.
		SystemSmsAlarmPositionRecord alarm = new SystemSmsAlarmPositionRecord();
		alarm.setLat(this.getLat());
		alarm.setLon(this.getLon());
		alarm.setBatt_1(this.getBatt_1());
		alarm.setStopN(this.getStopN());
		alarm.setPositionMin(this.getPositionMin());
		return alarm;
	}
	
	// message example
	public static void main(String[] args) {
		final String m = "Laserspy - ALARM, "
				+ "https://www.google.com/maps?z=14&t=m&q=45.123456,12.123456 "
				+ "BATT 66%. "
				+ "Bloccare allarme/Stop alarm: Stop9. "
				+ "Nuoava posizione/New position: 66 min.";
		
		SystemSms sys = SystemSms.parse(m);
		
		System.out.println(sys);
		

    }
}
