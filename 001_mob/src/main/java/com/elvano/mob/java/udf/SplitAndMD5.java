/*
 * Hive UDF that hashes each separator-delimited field with MD5EncryptUDF.MD5, keeping field order;
 * blank lines give an empty string.
 */
package com.elvano.mob.java.udf;

import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.hive.ql.exec.UDF;

public class SplitAndMD5 extends UDF {

	public String evaluate(final String separator, final String line,
			final String type) {
		if (StringUtils.isNotBlank(line)) {
			// split reads separator as a regular expression, while the join appends it literally.
			String[] splits = line.split(separator);
			StringBuilder buf = new StringBuilder();

			for (int i = 0; i < splits.length; i++) {
				if (0 == i) {
					buf.append(MD5EncryptUDF.MD5(splits[i], type));
				} else {
					buf.append(separator).append(
							MD5EncryptUDF.MD5(splits[i], type));
				}
			}

			return buf.toString();

		} else {
			return "";
		}

	}
}
