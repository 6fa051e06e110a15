package com.mob.ipipparser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the IP database reader, which no registry here serves. It looks an IPv4 address up
 * in a plain table, one range a line: start IP, end IP, country, province, city, provider,
 * tab-separated. The table is the file named by the system property {@code ipip.table}, or else
 * the small sample shipped beside this class.
 */
public class IpTools {

	private static TreeMap<Long, String[]> ranges;

	/** The range holding the address, or null when none does; bad input throws. */
	public static NetProvider getNetProvider(String ip) {
		long value = toLong(ip);
		Map.Entry<Long, String[]> entry = table().floorEntry(value);
		if (entry == null || value > toLong(entry.getValue()[1])) {
			return null;
		}
		String[] f = entry.getValue();
		return new NetProvider(f[2], f[3], f[4], f[5]);
	}

	private static long toLong(String ip) {
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4) {
			throw new IllegalArgumentException("not an IPv4 address: " + ip);
		}
		long value = 0;
		for (String part : parts) {
			int octet = Integer.parseInt(part);
			if (octet < 0 || octet > 255) {
				throw new IllegalArgumentException("not an IPv4 address: " + ip);
			}
			value = value * 256 + octet;
		}
		return value;
	}

	private static synchronized TreeMap<Long, String[]> table() {
		if (ranges == null) {
			TreeMap<Long, String[]> loaded = new TreeMap<>();
			String file = System.getProperty("ipip.table");
			try (InputStream in = file != null ? new FileInputStream(file) : IpTools.class.getResourceAsStream("ip-sample.txt");
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] f = line.split("\t", -1);
					if (f.length == 6) {
						loaded.put(toLong(f[0]), f);
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			ranges = loaded;
		}
		return ranges;
	}
}
