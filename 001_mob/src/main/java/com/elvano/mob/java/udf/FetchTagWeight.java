/*
 * Looks up the numeric weight of one tag in a string of the form "name1,name2=w1,w2", pairing
 * names with weights by position.
 */
package com.elvano.mob.java.udf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hive.ql.exec.UDF;

public class FetchTagWeight extends UDF {

    public Float evaluate(String tagName, String tags) {
        if (tagName == null || tags == null) {
            return null;
        }
        List<String> tagNames = new ArrayList<String>();
        List<String> weights = new ArrayList<String>();

        // tag names
        tagNames = Arrays.asList(tags.split("=")[0].split(","));

        // values
        weights = Arrays.asList(tags.split("=")[1].split(","));

        // Lists of unequal length give null rather than a partial pairing.
        if (tagNames.size() != weights.size()) {
            return null;
        }

        // merge name and value
        Map<String, String> tagKVs = new HashMap<String, String>();
        // A repeated name keeps the weight of its last occurrence.
        for (int i = 0; i < tagNames.size(); i++) {
            tagKVs.put(tagNames.get(i), weights.get(i));
        }

        String tagValue = null;
        if (tagKVs.containsKey(tagName)) {
            tagValue = tagKVs.get(tagName);
        }

        // An absent tag gives null. In the main example "631" is the third name, so it yields the
        // third weight, 0.425.
        return tagValue == null ? null : Float.valueOf(tagValue);

    }

    public static void main(String[] args) {

        FetchTagWeight fetchTagWeight = new FetchTagWeight();
        System.out.println(fetchTagWeight.evaluate("631", "201,301,631=0.123,0.321,0.425"));


    }

}
