package com.elvano.mob.stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;

/**
 * Stand-in for the Hive command line, which does not run here: takes SQL statements as
 * {@code -e "...; ..."} or {@code -f file.sql}, runs each in order on one Hive-enabled
 * SparkSession and prints each result row, tab-separated.
 */
public class SqlRunner {

	public static void main(String[] args) throws Exception {
		if (args.length != 2 || !(args[0].equals("-e") || args[0].equals("-f"))) {
			throw new IllegalArgumentException("Usage: SqlRunner -e \"<statements>\" | -f <file.sql>");
		}
		String sql = args[0].equals("-e") ? args[1]
				: new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		SparkSession spark = SparkSession.builder().appName("SqlRunner").enableHiveSupport().getOrCreate();
		try {
			for (String statement : split(sql)) {
				for (Row row : spark.sql(statement).collectAsList()) {
					System.out.println(row.mkString("\t"));
				}
			}
		} finally {
			spark.stop();
		}
	}

	/** Splits on semicolons outside quotes, dropping "--" comment lines and empty statements. */
	static List<String> split(String sql) {
		List<String> statements = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		char quote = 0;
		for (String line : sql.split("\n", -1)) {
			if (quote == 0 && line.trim().startsWith("--")) {
				continue;
			}
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (quote != 0 && c == '\\' && i + 1 < line.length()) {
					current.append(c).append(line.charAt(++i));
					continue;
				}
				if (quote == 0 && c == ';') {
					add(statements, current);
					continue;
				}
				if (quote == 0 && (c == '\'' || c == '"' || c == '`')) {
					quote = c;
				} else if (c == quote) {
					quote = 0;
				}
				current.append(c);
			}
			current.append('\n');
		}
		add(statements, current);
		return statements;
	}

	private static void add(List<String> statements, StringBuilder current) {
		if (current.toString().trim().length() > 0) {
			statements.add(current.toString().trim());
		}
		current.setLength(0);
	}
}
