/*
 * Checks PhoneNumExtract's output on numbers for five calling codes, on a hex string and on
 * non-matching digits, and checks that its main prints only ok.
 */
package com.elvano.mob.java.udf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class PhoneNumExtractTest {

	@Test
	public void eachRegionRule() {
		PhoneNumExtract udf = new PhoneNumExtract();
		// Each match here is 17 digits: 000, the calling code, then the national number
		// zero-padded, a bar and the bare code; here 00086 + 013800138000.
		assertEquals("00086013800138000|86", udf.evaluate("+86 138-0013-8000"));
		assertEquals("00086053286980008|86", udf.evaluate("0532 8698 0008"));
		assertEquals("00088600912345678|886", udf.evaluate("00886 912 345 678"));
		assertEquals("00085200096690010|852", udf.evaluate("+852 9669 0010"));
		assertEquals("00085300066123456|853", udf.evaluate("+85366123456"));
		assertEquals("00044007858510034|44", udf.evaluate("+44 7858 510034"));
		// The hex string is trimmed and lower-cased, and nothing follows the bar.
		assertEquals("4d04f9a853c273b78fd70f9d10b46901|", udf.evaluate(" 4D04F9A853C273B78FD70F9D10B46901 "));
		assertEquals("|", udf.evaluate("22295555"));
		assertEquals("|", udf.evaluate("6227073786625555"));
	}

	@Test
	public void selfCheckPrintsOk() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			PhoneNumExtract.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("ok", printed.toString().trim());
	}
}
