/*
 * Numbers for the three device families whose messages the parsers accept; SystemSms.parse reads 0
 * as any family.
 */
package com.pridetia.espy.sms.parser;

public class SmsParseVersion {
	public static final int ESPY = 1;
	public static final int LASERSPY = 2;
	public static final int BOMASAT = 3;
}
