/*
 * Hive UDF that asks the current session's metastore client for a table's partition names and
 * returns a value taken from the last name in that list. Each name is split into "/"-separated
 * key=value pairs, and the chosen value is unescaped before it is returned. The two-argument form
 * takes the value of the first pair. The three-argument form takes the value of the pair whose key
 * is given. Both forms write into the one shared result, so each returned Text is overwritten by
 * the next call.
 */
package com.elvano.mob.java.udf;

import java.util.List;

import org.apache.hadoop.hive.common.FileUtils;
import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.hive.ql.metadata.Hive;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.session.SessionState;
import org.apache.hadoop.io.Text;

public class LatestPartition extends UDF {

    /**
     * One Text is reused across calls and emptied at the start of each, so a call that finds
     * nothing returns an empty value.
     */
    private final Text result = new Text();

    public Text evaluate(Text dbname, Text tblname) throws HiveException {
        result.clear();
        SessionState ss = SessionState.get();
        // Outside a Hive session there is no configuration, and the empty result is returned.
        if (ss != null && ss.getConf() != null) {
            Hive h = Hive.get(ss.getConf());
            // Short.MAX_VALUE caps the fetch at 32767 names, and the last of those returned is the
            // one used.
            List<String> partitions = h.getPartitionNames(dbname.toString(), tblname.toString(), Short.MAX_VALUE);
            if (partitions != null && partitions.size() > 0) {
                String lastpar = partitions.get(partitions.size() - 1);
                if (lastpar != null) {
                    // For example, "region=east/hour=3" splits into "region=east" and "hour=3",
                    // and the first of these gives "east".
                    String[] partitionColumns = lastpar.split("/");
                    if (partitionColumns != null && partitionColumns.length > 0 && partitionColumns[0] != null) {
                        String[] first = partitionColumns[0].split("=");
                        // Exactly two parts are required, so a pair such as "k=" yields one part
                        // (split drops trailing empties) and leaves the result empty.
                        if (first != null && first.length == 2) {
                            String par = FileUtils.unescapePathName(first[1]);
                            result.set(par);
                        }
                    }
                }
            }
        }
        return result;
    }

    public Text evaluate(Text dbname, Text tblname, Text partiName) throws HiveException {
        result.clear();
        SessionState ss = SessionState.get();
        if (ss != null && ss.getConf() != null) {
            Hive h = Hive.get(ss.getConf());
            List<String> partitions = h.getPartitionNames(dbname.toString(), tblname.toString(), Short.MAX_VALUE);
            if (partitions != null && partitions.size() > 0) {
                String lastpar = partitions.get(partitions.size() - 1);
                if (lastpar != null) {
                    String[] partitionColumns = lastpar.split("/");
                    // The loop does not stop at a match, so if more than one pair matched, the
                    // last one would win.
                    for (String pair : partitionColumns) {
                        // Only the pair whose name is exactly partiName is taken.
                        if (pair != null && pair.startsWith(partiName.toString() + "=")) {
                            String[] first = pair.split("=");
                            if (first != null && first.length == 2) {
                                String par = FileUtils.unescapePathName(first[1]);
                                result.set(par);
                            }
                        }
                    }

                }
            }
        }
        return result;
    }

}
