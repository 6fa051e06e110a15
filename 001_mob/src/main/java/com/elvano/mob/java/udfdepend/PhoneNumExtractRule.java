/*
 * Normalises phone numbers into a fixed-width "region+number|region" string. Each constant holds a
 * region code, a prefix regex and an anchored full-number regex, and registers itself in a shared
 * list as it is built. getPhoneInfo strips separators, tries the rules in declaration order, trims
 * the matched prefix with extractPhoneNum and pads the result with formattedPhoneNum. Input that
 * no rule accepts falls back to a generic "+code number" parse, and anything else yields "|".
 */
package com.elvano.mob.java.udfdepend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 各国/地区手机号抽取规则
 * </p>
 *
 */
public enum PhoneNumExtractRule implements Serializable {

	/**
	 * The first matching rule wins, so the stricter CN and TW patterns are tried before the looser
	 * CN2 and TW2.
	 */
	CN("中国", "86",
			"((\\+|00|000)?86(0)?|(125831)|(12583)|(12520)|(17951)|(12593)|(961396)|(961398)|(969881)|(968829)|(9613925))?",
			"1(3|4|5|7|8|9)\\d{9}"),

	CN2("中国", "86",
			"((\\+|00|000)?86(0)?|(125831)|(12583)|(12520)|(17951)|(12593)|(961396)|(961398)|(969881)|(968829)|(9613925))?",
			"(0)?\\d{10,11}"),

	TW("台湾", "886", "(\\+|00|000)?886(0)?", "9\\d{8}"),

	TW2("台湾", "886", "(\\+|00|000)?886(0)?", "\\d{8,11}"),

	HK("香港", "852", "(\\+|00|000)?852(0)?", "([6|9])\\d{7}"),

	MO("澳门", "853", "(\\+|00|000)?853(0)?", "(66|68)\\d{6}"),

	US("美国", "1", "(\\+|00)?1", "\\(\\d{3}\\)\\d{7}"),

	;

	private String regionName;
	private String regionCode;

	private String prefixPattern;
	private Pattern phoneNumPattern;

	/**
	 * Has no initializer and is filled lazily because enum constants are built before the other
	 * static initializers run. An initializer here would replace the list after the constants had
	 * added themselves.
	 */
	private static List<PhoneNumExtractRule> phoneNumRulesList;

	/**
	 * <p>
	 * 默认手机号码分割符
	 * </p>
	 */
	public static final String DEFAULT_SEPARATOR_PATTERN = "(\\s|-|\\u00A0|\\(|\\))";

	/**
	 * <p>
	 * 默认国家区号表达式
	 * </p>
	 */
	public static final String DEFAULT_REGION_PATTERN = "(\\+|00)(\\s|-|\\u00A0|\\(|\\))*\\d{2,4}(\\s|-|\\u00A0|\\(|\\))";

	/**
	 * <p>
	 * 默认手机号码规则
	 * </p>
	 */
	public static final String DEFAULT_NUMBER_PATTERN = "\\d{7,11}";

	PhoneNumExtractRule(String regionName, String code, String prefixPattern, String phoneNumPattern) {
		this.regionName = regionName;
		this.regionCode = code;
		this.prefixPattern = prefixPattern;
		if (phoneNumPattern != null && phoneNumPattern.length() > 0) {
			// The prefix group is anchored together with the number, so a match covers the whole
			// separator-free string. The prefix is optional for CN and CN2 and required for every
			// other rule.
			this.phoneNumPattern = Pattern.compile("^(" + prefixPattern + ")" + phoneNumPattern + "$");
		}

		addToRulesList(this);
	}

	private static void addToRulesList(PhoneNumExtractRule phoneNumRule) {
		if (null == phoneNumRulesList)
			phoneNumRulesList = new ArrayList<PhoneNumExtractRule>();
		phoneNumRulesList.add(phoneNumRule);
	}

	/**
	 * <p>
	 * 根据本抽取规则,从输入的手机号中抽取出纯数字的手机号码,不包含前缀标识以及其他分隔符等
	 * </p>
	 * <p>
	 * 如果输入的字符串不满足本规则将返回null
	 * </p>
	 */
	private String extractPhoneNum(String phoneNumStr) {
		if (phoneNumStr != null && phoneNumPattern != null) {
			Matcher matcher = phoneNumPattern.matcher(phoneNumStr);
			if (matcher.find()) {
				String result = matcher.group();
				// Only results longer than 8 characters lose their prefix, and replaceFirst strips
				// the first prefix match. For example, "+8613800000000" becomes "13800000000".
				if (result.length() > 8) {
					result = result.replaceFirst(prefixPattern, "");
				}
				return result;
			}
		}
		return null;
	}

	/**
	 * <p>
	 * 格式化手机号码
	 * </p>
	 * <p>
	 * 如果格式化后的手机号码长度超过17位,将返回空字符串
	 * </p>
	 */
	private static String formattedPhoneNum(String phoneNum, String regionCode) {

		// A two-digit code gains a trailing 0 before left-padding to 6, so "86" becomes "000860",
		// "886" becomes "000886" and "1" becomes "000001".
		if (regionCode.length() == 2) {
			regionCode = regionCode + "0";
		}
		while (regionCode.length() < 6) {
			regionCode = "0" + regionCode;
		}
		// Number "13800000000" with region 86 gives "000860" + "13800000000", exactly 17
		// characters.
		while (phoneNum.length() < 11) {
			phoneNum = "0" + phoneNum;
		}
		if (phoneNum.length() == 12 && phoneNum.startsWith("0")) {
			phoneNum = phoneNum.substring(1, 12);
		}
		// A longer number or region code exceeds 17 and gives an empty number part, though
		// getPhoneInfo still appends the region after the bar.
		if (regionCode.length() + phoneNum.length() > 17) {
			return "";
		} else {
			return regionCode + phoneNum;
		}
	}

	/**
	 * <p>
	 * 将原始手机号码格式化成区号+手机号码的形式
	 * </p>
	 * <p>
	 * 如果满足手机号抽取规则的手机号码,直接返回号码和区号手机号码;
	 * </p>
	 * <p>
	 * 如果不能被现有规则抽取,但存在默认区号,将默认区号+手机号码返回;
	 * </p>
	 */
	public static String getPhoneInfo(String phoneNumStr) {
		String extractedPhoneNum;
		// phoneNumStr must be non-null. Whitespace, hyphens, non-breaking spaces and parentheses
		// are removed before each rule is tried.
		for (PhoneNumExtractRule rule : phoneNumRulesList) {
			if (null != (extractedPhoneNum = rule.extractPhoneNum(
					phoneNumStr.replaceAll(PhoneNumExtractRule.DEFAULT_SEPARATOR_PATTERN, "")))) {
				return formattedPhoneNum(extractedPhoneNum, rule.regionCode) + "|" + rule.regionCode;
			}
		}

		// The fallback works on the raw string because the region pattern needs a separator after
		// the code, as in "+44 7911123456".
		Pattern defaultRegionPattern = Pattern.compile(PhoneNumExtractRule.DEFAULT_REGION_PATTERN);
		Pattern defaultNumberPattern = Pattern.compile(PhoneNumExtractRule.DEFAULT_NUMBER_PATTERN);
		Matcher defaultRegionMatcher, defaultNumberMatcher;
		defaultRegionMatcher = defaultRegionPattern.matcher(phoneNumStr);
		if (defaultRegionMatcher.find()) {
			// Strips the first '+' or run of zeros, then the separators, so "+44 " gives "44" and
			// "0044 " gives "44".
			String region = defaultRegionMatcher.group().replaceFirst("\\+|0+", "").replaceAll(DEFAULT_SEPARATOR_PATTERN, "");
			// The remainder must be 7 to 11 digits in full. The example above yields
			// "00044007911123456|44".
			String phoneNum = phoneNumStr.replaceFirst(DEFAULT_REGION_PATTERN, "").replaceAll(DEFAULT_SEPARATOR_PATTERN, "");
			defaultNumberMatcher = defaultNumberPattern.matcher(phoneNum);
			if (defaultNumberMatcher.matches()) {
				return formattedPhoneNum(phoneNum, region) + "|" + region;
			}
		}

		// Nothing matched, so the result has an empty number and an empty region on either side of
		// the bar.
		return "|";
	}

}
