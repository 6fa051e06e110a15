/*
 * Region rules, each with a region code, a prefix regex and a number regex that the constructor
 * compiles into one anchored pattern, "^(prefix)number$". getPhoneInfo removes separators, then
 * tries the rules in declaration order, and the first match is padded to a 17-digit string
 * followed by "|code". If no rule fits, a generic "+code" or "00code" pattern is tried on the
 * unstripped input.
 */
package com.elvano.mob.java.udf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum PhoneNumExtractRule implements Serializable {
    // name Code prefixPattern phoneNumPattern
    CN("中国", "86", "((\\+|00|000)?86(0)?|(125831)|(12583)|(12520)|(17951)|(12593)|(961396)|(961398)|(969881)|(968829)|(9613925))?",
            "1(3|4|5|7|8|9)\\d{9}"),
    CN2("中国", "86",
            "((\\+|00|000)?86(0)?|(125831)|(12583)|(12520)|(17951)|(12593)|(961396)|(961398)|(969881)|(968829)|(9613925))?",
            "(0)?\\d{10,11}"),
    TW("台湾", "886", "(\\+|00|000)?886(0)?", "9\\d{8}"),
    TW2("台湾", "886", "(\\+|00|000)?886(0)?", "\\d{8,11}"),
    HK("香港", "852", "(\\+|00|000)?852(0)?", "([6|9])\\d{7}"),
    MO("澳门", "853", "(\\+|00|000)?853(0)?", "(66|68)\\d{6}"),
    US("美国", "1", "(\\+|00)?1", "\\(\\d{3}\\)\\d{7}");

    private String regionName;
    private String regionCode;
    private String prefixPattern;
    private Pattern phoneNumPattern;

    /**
     * No initializer here on purpose: enum constants are built before later static initializers
     * run, so an initializer would wipe the list the constructors filled. addToRulesList creates
     * the list lazily instead.
     */
    private static List<PhoneNumExtractRule> phoneNumRulesList;

    /**
     * Separators are whitespace, hyphen, the no-break space U+00A0 and parentheses.
     */
    public static final String DEFAULT_SEPARATOR_PATTERN = "(\\s|-|\\u00A0|\\(|\\))";
    /**
     * After the 2 to 4 code digits there must be a separator, which is why this pattern is matched
     * against the input before separators are removed.
     */
    public static final String DEFAULT_REGION_PATTERN = "(\\+|00)(\\s|-|\\u00A0|\\(|\\))*\\d{2,4}(\\s|-|\\u00A0|\\(|\\))";
    public static final String DEFAULT_NUMBER_PATTERN = "\\d{7,11}";

    private PhoneNumExtractRule(String regionName, String regionCode, String prefixPattern, String phoneNumPattern) {
        this.regionName = regionName;
        this.regionCode = regionCode;
        this.prefixPattern = prefixPattern;
        if (phoneNumPattern != null && phoneNumPattern.length() > 0) {
            this.phoneNumPattern = Pattern.compile("^(" + prefixPattern + ")" + phoneNumPattern + "$");
        }
        addToRulesList(this);
    }

    private static void addToRulesList(PhoneNumExtractRule phoneNumRule) {
        if (null == phoneNumRulesList) {
            phoneNumRulesList = new ArrayList<>();
        }
        phoneNumRulesList.add(phoneNumRule);
    }

    private String extractPhoneNum(String phonestr) {
        String phonenum = null;
        if (phonestr != null && phoneNumPattern != null) {
            Matcher m = phoneNumPattern.matcher(phonestr);
            // Because the pattern is anchored at both ends, find() succeeds only when the whole
            // string matches.
            if (m.find()) {
                phonenum = m.group();
                if (phonenum.length() > 8) {
                    // replaceFirst is not anchored. For "8613405975555" it removes "86", leaving
                    // "13405975555". For "13530805555" the optional prefix matches empty text at
                    // the start, so nothing changes.
                    phonenum = phonenum.replaceFirst(prefixPattern, "");
                }
            }

        }
        return phonenum;
    }

    /**
     * The code is padded to 6 digits, with a "0" appended first when it has 2 digits, and the
     * number is padded to 11. For code "86" and "13530805555" this gives "000860" + "13530805555"
     * = "00086013530805555". For "852" and "96695555" it gives "000852" + "00096695555".
     */
    private static String formattedPhoneNum(String phoneNum, String regionCode) {
        if (regionCode.length() == 2) {
            regionCode += "0";
        }
        while (regionCode.length() < 6) {
            regionCode = "0" + regionCode;
        }
        while (phoneNum.length() < 11) {
            phoneNum = "0" + phoneNum;
        }

        // 带0的11位数字
        if (phoneNum.length() == 12 && phoneNum.startsWith("0")) {
            phoneNum = phoneNum.substring(1, 12);
        }
        if ((regionCode.length() + phoneNum.length()) > 17) {
            // Longer results give an empty number, so the output is "|code".
            return "";
        } else {
            return regionCode + phoneNum;
        }
    }

    public static String getPhoneInfo(String phoneStr) {
        for (PhoneNumExtractRule phonerule : phoneNumRulesList) {
            String phonenum = null;
            // Separators are removed again for each rule. The first rule that matches wins, so CN
            // is tried before CN2 and TW before TW2.
            if (null != (phonenum = phonerule.extractPhoneNum(phoneStr.replaceAll(DEFAULT_SEPARATOR_PATTERN, "")))) {
                return formattedPhoneNum(phonenum, phonerule.regionCode) + "|" + phonerule.regionCode;
            }
        }

        // 默认规则
        Pattern dregionP = Pattern.compile(DEFAULT_REGION_PATTERN);
        Pattern dnumberP = Pattern.compile(PhoneNumExtractRule.DEFAULT_NUMBER_PATTERN);

        Matcher regionM = dregionP.matcher(phoneStr);
        if (regionM.find()) {
            String dRegionCode = regionM.group().replaceFirst("\\+|0+", "").replaceAll(DEFAULT_SEPARATOR_PATTERN, "");
            String phonenum = phoneStr.replaceFirst(DEFAULT_REGION_PATTERN, "").replaceAll(DEFAULT_SEPARATOR_PATTERN, "");
            Matcher numberM = dnumberP.matcher(phonenum);
            if (numberM.matches()) {
                return formattedPhoneNum(phonenum, dRegionCode) + "|" + dRegionCode;
            }
        }

        return "|";
    }
}
