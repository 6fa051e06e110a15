/*
 * Runs LatestPartition as a temporary Spark SQL function against a Hive table whose partitions are
 * added out of date order, so the expected values can't come from insertion order.
 */
package com.elvano.mob.java.udf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;
import org.junit.jupiter.api.Test;

public class LatestPartitionTest {

	@Test
	public void latestValueOfTheFirstOrTheNamedPartitionColumn() {
		SparkSession spark = SparkSession.builder().enableHiveSupport().getOrCreate();
		spark.sql("CREATE DATABASE IF NOT EXISTS lp_db");
		spark.sql("DROP TABLE IF EXISTS lp_db.events");
		spark.sql("CREATE TABLE lp_db.events (a string) PARTITIONED BY (dt string, hr string)");
		spark.sql("ALTER TABLE lp_db.events ADD PARTITION (dt='2020-01-01', hr='09') "
				+ "PARTITION (dt='2020-01-03', hr='23') PARTITION (dt='2020-01-02', hr='10')");
		spark.sql("CREATE TEMPORARY FUNCTION latest AS 'com.elvano.mob.java.udf.LatestPartition'");
		Row row = spark.sql("SELECT latest('lp_db', 'events'), latest('lp_db', 'events', 'hr')").head();
		assertEquals("2020-01-03", row.getString(0));
		assertEquals("23", row.getString(1));
		// ':' is path-escaped in the partition name and comes back as it was
		spark.sql("ALTER TABLE lp_db.events ADD PARTITION (dt='2020-01-04 08:30', hr='01')");
		// hr now comes back as 01, below the earlier 23, so the named column is read from the
		// latest partition rather than maximised on its own.
		row = spark.sql("SELECT latest('lp_db', 'events'), latest('lp_db', 'events', 'hr')").head();
		assertEquals("2020-01-04 08:30", row.getString(0));
		assertEquals("01", row.getString(1));
	}
}
