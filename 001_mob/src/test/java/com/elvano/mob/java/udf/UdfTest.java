package com.elvano.mob.java.udf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.hadoop.io.Text;
import org.junit.jupiter.api.Test;

import com.elvano.mob.java.udfdepend.AesUtils;
import com.elvano.mob.java.udfdepend.GraphicalMain;

public class UdfTest {

	static double[] latLon(Text text) {
		return Arrays.stream(text.toString().split(",")).mapToDouble(Double::parseDouble).toArray();
	}

	@Test
	public void coordConvertorChainsAndInvertsTheDatums() {
		CoordConvertor udf = new CoordConvertor();
		double[] gcj = latLon(udf.evaluate(22.54, 113.93, "WGS84", "GCJ02"));
		assertNotEquals(22.54, gcj[0]);
		double[] bd = latLon(udf.evaluate(gcj[0], gcj[1], "gcj02", "bd09"));
		assertArrayEquals(bd, latLon(udf.evaluate(22.54, 113.93, "wgs84", "BD09")), 1e-12);
		assertArrayEquals(gcj, latLon(udf.evaluate(bd[0], bd[1], "BD09", "GCJ02")), 1e-5);
		// outside China WGS84 and GCJ02 are the same
		assertArrayEquals(new double[] { 48.85, 2.35 }, latLon(udf.evaluate(48.85, 2.35, "WGS84", "GCJ02")), 0);
		assertThrows(IllegalArgumentException.class, () -> udf.evaluate(22.54, 113.93, "GCJ02", "WGS84"));
	}

	@Test
	public void geohashOfAPointAndTheCentreOfItsCell() {
		assertEquals("wtw3sj", new GetGeoHash().evaluate("31.2304", "121.4737", 6));
		assertEquals("", new GetGeoHash().evaluate("", "121.4737", 6));
		assertEquals("", new GetGeoHash().evaluate("north", "121.4737", 6));
		GeoHashCenterPointUDF centre = new GeoHashCenterPointUDF();
		assertEquals("22.541199,113.933716,ws100x", centre.evaluate("22.54", "113.93", 6).toString());
		assertEquals("22.541199,113.933716,ws100x", centre.evaluate("113.93,22.54", 6).toString());
	}

	@Test
	public void pointInPolygonsCountsTheEdgeAsInside() {
		IsPointInPolygon udf = new IsPointInPolygon();
		Text square = new Text("113,22;114,22;114,23;113,23");
		assertEquals("1", udf.evaluate(new Text("113.5,22.5"), square).toString());
		assertEquals("0", udf.evaluate(new Text("115,22.5"), square).toString());
		assertEquals("1", udf.evaluate(new Text("113,22.5"), square).toString());
		assertEquals("1", udf.evaluate(new Text("114,23"), square).toString());
		// straight above the bottom vertex and below the top one
		assertEquals("1", udf.evaluate(new Text("0,0.5"), new Text("0,-1;1,0;0,1;-1,0")).toString());
		assertEquals(",1,0", GraphicalMain.evaluate("22.5,113.5", "[22,113],[22,114],[23,114],[23,113]#[30,120],[30,121],[31,121]"));
	}

	@Test
	public void nearestStationAndItsDistance() {
		String[] result = new getNearestStation().evaluate(new Text("22.54:113.93"), new Text("\"a:22.5:113.9\",\"b:22.6:114.0\"")).toString().split(";");
		assertEquals("a:22.5:113.9", result[0]);
		// about 4.4 km north-south and 3.1 km east-west
		assertEquals(5435.3, Double.parseDouble(result[1]), 0.1);
	}

	@Test
	public void tagWeightByName() {
		FetchTagWeight udf = new FetchTagWeight();
		assertEquals(0.425f, udf.evaluate("631", "201,301,631=0.123,0.321,0.425"));
		assertNull(udf.evaluate("999", "201,301,631=0.123,0.321,0.425"));
		assertNull(udf.evaluate("201", "201,301=0.123"));
	}

	@Test
	public void splitAndMd5EachPiece() {
		SplitAndMD5 udf = new SplitAndMD5();
		assertEquals("c0f1b6a831c399e2,e6ae2fec3ad71c77", udf.evaluate(",", "a,b", "16"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661,92eb5ffee6ae2fec3ad71c777531578f", udf.evaluate(",", "a,b", "32"));
		assertEquals("", udf.evaluate(",", " ", "32"));
	}

	@Test
	public void phoneNumExtractSelfCheckAndRules() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			PhoneNumExtract.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("ok", printed.toString().trim());
		PhoneNumExtract udf = new PhoneNumExtract();
		assertEquals("00088600912345678|886", udf.evaluate("+886 912 345 678"));
		assertEquals("00085300066123456|853", udf.evaluate("+853-6612-3456"));
		assertEquals("00085300066123456|853", udf.evaluate("+85366123456"));
		assertEquals("|", udf.evaluate(null));
	}

	@Test
	public void phoneFilterProcessAndMac() throws Exception {
		assertEquals("00086013800138000", new phonefilter().evaluate("+86 138 0013 8000"));
		assertEquals("00886900012345678", new phonefilter().evaluate("0912345678"));
		assertEquals("00", new phonefilter().evaluate("12345"));
		phoneprocess process = new phoneprocess();
		assertEquals("+8613800138000", process.evaluate("+8613800138000", "duid", "13900139000"));
		assertEquals("13900139000", process.evaluate("", "duid", "13900139000"));
		assertEquals("duid", process.evaluate("n/a", "duid", "n/a"));
		assertEquals("aa:bb", new macprocess().evaluate("aa\u0000:bb"));
		assertEquals("", new macprocess().evaluate("null"));
	}

	@Test
	public void aesEncodesAndDecodesInCbc() throws Exception {
		AesUtils aes = AesUtils.getInstance("0123456789abcdef", "fedcba9876543210");
		assertEquals("Wfcf7cxXBUcok+wvEO9tng==", aes.encode("hello 你好"));
		assertEquals("hello 你好", aes.decode("Wfcf7cxXBUcok+wvEO9tng=="));
		AesUtils other = AesUtils.getInstance("fedcba9876543210", "fedcba9876543210");
		assertNotEquals("Wfcf7cxXBUcok+wvEO9tng==", other.encode("hello 你好"));

		// one instance shared by two threads at once
		Future<?> done = Executors.newSingleThreadExecutor().submit(() -> {
			for (int i = 0; i < 20000; i++) {
				assertEquals("hello 你好", aes.decode(aes.encode("hello 你好")));
			}
			return null;
		});
		for (int i = 0; i < 20000; i++) {
			assertEquals("hello 你好", aes.decode(aes.encode("hello 你好")));
		}
		done.get();
	}
}
