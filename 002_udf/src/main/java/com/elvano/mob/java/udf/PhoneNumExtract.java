/*
 * Hive UDF that turns a raw phone string into "number|regionCode" and returns "|" when nothing is
 * recognised. Inputs are first trimmed and lowercased. A 32-character lowercase hex value is
 * passed through with an empty code, and everything else goes to PhoneNumExtractRule.getPhoneInfo.
 * main runs sample cases through a Java assert, which only checks them when the JVM runs with
 * assertions enabled (-ea).
 */
package com.elvano.mob.java.udf;

import java.util.regex.Pattern;

import org.apache.hadoop.hive.ql.exec.UDF;

public class PhoneNumExtract extends UDF {

    /**
     * Shared compiled pattern for exactly 32 hex digits in lowercase, used with matches(), so the
     * whole string must fit.
     */
    private static Pattern pn32 = Pattern.compile("[0-9a-f]{32}");

    public String evaluate(String str) {

        // "|" means both the number and the region code are empty.
        String phoneInfostr = "|";
        if (str == null || str.trim().length() <= 8) {
            return phoneInfostr;
        }
        // Lowercasing lets uppercase hex values match pn32, and they are returned in lowercase.
        String phone = str.trim().toLowerCase();
        if (phone.length() == 32 && pn32.matcher(phone).matches()) {
            // 32位MD5值！
            return phone + phoneInfostr;
        }

        phoneInfostr = PhoneNumExtractRule.getPhoneInfo(phone);

        return phoneInfostr;
    }

    private static void assertTest(String phone, String assertStr) {

        PhoneNumExtract pne = new PhoneNumExtract();
        // Without -ea this line is skipped and main prints "ok" no matter what. On failure,
        // evaluate runs a second time to build the message.
        assert (pne.evaluate(phone).equals(assertStr)) : "\n\tphone: " + phone + "  assert: " + assertStr + "  actually: "
                + pne.evaluate(phone);
    }

    public static void main(String[] args) {

        assertTest("22295555", "|");
        assertTest("9662\u00A05555", "|");
        assertTest("973085555", "|");
        assertTest("4008195555", "00086004008195555|86");
        assertTest("5328695555", "00086005328695555|86");
        assertTest("0941195555", "00086000941195555|86");
        assertTest("13530805555", "00086013530805555|86");
        assertTest("053286985555", "00086053286985555|86");
        assertTest("138786735555", "|");

        assertTest("+85296695555", "00085200096695555|852");
        assertTest("+13052445555", "|");
        assertTest("+66933165555", "|");
        assertTest("8613405975555", "00086013405975555|86");
        assertTest("+65\u00A08351\u00A05555", "00065000083515555|65");
        assertTest("1(346)3135555", "00086013463135555|86");
        assertTest("0085229175555", "|");
        assertTest("1(800)1035555", "00086018001035555|86");

        assertTest("+8613476655555", "00086013476655555|86");
        assertTest("(0571)28035555", "00086057128035555|86");
        assertTest("00886224235555", "00088600224235555|886");
        assertTest("008613929095555", "00086013929095555|86");
        assertTest("+86\u00A018276155555", "00086018276155555|86");

        assertTest("1\u00A0(520)\u00A02505555", "00086015202505555|86");
        assertTest("106590256205555", "|");
        assertTest("+57(321)7365555", "00057003217365555|57");
        assertTest("1795113884625555", "00086013884625555|86");
        assertTest("00\u00A0852\u00A05616\u00A05555", "00085200056165555|852");

        assertTest("6227073786625555", "|");
        assertTest("1259313918075555", "00086013918075555|86");
        assertTest("1065902551995555", "|");
        assertTest("17951051888455555", "00086051888455555|86");
        assertTest("+57\u00A0(318)\u00A06335555", "00057003186335555|57");

        assertTest("00\u00A086\u00A015805045555", "00086015805045555|86");
        assertTest("00\u00A044\u00A07858\u00A0515555", "00044007858515555|44");
        assertTest("96882913430705555", "00086013430705555|86");
        assertTest("62179930000215555", "|");
        assertTest("+8621616118665555", "|");

        assertTest("10423200460085555", "|");
        assertTest("125930085228775555", "|");
        assertTest("00\u00A01\u00A0(702)\u00A05285555", "|");
        assertTest("6230771110000365555", "|");
        assertTest("00345\u00A086\u00A018397925555", "|");

        assertTest("4d04f9a853c273b78fd70f9d10b46901", "4d04f9a853c273b78fd70f9d10b46901|");
        System.out.println("ok");
    }

}
