/*
 * Hive aggregate that profiles a numeric column. iterate counts how often each non-null value
 * occurs, terminatePartial hands out the value-to-count map, merge adds another map's counts into
 * it, and terminate turns the combined map into one semicolon-separated summary line. Hive drives
 * the Evaluator through init, then iterate or merge, then terminatePartial or terminate, and all
 * of these share the single buffer map.
 */
package com.elvano.mob.java.udaf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hive.ql.exec.UDAF;
import org.apache.hadoop.hive.ql.exec.UDAFEvaluator;

public final class AnalysisNumber extends UDAF
{
	/**
	 * 用于存储merge的计算结果
	 * 
	 */
	public static class Evaluator implements UDAFEvaluator
	{

		/**
		 * Maps each distinct value to its number of occurrences; init replaces the map, so each
		 * aggregation starts from zero.
		 */
		private HashMap<Double, Long> buffer;

		public Evaluator()
		{
			super();
			init();
		}

		public void init()
		{
			buffer = new HashMap<Double, Long>();
		}

		/**
		 * 
		 * @param inputKey
		 * @return 返回计数后的结果
		 */
		public boolean iterate(Double inputKey)
		{

			// Null inputs are skipped without being counted, so they never reach the blank total.
			if (inputKey == null)
			{
				return true;
			}
			Double key = inputKey;
			Long increment = 1L;

			if (!buffer.containsKey(key))
			{
				buffer.put(key, increment);
			}
			else
			{
				Long val = buffer.get(key);
				buffer.put(key, val + increment);
			}

			return true;
		}

		/**
		 * 返回计数后的结果
		 * 
		 * @return terminatePartial
		 */
		public HashMap<Double, Long> terminatePartial()
		{
			return buffer;
		}

		public boolean merge(HashMap<Double, Long> another)
		{
			for (Double key : another.keySet())
			{
				if (!buffer.containsKey(key))
				{
					buffer.put(key, another.get(key));
				}
				else
				{
					buffer.put(key, buffer.get(key) + another.get(key));
				}
			}
			return true;
		}

		/**
		 * 返回统计信息：空值数、总数、去重数、标准差、均值及分位点
		 * 
		 * @return 统计结果
		 */
		public String terminate()
		{
			// If no non-null rows were seen, an empty string is returned instead of a summary.
			if (buffer.size() == 0)
			{
				return "";
			}

			List<Map.Entry<Double, Long>> list = new ArrayList<Map.Entry<Double, Long>>(buffer.entrySet());
			// Sorts by value in descending order, so the cut points below are taken from the
			// largest value downwards.
			Collections.sort(list, new Comparator<Map.Entry<Double, Long>>()
			{
				public int compare(Map.Entry<Double, Long> o1, Map.Entry<Double, Long> o2)
				{
					return Double.compare(o2.getKey(), o1.getKey());
				}
			});

			Double sum = 0.0;
			Long num_blank = 0L;
			Long num_entry = 0L;
			Long num_unique = 0L;

			for (Map.Entry<Double, Long> entry : buffer.entrySet())
			{
				// Entries with exactly this key go to the blank count and are left out of the
				// mean, the unique count and the deviation.
				if (entry.getKey() == 0.99999999)
				{
					num_blank += entry.getValue();
				}
				else
				{
					num_unique += 1;
					num_entry += entry.getValue();
					sum += entry.getValue() * entry.getKey();
				}
			}
			Double mean = sum / num_entry;
			String string_split = ";";
			Double std = 0.0;
			double percent[] =
			{ 0, 0.01, 0.05, 0.25, 0.5, 0.75, 0.95, 0.99, 1.0 };
			int i = 0;
			double step_sum = 0;
			double step_percent = percent[i];

			StringBuilder myBuilder = new StringBuilder();
			StringBuilder output = new StringBuilder();

			for (Map.Entry<Double, Long> entry : list)
			{
				if (entry.getKey() == 0.99999999)
				{
					continue;
				}
				// A cut is emitted once the running count reaches floor(fraction × num_entry). For
				// example, counts 5→4 and 3→6 (num_entry 10) emit 5 for fractions 0, 0.01, 0.05
				// and 0.25, then emit 3 for the other five, nine cuts in all.
				step_sum += entry.getValue();
				// Adds count/num_entry times the squared distance from the mean, so the total is
				// the population variance; its square root is written out below.
				std += (1.0 * entry.getValue() / num_entry) * (entry.getKey() - mean) * (entry.getKey() - mean);

				// 迭代更新切割点
				while (Math.floor(step_percent * num_entry) <= step_sum && i < 9)
				{
					myBuilder.append(string_split);
					myBuilder.append(entry.getKey());
					i++;
					if (i < 9)
						step_percent = percent[i];
				}
			}

			// Result: FiledName;Number;blank;total including blanks;unique;std;mean, followed by
			// the nine cuts, each prefixed by ';'.
			output.append("FiledName");
			output.append(string_split);
			output.append("Number");
			output.append(string_split);
			output.append(num_blank);
			output.append(string_split);
			output.append(num_entry + num_blank);
			output.append(string_split);
			output.append(num_unique);
			output.append(string_split);
			output.append(Math.sqrt(std));
			output.append(string_split);
			output.append(mean);
			output.append(myBuilder);

			return output.toString();
		}
	}
}
