/*
 * Hive aggregate that sums counts per key across rows and partial results. It returns, as a
 * string, the Shannon entropy in natural-log units of each key's share of the total.
 */
package com.elvano.mob.java.udaf;

import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.hive.ql.exec.UDAF;
import org.apache.hadoop.hive.ql.exec.UDAFEvaluator;

public final class Entropy extends UDAF
{
	/**
	 * 用于存储merge的计算结果
	 * 
	 */
	public static class Evaluator implements UDAFEvaluator
	{

		private HashMap<String, Long> buffer;

		public Evaluator()
		{
			super();
			init();
		}

		public void init()
		{
			buffer = new HashMap<String, Long>();
		}

		/**
		 * 
		 * @param line
		 * @return 返回计数后的结果
		 */
		public boolean iterate(final String line)
		{
			if (line == null)
			{
				return true;
			}
			// A line "key<TAB>n" adds n to key; a line with any other number of fields adds 1 to
			// its first field. A non-numeric n makes Long.valueOf throw.
			String[] key_value = line.split("\t");
			final String key = key_value[0];
			final Long count;
			if (key_value.length == 2)
			{
				count = Long.valueOf(key_value[1]);
			}
			else
			{
				count = 1L;
			}

			if (!buffer.containsKey(key))
			{
				buffer.put(key, count);
			}
			else
			{
				Long val = buffer.get(key);
				buffer.put(key, val + count);
			}

			return true;
		}

		/**
		 * 返回计数后的结果
		 * 
		 * @return buffer
		 */
		public HashMap<String, Long> terminatePartial()
		{
			return buffer;
		}

		public boolean merge(HashMap<String, Long> another)
		{
			// A null partial result is skipped.
			if (another == null)
			{
				return true;
			}
			for (String key : another.keySet())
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
		 * 返回熵值
		 * 
		 * @return entropy
		 */
		public String terminate()
		{
			if (buffer.size() == 0)
			{
				// If no rows were counted, the result is null.
				return null;
			}
			return getEntropy(buffer);
		}

		public String getEntropy(final HashMap<String, Long> buffer)
		{
			if (buffer.isEmpty())
			{
				return null;
			}
			Long sum = 0L;
			for (final Map.Entry<String, Long> entry : buffer.entrySet())
			{
				sum += entry.getValue();
			}
			double En = 0.0;
			double p = 0.0;
			for (final Map.Entry<String, Long> entry : buffer.entrySet())
			{
				// Each key contributes -p·ln p, with p its share of the total; for example, two
				// keys with equal counts give 2 × 0.5 × ln 2 ≈ 0.693.
				p = (double) entry.getValue() / sum;
				En -= 1.0 * p * Math.log(p);
			}
			return String.valueOf(En);
		}
	}
}
