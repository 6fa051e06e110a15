/*
 * Tests the AnalysisNumber, AnalysisString, Entropy and concatfortwofields aggregates; rows are
 * split between two evaluators, so each expected string holds only if partial state survives
 * terminatePartial and merge.
 */
package com.elvano.mob.java.udaf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Each aggregate as Hive runs it: iterate on two evaluators, merge one's partial into the other, terminate. */
public class UdafTest {

	@Test
	public void analysisNumberProfilesNonBlankValuesAndSkipsNulls() {
		AnalysisNumber.Evaluator a = new AnalysisNumber.Evaluator();
		AnalysisNumber.Evaluator b = new AnalysisNumber.Evaluator();
		a.iterate(1.5);
		a.iterate(2.5);
		b.iterate(3.5);
		b.iterate(null);
		b.iterate(0.99999999);
		// Mean 2.5 and population standard deviation √(2/3) ≈ 0.8165 are those of 1.5, 2.5 and 3.5
		// alone, so 0.99999999 enters neither them nor the quantiles.
		a.merge(b.terminatePartial());
		// blanks; total; distinct; std; mean; quantiles 0 to 1 read from the largest value down
		assertEquals("FiledName;Number;1;4;3;0.816496580927726;2.5;3.5;3.5;3.5;3.5;3.5;2.5;2.5;2.5;1.5", a.terminate());
	}

	@Test
	public void analysisStringKeepsTheFiveMostAndFiveLeastFrequent() {
		AnalysisString.Evaluator a = new AnalysisString.Evaluator();
		AnalysisString.Evaluator b = new AnalysisString.Evaluator();
		String[] keys = { "a", "b", "c", "d", "e", "f", "g" };
		// Key i gets 7 - i rows, alternating between a and b, so counts run from a=7 down to g=1.
		for (int i = 0; i < keys.length; i++) {
			for (int n = 0; n < 7 - i; n++) {
				(n % 2 == 0 ? a : b).iterate(keys[i]);
			}
		}
		b.iterate("");
		b.iterate("");
		b.iterate(null);
		// Total 30 is the 28 keyed rows plus the two empty strings, which also make the blank
		// count 2; the null adds to neither.
		a.merge(b.terminatePartial());
		assertEquals("FiledName;String;2;30;7;;a#7;b#6;c#5;d#4;e#3;c#5;d#4;e#3;f#2;g#1", a.terminate());
	}

	@Test
	public void entropyOfKeyCounts() {
		Entropy.Evaluator a = new Entropy.Evaluator();
		Entropy.Evaluator b = new Entropy.Evaluator();
		// The tab-separated 3 weighs key a as three rows, so with b counted twice the shares are
		// 3/5 and 2/5.
		a.iterate("a\t3");
		a.iterate(null);
		b.iterate("b");
		b.iterate("b");
		a.merge(b.terminatePartial());
		assertEquals(-(0.6 * Math.log(0.6) + 0.4 * Math.log(0.4)), Double.parseDouble(a.terminate()), 1e-12);
	}

	@Test
	public void concatOrdersPairsByValueWithItsOwnDelimiter() {
		concatfortwofields.ConcatUDAFEvaluator a = new concatfortwofields.ConcatUDAFEvaluator();
		concatfortwofields.ConcatUDAFEvaluator b = new concatfortwofields.ConcatUDAFEvaluator();
		a.init();
		b.init();
		a.iterate("1", "0.5", ";", "0.8");
		a.iterate("9", null, ";", "0.8");
		b.iterate("2", "0.25", ";", "0.8");
		b.iterate("3", "0.1234567", ";", "0.8");
		a.merge(b.terminatePartial());
		// Values come out in descending order, the null-valued key 9 is left out, and 0.1234567 is
		// cut to 0.1234, not rounded to 0.1235.
		assertEquals("1,2,3=0.5,0.25,0.1234", a.terminate());
	}

	@Test
	public void concatPast40EntriesKeepsTheTopUpToTheThresholdShare() {
		concatfortwofields.ConcatUDAFEvaluator a = new concatfortwofields.ConcatUDAFEvaluator();
		a.init();
		a.iterate("1", "40", null, "0.5");
		a.iterate("2", "30", null, "0.5");
		for (int i = 3; i <= 41; i++) {
			a.iterate(String.valueOf(i), "1", null, "0.5");
		}
		// 40/109 is under half, so 30 is taken too, crossing it
		assertEquals("1,2=40.0,30.0", a.terminate());
		// the reduce side gets the threshold from the partial, not from another query's rows
		a.init();
		// The 41 rows total 40 + 40 = 80, and 40/80 = 0.5 already reaches 0.3, so key 1 alone is
		// kept.
		for (int i = 1; i <= 41; i++) {
			a.iterate(String.valueOf(i), i == 1 ? "40" : "1", null, "0.3");
		}
		new concatfortwofields.ConcatUDAFEvaluator().iterate("1", "1", null, "1.0");
		concatfortwofields.ConcatUDAFEvaluator reducer = new concatfortwofields.ConcatUDAFEvaluator();
		reducer.init();
		reducer.merge(a.terminatePartial());
		assertEquals("1=40.0", reducer.terminate());
	}
}
