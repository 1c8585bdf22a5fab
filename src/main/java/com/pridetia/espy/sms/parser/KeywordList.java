/*
 * Holds the keyword entries parsed from a "[text|version],[...]" string and answers which
 * version's keyword appears in a message. Matching is a literal substring search, first with the
 * keyword as written and then with its whitespace removed. List order decides which entry wins
 * when several match. SystemSms and its subclasses each build one of these lists in a static
 * field.
 */
package com.pridetia.espy.sms.parser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordList extends ArrayList<Keyword> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each "[...]" segment becomes one Keyword; empty brackets and segments without a
	 * "text|version" part are skipped. "[espy -|1],[bomasat -|3]" yields two entries.
	 */
	public static KeywordList parse(String val) {
		KeywordList keywordList = new KeywordList();
		Pattern p = Pattern.compile("\\[(.*?)\\]");
		Matcher m = p.matcher(val);
		while(m.find()) {
			String str = m.group(1);
			if(str!=null && !str.equals("")) {
				Keyword keyword = Keyword.parse(str);
				// Keyword.parse never returns null, but it leaves keyword null when the segment
				// has no valid "text|version" part.
				if(keyword!=null && keyword.keyword!=null) {
					keywordList.add(keyword);
				}
			}
		}
		return keywordList;
	}
	
	/**
	 * Returns the version of the first entry, in list order, whose keyword occurs in the text, or
	 * -1 if none does.
	 */
	public int compareVersion(String text) {
		for(Keyword keyword : this) {
			if(matchString(keyword.keyword, text, keyword.caseSensitive)) {
				return keyword.version;
			}
		}
		return -1;
	}

	/**
	 * Looks only at entries carrying the given version, so the result is either that version or
	 * -1.
	 */
	public int compareVersion(String text, int version) {
		KeywordList keywordListByVersion = getKeywordListByVersion(version);
		if(keywordListByVersion!=null) {
			for(Keyword keyword : keywordListByVersion) {
				if(matchString(keyword.keyword, text, keyword.caseSensitive)) {
					return keyword.version;
				}
			}
		}
		return -1;
	}
	
	private KeywordList getKeywordListByVersion(int version) {
		KeywordList keywordList = new KeywordList();
		for(Keyword keyword : this) {
			if(keyword.version == version) {
				keywordList.add(keyword);
			}
		}
		return keywordList;
	}
	
	/**
	 * Example: keyword "bomasat -" does not occur in "BOMASAT-ALARM", but the compressed
	 * "bomasat-" does. Only the keyword's spaces are removed, never the text's.
	 */
	private boolean matchString(String keyword, String str, boolean caseSensitive ) {
		
		//first, check without compressing keyword spaces
		boolean matched = match(keyword, str, caseSensitive, false);
		if(!matched) {
			//check for compressed spaces
			matched = match(keyword, str, caseSensitive, true);
		}
		return matched;
	}

	private boolean match(String keyword, String str, boolean caseSensitive, boolean removeSpaces) {

		if(removeSpaces) {
			keyword = keyword.replaceAll("\\s+","");
		}
		// Pattern.quote makes characters such as "." or "(" in the keyword match literally.
		Pattern pattern = caseSensitive
				? Pattern.compile(Pattern.quote(keyword))
				: Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
		
		Matcher matcher = pattern.matcher(str);

		return matcher.find();
	}
	
	public static void main(String[] args) {
		// These entries carry no flag, so matching ignores case and "BomaSat - Pippo" yields 3.
		KeywordList keywordList = KeywordList.parse("[BomaSat -|3],[Laserline -|2],[eSpy -|1]");
		System.out.println("getMatchVersion=" + keywordList.compareVersion("BomaSat - Pippo"));
	}

}
