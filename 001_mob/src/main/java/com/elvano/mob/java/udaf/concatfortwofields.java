package com.elvano.mob.java.udaf;

import com.elvano.mob.java.udfdepend.TagTfidfObj;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.apache.hadoop.hive.ql.exec.UDAF;
import org.apache.hadoop.hive.ql.exec.UDAFEvaluator;

/**
 * Hive aggregate that joins index=value pairs and returns them ordered by value, optionally cut to
 * a share of the total.
 */
public class concatfortwofields extends UDAF {

	public static class ConcatUDAFEvaluator implements UDAFEvaluator {

		/**
		 * The last threshold set by iterate, or carried in by merge from the partials.
		 */
		double threshold = 0.8;

		/**
		 * The partial result of the aggregation is stored in PartialResult.
		 */
		public static class PartialResult {
			String result;
			String delimiter;
			double threshold;
		}

		private PartialResult partial;

		public void init() {
			partial = null;
		}

		/**
		 * Iterate through one row of original data.
		 */
		public boolean iterate(String ind, String value, String deli, String inputthreshold) {
			threshold = Double.valueOf(inputthreshold);
			String v_str = null;
			if (value == null) {
				return true;
			} else {
				BigDecimal bd = new BigDecimal(value);
				String v_str_tmp = bd.toPlainString();
				// Keeps the first six characters of the plain decimal, e.g. 0.123456 becomes
				// 0.1234.
				if (v_str_tmp.length() > 6) {
					v_str = v_str_tmp.substring(0, 6);
				} else {
					v_str = v_str_tmp;
				}

			}

			if (v_str == null || v_str.equalsIgnoreCase(""))
				return true;

			if (partial == null) {
				partial = new PartialResult();
				partial.result = "";
				// Delimiter is fixed by the first non-null row; later deli arguments are ignored.
				if (deli == null || deli.equals("")) {
					partial.delimiter = ",";
				} else {
					partial.delimiter = deli;
				}

			}
			partial.threshold = threshold;
			if (partial.result.length() > 0) {
				partial.result = partial.result.concat(partial.delimiter);
			}
			partial.result = partial.result.concat(ind + "=" + v_str);
			return true;
		}

		/**
		 * Terminate a partial aggregation and return the state, which is null
		 * if no rows were aggregated.
		 */
		public PartialResult terminatePartial() {
			return partial;
		}

		/**
		 * Merge with a partial aggregation.
		 */
		public boolean merge(PartialResult other) {
			if (other == null) {
				return true;
			}
			threshold = other.threshold;
			if (partial == null) {
				partial = new PartialResult();
				partial.result = other.result;
				partial.delimiter = other.delimiter;
			} else {
				if (partial.result.length() > 0) {
					partial.result = partial.result.concat(partial.delimiter);
				}
				// Joins partials with this side's delimiter, keeping the other partial's own text
				// unchanged.
				partial.result = partial.result.concat(other.result);
			}
			partial.threshold = threshold;
			return true;
		}

		/**
		 * Terminates the aggregation and return the final result: the indexes
		 * and the tfidf scores, each comma separated in descending order of
		 * tfidf score, joined by "=". With more than 40 entries only the top
		 * entries up to the threshold share of the tfidf sum are kept.
		 */
		public String terminate() {
			if (partial == null || partial.result.length() < 1) {
				return "";
			}
			String[] parts = partial.result.split(Pattern.quote(partial.delimiter), -1);
			LinkedList<TagTfidfObj> list = new LinkedList<TagTfidfObj>();
			double tfidf_sum = 0;
			for (String part : parts) {
				String[] elem = part.split("=", -1);
				TagTfidfObj obj = new TagTfidfObj();
				obj.setIndex(Integer.valueOf(elem[0]));
				obj.setTfidf(Double.valueOf(elem[1]));
				list.add(obj);
				tfidf_sum += Double.valueOf(elem[1]);
			}
			Collections.sort(list, new Comparator<TagTfidfObj>() {
				public int compare(TagTfidfObj arg0, TagTfidfObj arg1) {
					return arg1.getTfidf().compareTo(arg0.getTfidf());
				}
			});
			StringBuffer sbind = new StringBuffer();
			StringBuffer sbval = new StringBuffer();
			StringBuffer sbres = new StringBuffer();
			boolean firstflag = true;
			double tfidf_sum_part = 0.000;			
			// With more than 40 entries, entries are taken from largest down until the running
			// share reaches threshold; the entry crossing it is still included, e.g. 0.5 then 0.4
			// with threshold 0.8 keeps both.
			if (list.size() > 40) {
				for (TagTfidfObj item : list) {
					if (tfidf_sum_part / tfidf_sum < threshold) {
						tfidf_sum_part += item.getTfidf();
						if (firstflag) {
							firstflag = false;
						}
						else{
							sbind.append(",");
							sbval.append(",");
						}
						sbind.append(item.getIndex().toString());
						sbval.append(item.getTfidf().toString());
					} else {
						break;
					}
				}
			} else {
				for (TagTfidfObj item : list) {
					if (firstflag) {
						firstflag = false;
					}
					else{
						sbind.append(",");
						sbval.append(",");
					}
					sbind.append(item.getIndex().toString());
					sbval.append(item.getTfidf().toString());
				}
			}
			sbres.append(sbind.toString());
			sbres.append("=");
			sbres.append(sbval.toString());

			// Overwrites the partial, so a second terminate call would reparse the formatted
			// output.
			partial.result = sbres.toString();

			return partial.result;
		}

	}

}
