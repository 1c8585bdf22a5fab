/*
 * Parses one "text|version|flag" entry into the keyword text, a version number and a
 * case-sensitivity flag, which KeywordList uses for matching. When the entry does not match, the
 * fields keep their defaults: null text, version -1 and case-insensitive.
 */
package com.pridetia.espy.sms.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Keyword {

	String keyword;
	int version = -1;
	boolean caseSensitive = false;
	
	/**
	 * @return the text
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @return the caseSensitive
	 */
	public boolean isCaseSenitive() {
		return caseSensitive;
	}

	public static Keyword parse(String val) {
		Keyword keyword = new Keyword();
		// Group 1 is the longest run of word characters, spaces and hyphens directly before "|";
		// group 2 is one digit or "-"; group 4 is an optional 0/1/true/false flag. Because find is
		// used, text up to a comma or slash is dropped, so "alarm, ricerca posizione/search
		// position|3" keeps "search position". The version is one character, so "espy|12" gives
		// version 1.
		Pattern p = Pattern.compile("([\\w\\s-]+)\\|([-0-9])(\\|(?i)\\b(0|false|1|true)\\b)?");
		Matcher m = p.matcher(val);
		if(m.find()) {
			keyword.keyword = m.group(1);
			if(m.group(2)!=null && !m.group(2).equals("")) {
				try {
					// A "-" version throws here and version stays -1.
					keyword.version = Integer.valueOf(m.group(2));
				} catch(NumberFormatException nfe) {
					//NOP
				}
			}
			if(m.groupCount()>3) {
				// Null when no flag was given, which leaves matching case-insensitive.
				String caseSensitiveStr = m.group(4);
				if(caseSensitiveStr!=null && !caseSensitiveStr.equals("")) {
					if(caseSensitiveStr.equalsIgnoreCase("1") || caseSensitiveStr.equalsIgnoreCase("true")) {
						keyword.caseSensitive = true;
					} else if(caseSensitiveStr.equalsIgnoreCase("0") || caseSensitiveStr.equalsIgnoreCase("false")) {
						keyword.caseSensitive = false;
					}
				}
			}
		}
		return keyword;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Keyword=[" + ((keyword!=null && !keyword.equals("")) ? keyword : "n/a") + "], ");
		sb.append("Ver=[" + (version != -1 ? version : "unknow") + "], ");
		sb.append("CaseSensitive=[" + caseSensitive + "]");
		return sb.toString();
	}
	
	public static void main(String[] args) {
		// Gives keyword "BomaSat - sdfsdfsdfsdfsdf pippo", version 3 and case-sensitive true.
		Keyword k = Keyword.parse("BomaSat - sdfsdfsdfsdfsdf pippo|3|1");
		System.out.println(k);
	}
}
