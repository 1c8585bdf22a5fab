/*
 * Recognises the status SMS sent on request and maps it to a status record whose periodic flag is
 * 0. A message matches only when getSystemSmsVersion finds a base version and this class's keyword
 * list then accepts it. isSystemSmsStatus, getSystemSmsStatusVersion and parse share that check,
 * and parse returns null when it fails. Fields are filled one by one from inherited parse helpers
 * that each scan the whole message, and toRecord turns the boolean flags into 1 or 0 for storage.
 */
package com.pridetia.espy.sms.parser;

import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;

public class SystemSmsStatus extends SystemSms{
	/**
	 * Versions 3 and 2 use the bilingual keyword; version 1 uses a different keyword pair.
	 */
	static KeywordList keywordList = KeywordList.parse("[stato/status|3],[stato/status|2],[stato, numeri|1]");
	
	int version;
	String n_1;
	boolean n_1_call;
	String n_2;
	boolean n_2_call;
	String n_3;
	boolean n_3_call;
	int batt_1; // percentage battery in tag
	boolean batt_tag_low;
	int n_tag; // tag number 
	String imei;
	
	static public boolean isSystemSmsStatus(String m) {
		return getSystemSmsStatusVersion(m) != -1;
	}
	
	/**
	 * -1 means no match at either step; any other value is what compareVersion reports for the
	 * base version.
	 */
	static public int getSystemSmsStatusVersion(String m) {
		// get base version
		int version = getSystemSmsVersion(m);
		if(version == -1)
			return -1;
		
		// check keyword list version
		return keywordList.compareVersion(m, version);
	}
	
	public static SystemSmsStatus parse(String m) {
		int version = getSystemSmsStatusVersion(m);
		if(version==-1)
			return null;
		
		SystemSmsStatus sys = new SystemSmsStatus();
		sys.version = version;
		sys.n_1 = parseN(m, 1);
		sys.n_1_call = parseCallN(m, 1);
		sys.n_2 = parseN(m, 2);
		sys.n_2_call = parseCallN(m, 2);
		sys.n_3 = parseN(m, 3);
		sys.n_3_call = parseCallN(m, 3);
		// batt_1 and batt_tag_low are read separately, so the flag is not derived from the
		// percentage.
		sys.batt_1 = parseBatt(m);
		sys.batt_tag_low = parseBattTagLow(m);
		sys.n_tag = parseNTag(m);
		sys.imei = parseIMEI(m);
		
		return sys;
	}
	
	public String getN_1() {
		return this.n_1;
	}
	
	public boolean getN_1_Call() {
		return this.n_1_call;
	}
	
	public String getN_2() {
		return this.n_2;
	}
	
	public boolean getN_2_Call() {
		return this.n_2_call;
	}
	
	public String getN_3() {
		return this.n_3;
	}
	
	public boolean getN_3_Call() {
		return this.n_3_call;
	}
	
	public int getBatt_1() {
		return this.batt_1;
	}
	
	public boolean getBattTagLow() {
		return this.batt_tag_low;
	}
	
	public int getNTag() {
		return this.n_tag;
	}
	
	public String getIMEI() {
		return this.imei;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SystemSmsStatus={");
		sb.append("ver=[");
		sb.append(this.version);
		sb.append("], ");
		sb.append("n_1=[");
		sb.append("" + ((this.n_1!= null && !this.n_1.equals(""))?this.n_1:"n/a"));
		sb.append("], ");
		sb.append("n_1_call=[");
		sb.append(this.n_1_call);
		sb.append("], ");
		sb.append("n_2=[");
		sb.append("" + ((this.n_2!= null && !this.n_2.equals(""))?this.n_2:"n/a"));
		sb.append("], ");
		sb.append("n_2_call=[");
		sb.append(this.n_2_call);
		sb.append("], ");
		sb.append("n_3=[");
		sb.append("" + ((this.n_3!= null && !this.n_3.equals(""))?this.n_3:"n/a"));
		sb.append("], ");
		sb.append("n_3_call=[");
		sb.append(this.n_3_call);
		sb.append("], ");
		sb.append("batt_1=[");
		sb.append(this.batt_1);
		sb.append("%], ");
		sb.append("batt_tag_low=[");
		sb.append(this.batt_tag_low);
		sb.append("], ");
		sb.append("n_tag=[");
		sb.append(this.n_tag);
		sb.append("], ");
		sb.append("imei=[");
		sb.append("" + ((this.imei!= null && !this.imei.equals(""))?this.imei:"n/a"));
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}
	
	public SystemSmsStatusRecord toRecord() {
		SystemSmsStatusRecord status = new SystemSmsStatusRecord();
		// 0 marks a requested status; SystemSmsAutomatic writes 1 into the same record type. The
		// version field is not stored.
		status.setPeriodic(0);
		status.setImei(this.getIMEI());
		status.setBatt_1(this.getBatt_1());
		status.setBattTagLow(this.getBattTagLow()?1:0);
		status.setN_1(this.getN_1());
		status.setN_1Call(this.getN_1_Call()?1:0);
		status.setN_2(this.getN_2());
		status.setN_2Call(this.getN_2_Call()?1:0);
		status.setN_3(this.getN_3());
		status.setN_3Call(this.getN_3_Call()?1:0);
		status.setNTag(this.getNTag());
		status.setRead(0);
		
		
		return status;
	}
	
	public static void main(String[] args) {
		
		final String m = "bomaSat -stato/status fgdfg BATT: 66% N1 123x N2 233c nTag 11 IMEI 000000000000000";
		
		SystemSmsStatus sys = SystemSmsStatus.parse(m);
		
	
		System.out.println(sys);
		

    }
}
