/*
 * Base of the system-message parsers. It finds which device family sent a text by its family
 * keyword, then hands the text to the first message-type class whose detector accepts it. It also
 * offers regex helpers that subclasses use to pull out battery level, stop number, coordinates,
 * minutes and phone numbers. Each helper searches anywhere in the text with find and returns a
 * sentinel (-1, 0, -1f, null or false) when nothing matches. Subclasses combine this family list
 * with their own phrase lists, so a message must match both the family and the type.
 */
package com.pridetia.espy.sms.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemSms {
	
	int version;
	/**
	 * Order matters because compareVersion returns the first match: "bomasat -" is tried before
	 * "laserspy -" and "espy -".
	 */
	private static KeywordList keywordList = KeywordList.parse("[bomasat -|" + SmsParseVersion.BOMASAT + "],[laserspy -|" + SmsParseVersion.LASERSPY + "],[espy -|" + SmsParseVersion.ESPY + "]");

	/**
	 *
	 * @param text
	 * @return "espy => 1, laserspy => 2, bomasat => 3"
	 */
	public static int getSystemSmsVersion(String text) {
		return keywordList.compareVersion(text);
	}
	
	public static SystemSms parse(String text) {
		return SystemSms.parse(text, 0);
	}

	/**
	 * A nonzero smsParseVersion must equal the family found in the text, otherwise null is
	 * returned; 0 skips this check.
	 */
	public static SystemSms parse(String text, int smsParseVersion) {
		SystemSms system = null;
		
		int smsBodyVersion = getSystemSmsVersion(text);
		if(smsParseVersion == 0) {
			System.out.println("PARSING ALL SMS VERSION!");
		} else {
			if(smsBodyVersion != smsParseVersion) {
				System.err.println("PARSING INCORRECT VERSION! smsBodyVersion=" + smsBodyVersion + ", internalVersion=" + smsParseVersion );
				return system;
			}
		}
		
		// The detectors are tried in this fixed order and the first that accepts wins; null is
		// returned when none does.
		if(SystemSmsAutomatic.isSystemSmsAutomatic(text)) {
			System.out.println("->SystemSmsAutomatic");
			system = SystemSmsAutomatic.parse(text);
		} else if(SystemSmsStatus.isSystemSmsStatus(text)) {
			System.out.println("->SystemSmsStatus");
			system = SystemSmsStatus.parse(text);
		} else if(SystemSmsTestPositive.isSystemSmsTestPositive(text)) {
			System.out.println("->SystemSmsTestPositive");
			system = SystemSmsTestPositive.parse(text);
		} else if(SystemSmsTestNegative.isSystemSmsTestNegative(text)) {
			System.out.println("->SystemSmsTestNegative");
			system = SystemSmsTestNegative.parse(text);
		} else if(SystemSmsAlarm.isSystemSmsAlarm(text)) {
			System.out.println("->SystemSmsAlarm");
			system = SystemSmsAlarm.parse(text);
		} else if(SystemSmsAlarmPosition.isSystemSmsAlarmPosition(text)) {
			System.out.println("->SystemSmsAlarmPosition");
			system = SystemSmsAlarmPosition.parse(text);
		} else if(SystemSmsAlarmGPSLowSignal.isSystemSmsAlarmGPSLowSignal(text)) {
			System.out.println("->SystemSmsAlarmGPSLowSignal");
			system = SystemSmsAlarmGPSLowSignal.parse(text);
		}
		return system;
	}

	protected static String parseN(String text, int n) {
		String num = null;
		// n is placed inside a character class, so it works as one digit: n=1 matches "N1: +12345"
		// and returns "+12345". Because of the empty alternative, "n1:" with no digits returns ""
		// rather than null.
		Pattern p = Pattern.compile("(?i)n[" + n + "]\\s*[:=]?\\s*([\\+\\d]+|)");
		Matcher m = p.matcher(text);
		if(m.find()) {
			num = m.group(1).trim();
		}
		return num;
	}

	protected static boolean parseCallN(String text, int n) {
		boolean call = false;
		// True only when the number is followed by optional spaces and a "c" in either case, as in
		// "n2=12345 C".
		Pattern p = Pattern.compile("(?i)n[" + n + "]\\s*[:=]?\\s*([\\+\\d]+)\\s*(c)");
		Matcher m = p.matcher(text);
		if(m.find()) {
			if(m.groupCount() == 2) {
				call = m.group(2).equalsIgnoreCase("c");
			}
		}
		return call;
	}

	protected static int parseBattNumeric(String text) {
		int batt = -1;
		// A trailing percent sign is required: "BATT: 45%" gives 45. A digit run too long for int
		// is caught and leaves -1.
		Pattern p = Pattern.compile("(?i)batt\\s*[:=]?\\s*(\\d+)%");
		Matcher m = p.matcher(text);
		if(m.find()) {
			String b = m.group(1);
			try {
				batt = Integer.parseInt(b);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return batt;
	}

	// "ok" maps to -1, "low" to -2, otherwise the numeric percentage is tried
	protected static int parseBatt(String text) {
		int batt = -1;
		// -1 therefore stands both for "ok" and for no battery value at all; "BATT 33%" falls
		// through to the numeric parse and gives 33.
		Pattern p = Pattern.compile("(?i)batt\\s*[:=]?\\s*(ok|low)");
		Matcher m = p.matcher(text);
		if(m.find()) {
			String b = m.group(1);
			if(b.equalsIgnoreCase("ok")) {
				batt = -1;
			} else if(b.equalsIgnoreCase("low")) {
				batt = -2;
			}
		} else {
			batt = parseBattNumeric(text);
		}
		return batt;
	}

	protected static boolean parseBattTagLow(String text) {
		// Matches the exact phrase with single spaces, in any case.
		Pattern p = Pattern.compile("(?i)(batt tag low)");
		Matcher m = p.matcher(text);
		return m.find();
	}

	public static int parseNTag(String text) {
		int nTag = -1;
		Pattern p = Pattern.compile("(?i)ntag\\s*[:=]?\\s*(\\d+)");
		Matcher m = p.matcher(text);
		if(m.find()) {
			// There is no catch here, so a digit run beyond int range throws NumberFormatException
			// to the caller.
			nTag = Integer.parseInt(m.group(1));
		}
		return nTag;
	}

	public static String parseIMEI(String text) {
		String imei = null;
		// Takes 15 to 17 consecutive digits; a longer run yields its first 17.
		Pattern p = Pattern.compile("(?i)imei\\s*[:=]?\\s*(\\d{15,17})");
		Matcher m = p.matcher(text);
		if(m.find()) {
			imei = m.group(1);
		}
		return imei;
	}

	public static int parseStopN(String text) {
		int stopN = 0;
		// Only digits 1 to 9 count, so "Stop2" gives 2, while a missing stop or "stop0" gives 0.
		Pattern p = Pattern.compile("(?i)stop\\s*([1-9])");
		Matcher m = p.matcher(text);
		if(m.find()) {
			String b = m.group(1);
			try {
				stopN = Integer.parseInt(b);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return stopN;
	}

	public static float parseLatitude(String text) {
		float val = -1f;

		// The latitude needs 1–2 integer digits and a decimal point, the longitude 1–3. In
		// "q=45.658016,13.827590" the latitude group is 45.658016, which a float holds to about
		// seven significant digits. -1f means no pair was found.
		Pattern p = Pattern.compile("([-+]?\\d{1,2}[.]\\d+),\\s*([-+]?\\d{1,3}[.]\\d+)");
		Matcher m = p.matcher(text);
		if(m.find()) {
			String b = m.group(1);
			try {
				val = Float.parseFloat(b);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

	public static float parseLongitude(String text) {
		float val = -1f;

		// Uses the same pattern as parseLatitude, so both methods read the first coordinate pair
		// in the text.
		Pattern p = Pattern.compile("([-+]?\\d{1,2}[.]\\d+),\\s*([-+]?\\d{1,3}[.]\\d+)");
		Matcher m = p.matcher(text);
		if(m.find()) {
			String b = m.group(2);
			try {
				val = Float.parseFloat(b);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

	public static int parsePositionMin(String text) {
		int val = -1;

		// Case-sensitive and limited to two digits: "21 min" gives 21, "MIN" is not matched, and
		// "121 min" gives 21.
		Pattern p = Pattern.compile("(\\d{1,2})\\s*min");
		Matcher m = p.matcher(text);
		if(m.find()) {
			String b = m.group(1);
			try {
				val = Integer.parseInt(b);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

	public static void main(String[] args) {
		String str = "BOMASAT -ALARM,https://www.google.com/maps?t=m&q=45.658016,13.827590 BATT ok. Bloccare allarme/Stop alarm: Stop2. Nuova posizione/New position: 21 min";
		// Only a text from the BOMASAT family passes the version check here.
		SystemSms e = SystemSms.parse(str, SmsParseVersion.BOMASAT);
		System.out.println(e.toString());
	}
	

}
