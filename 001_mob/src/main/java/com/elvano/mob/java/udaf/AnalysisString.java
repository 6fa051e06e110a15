/*
 * Hive aggregate that profiles a string column. iterate and merge fill a shared map from each
 * non-null string to its count. terminate reports the blank, total and distinct counts plus the
 * five most and five least frequent non-empty strings. Those ten are gathered in one pass over the
 * map into two five-slot halves of parallel key and count arrays, with find_extreme tracking which
 * slot to overwrite next, and are then sorted before being written out.
 */
package com.elvano.mob.java.udaf;

import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.hive.ql.exec.UDAF;
import org.apache.hadoop.hive.ql.exec.UDAFEvaluator;

public final class AnalysisString extends UDAF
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
		 * @param inputKey
		 * @return 返回计数后的结果
		 */
		public boolean iterate(String inputKey)
		{
			// Null is ignored, while the empty string is counted and later reported as blank.
			if (inputKey == null)
			{
				return true;
			}
			String key = inputKey;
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
		public HashMap<String, Long> terminatePartial()
		{
			return buffer;
		}

		public boolean merge(HashMap<String, Long> another)
		{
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
		 * Returns the index of the smallest value, or of the largest when reverse is set; ties keep
		 * the earliest index. Scans [start, end).
		 */
		public int find_extreme(Long aa[], int start, int end, boolean reverse)
		{
			// If end is not greater than start + 1, neither loop runs and start is returned.
			int i_replace = start;

			if (reverse)
			{
				for (int i = start + 1; i < end; i++)
				{
					if (aa[i] > aa[i_replace])
					{
						i_replace = i;
					}
				}
			}
			else
			{
				for (int i = start + 1; i < end; i++)
				{
					if (aa[i] < aa[i_replace])
					{
						i_replace = i;
					}
				}
			}
			return i_replace;
		}

		/**
		 * 按照计数返回top5和bot5
		 * 
		 * @return top5和bot5
		 */
		public String terminate()
		{
			if (buffer.size() == 0)
			{
				// With no rows, a fixed template with empty fields is returned instead of the
				// semicolon format.
				return "{ \"Name\": \"filed_name\"," + "\"Type\": \"\"," + 
						"\"num_blank\": \"\"," +
						"\"num_entry\": \"\"," + 
						"\"num_unique\": \"\"}";
			}
			// Slots 0–4 hold the most frequent keys seen and slots 5–9 the least frequent; keys
			// and counts share indexes.
			String[] key_array =
			{ "", "", "", "", "", "", "", "", "", "" };
			Long[] value_array =
			{ 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l };
			// i_replace_top points at the smallest count among slots 0–4 and i_replace_bot at the
			// largest among slots 5–9, which is the slot each new entry must beat.
			int i_replace_top = 0;
			int i_replace_bot = 5;
			int i_entry = 0;
			Long num_entry = 0l;
			Long num_blank = 0l;
			Long num_unique = 0l;

			for (Map.Entry<String, Long> entry : buffer.entrySet())
			{
				// Empty strings count as blanks.
				if (entry.getKey().length() == 0)
				{
					num_blank += entry.getValue();
				}
				else
				{
					num_entry += entry.getValue();
					num_unique += 1;
					
					// The first five non-blank keys fill both halves. For example, counts
					// 3,1,7,2,5 give i_replace_top 1 (count 1) and i_replace_bot 7 (count 7). A
					// later count 4 then replaces slot 1, moving the top minimum to slot 3 (count
					// 2), and replaces slot 7, moving the bottom maximum to slot 9 (count 5).
					if(i_entry<5)
					{
						key_array[i_entry] = entry.getKey();
						key_array[i_entry + 5] = entry.getKey();
						
						value_array[i_entry] = entry.getValue();
						value_array[i_entry + 5] = entry.getValue();
						i_entry++;
						// With fewer than five non-blank keys this never happens, and the unfilled
						// slots keep an empty key with count 0 in the output.
						if (i_entry == 5)
						{
							i_replace_top = find_extreme(value_array, 0, 5, false);
							i_replace_bot = find_extreme(value_array, 5, 10, true);
						}
					}
					else
					{
						// The comparisons are strict, so a count equal to the current boundary
						// never displaces a key already held.
						if (entry.getValue() > value_array[i_replace_top])
						{
							key_array[i_replace_top] = entry.getKey();
							value_array[i_replace_top] = entry.getValue();
							i_replace_top = find_extreme(value_array, 0, 5, false);
						}
						
						if (entry.getValue() < value_array[i_replace_bot])
						{
							key_array[i_replace_bot] = entry.getKey();
							value_array[i_replace_bot] = entry.getValue();
							i_replace_bot = find_extreme(value_array, 5, 10, true);
						}
					}
				}
			}

			/**
			 * 排序 
			 */
			for (int i = 0; i < 5; i++)
				for (int j = i; j < 5; j++)
				{
					// A swap-based selection sort puts slots 0–4 in descending count order, so
					// slot 0 ends up with the most frequent key.
					if (value_array[i] < value_array[j])
					{
						Long temp_value = value_array[j];
						String temp_key = key_array[j];
						value_array[j] = value_array[i];
						key_array[j] = key_array[i];
						value_array[i] = temp_value;
						key_array[i] = temp_key;
					}
				}

			for (int i = 5; i < 10; i++)
				for (int j = i; j < 10; j++)
				{
					// The bottom half is also sorted in descending order, so slot 9 ends up with
					// the least frequent key.
					if (value_array[i] < value_array[j])
					{
						Long temp_value = value_array[j];
						String temp_key = key_array[j];
						value_array[j] = value_array[i];
						key_array[j] = key_array[i];
						value_array[i] = temp_value;
						key_array[i] = temp_key;
					}
				}
			
			String string_split = ";";
			StringBuilder myBuilder = new StringBuilder();
			String[] stringArray = {"\"top1\"","\"top2\"","\"top3\"","\"top4\"","\"top5\"","\"bot5\"","\"bot4\"","\"bot3\"","\"bot2\"","\"bot1\""};
			
			// Each of the ten slots is written as ';key#count': the top half first, then the
			// bottom half from larger to smaller count.
			for (int i = 0; i < 10; i++)
			{
				myBuilder.append(string_split);
				myBuilder.append(key_array[i]);
				myBuilder.append("#");
				myBuilder.append(value_array[i]);
			}

			StringBuilder output = new StringBuilder();
			// Result prefix: FiledName;String;blank;total including blanks;unique; followed by the
			// ten key#count pairs.
			output.append("FiledName");
			output.append(string_split);
			output.append("String");
			output.append(string_split);
			output.append(num_blank);
			output.append(string_split);
			output.append(num_entry + num_blank);
			output.append(string_split);
			output.append(num_unique);
			output.append(string_split);
			output.append(myBuilder);
			
			return output.toString();
		}
	}
}
