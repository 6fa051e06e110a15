package com.elvano.mob.java.udf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mapping tables are read from /user/hive/warehouse, which the test core-site.xml maps to target/user. */
public class MappingTableTest {

	static void write(String table, String... rows) throws IOException {
		Path dir = Paths.get("user/hive/warehouse", table);
		Files.createDirectories(dir);
		Files.write(dir.resolve("000000_0"), Arrays.asList(rows), StandardCharsets.UTF_8);
	}

	@BeforeAll
	static void writeTables() throws IOException {
		write("rp_mobeye_o2o.db/mapping_area",
				String.join("\u0001", "1", "", "", "", "中国", "广东", "深圳", "1", "44", "4403", "440305", "中国", "广东省", "深圳市", "南山区"),
				String.join("\u0001", "2", "", "", "", "中国", "浙江", "杭州", "1", "33", "3301"),
				// a city-level row, whose district fields are empty
				String.join("\u0001", "3", "", "", "", "中国", "江苏", "南京", "1", "32", "3201", "", "中国", "江苏省", "南京市", ""));
		write("rp_sdk_mobeye.db/mapping_city_sdk",
				String.join("\u0001", "中国", "广东", "深圳", "1", "44", "4403"),
				String.join("\u0001", "中国", "浙江", "未知", "1", "33", "33xx"));
	}

	@Test
	public void convertsNamesToCodesAndBackForIpAndPoi() {
		CNCodeConvertUDF udf = new CNCodeConvertUDF();
		assertEquals("1,44,4403", udf.evaluate("中国", "广东", "深圳", null, "ip").toString());
		assertEquals("1,44,4403,440305", udf.evaluate("中国", "广东省", "深圳市", "南山区", "POI").toString());
		assertEquals("1,33,null", udf.evaluate("中国", "浙江", "", null, "ip").toString());
		assertEquals("中国,浙江,杭州", udf.evaluate("3301", "ip").toString());
		assertEquals("中国,广东省,深圳市,南山区", udf.evaluate("440305", "poi").toString());
		assertEquals(",,,", udf.evaluate("999", "poi").toString());
		assertEquals(",,", udf.evaluate("", "ip").toString());
		assertEquals("中国,江苏省,南京市,null", udf.evaluate("3201", "poi").toString());
		assertEquals("1,32,3201,null", udf.evaluate("中国", "江苏省", "南京市", "", "poi").toString());
	}

	@Test
	public void resolvesAnIpToItsPlaceAndCodes() {
		IPToCityUDF udf = new IPToCityUDF();
		assertEquals("中国,广东,深圳,电信", udf.evaluate("192.0.2.7").toString());
		assertEquals("1,44,4403,电信", udf.evaluate("192.0.2.7", true).toString());
		// no city in the range: the province's codes
		assertEquals("1,33,null,联通", udf.evaluate("198.51.100.200", true).toString());
		assertEquals(",,,", udf.evaluate("10.0.0.1", true).toString());
		assertEquals(",,,", udf.evaluate("not an ip").toString());
	}
}
