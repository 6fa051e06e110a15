/*
 * Hive UDF that normalises a raw phone string into a "number|countrycode" text; for example,
 * "+85296690010" becomes "00085200096690010|852", and the result is "|" when nothing usable is
 * found. Short inputs and 32-character lowercase hex strings are settled here, and everything else
 * goes to PhoneNumExtractRule.getPhoneInfo. The main method replays sample inputs against expected
 * outputs.
 */
package com.elvano.mob.java.udf;

import com.elvano.mob.java.udfdepend.PhoneNumExtractRule;

import java.util.regex.Pattern;

import org.apache.hadoop.hive.ql.exec.UDF;

public class PhoneNumExtract extends UDF {
	/**
	 * Compiled once and shared, it matches exactly 32 lowercase hex digits, which is why the input
	 * is lowercased before the test.
	 */
	private static Pattern pn32 = Pattern.compile("[0-9a-f]{32}");

	public String evaluate(final String str) {
		// Anything of eight or fewer characters after trimming is rejected, so "22290001" yields
		// "|".
		if (str == null || str.trim().length() <= 8) {
			return "|";
		}
		String phoneNum = str.trim().toLowerCase();
		//32已经是双向加密
		if (phoneNum.length() == 32 && pn32.matcher(phoneNum).matches()){
			return phoneNum + "|";
		}
		//根据规则判断
		return PhoneNumExtractRule.getPhoneInfo(phoneNum);
	}

	/**
	 * Evaluates the input and compares it with the expected string; the Java assert only fires
	 * when the JVM runs with assertions enabled, otherwise nothing is checked.
	 */
	private static void assertTest(String phone, String assertStr) {
		PhoneNumExtract phoneNumExtract = new PhoneNumExtract();
		assert phoneNumExtract.evaluate(phone).equals(assertStr) : "\n\tphone: " + phone + "  assert: " + assertStr + "  actually: " + phoneNumExtract.evaluate(phone);
	}

	/**
	 * Prints "ok" after all cases, while a mismatch stops at the first failing assert and reports
	 * the input, expected and actual values.
	 */
	public static void main(String[] args) {

		assertTest("22290001", "|");
		assertTest("9662\u00a00002", "|");
		assertTest("973080003", "|");
		assertTest("4008190004", "00086004008190004|86");
		assertTest("5328690005", "00086005328690005|86");
		assertTest("0941190006", "00086000941190006|86");
		assertTest("13530000007", "00086013530000007|86");
		assertTest("053286980008", "00086053286980008|86");

		assertTest("138786730009", "|");
		assertTest("+85296690010", "00085200096690010|852");
		assertTest("+13052440011", "|");
		assertTest("+66933160012", "|");
		assertTest("8613405970013", "00086013405970013|86");
		assertTest("+65\u00a08351\u00a00014", "00065000083510014|65");
		assertTest("1(346)3130015", "00086013463130015|86");
		assertTest("0085229170016", "|");
		assertTest("1(800)1030017", "00086018001030017|86");
		assertTest("+8613476650018", "00086013476650018|86");
		assertTest("(0571)28030019", "00086057128030019|86");
		assertTest("00886224230020", "00088600224230020|886");
		assertTest("008613929090021", "00086013929090021|86");
		assertTest("+86\u00a018276150022", "00086018276150022|86");
		assertTest("1\u00a0(520)\u00a02500023", "00086015202500023|86");
		assertTest("106590256200024", "|");
		assertTest("+57(321)7360025", "00057003217360025|57");
		assertTest("1795113884620026", "00086013884620026|86");
		assertTest("00\u00a0852\u00a05616\u00a00027", "00085200056160027|852");
		assertTest("6227073786620028", "|");
		assertTest("1259313918070029", "00086013918070029|86");
		assertTest("1065902551990030", "|");
		assertTest("17951051888450031", "00086051888450031|86");
		assertTest("+57\u00a0(318)\u00a06330032", "00057003186330032|57");
		assertTest("00\u00a086\u00a015805040033", "00086015805040033|86");
		assertTest("00\u00a044\u00a07858\u00a0510034", "00044007858510034|44");
		assertTest("96882913430700035", "00086013430700035|86");
		assertTest("62179930000210036", "|");
		assertTest("+8621616118660037", "|");
		assertTest("10423200460080038", "|");
		assertTest("125930085228770039", "|");
		assertTest("00\u00a01\u00a0(702)\u00a05280040", "|");//座机
		assertTest("6230771110000360041", "|");
		assertTest("00345\u00a086\u00a018397920042", "|");

		assertTest("4d04f9a853c273b78fd70f9d10b46901", "4d04f9a853c273b78fd70f9d10b46901|");
		System.out.println("ok");
	}
}
