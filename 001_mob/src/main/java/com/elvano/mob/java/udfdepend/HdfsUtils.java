/*
 * Locates and reads text files on the Hadoop file system. getFilePath resolves a path to its
 * single listed entry, and readLines loads a file's lines into memory. Both methods log failures
 * instead of throwing, so callers see errors only as a null path or a short list.
 */
package com.elvano.mob.java.udfdepend;

import com.lamfire.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class HdfsUtils {

    private static final Logger LOGGER = Logger.getLogger(HdfsUtils.class);

    /**
     * Uses the default file system from a fresh Configuration. A path naming a file lists as that
     * file, while a directory must hold exactly one entry. Zero or several entries give null, and
     * so does an IOException.
     */
    public static Path getFilePath(String filePath) {

        Path path = null;
        try {
            FileSystem fs = FileSystem.get(new Configuration());
            // hdfs path
            FileStatus[] status = fs.listStatus(new Path(filePath));
            if (status.length != 1) {
                return null;
            }
            path = status[0].getPath();
        } catch (IOException e) {
            LOGGER.error("Failure to fetch file, please check the path!!");
        }
        return path;
    }


    public static List<String> readLines(Path txtFilePath, Configuration conf) {
        BufferedReader bufferedReader = null;
        List<String> lines = new ArrayList<String>();
        try {
            // The file system is resolved from the path's own URI, so a fully qualified path picks
            // its own file system rather than conf's default.
            FileSystem fs = FileSystem.get(txtFilePath.toUri(), conf);
            FSDataInputStream fsr = fs.open(txtFilePath);
            // No charset is given, so the bytes are decoded with the platform default.
            bufferedReader = new BufferedReader(new InputStreamReader(fsr));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            // On failure the method returns the lines read so far, and the caller cannot tell a
            // partial list from a short file.
            LOGGER.error("Oops, read file failure!!!");
        } finally {
            // The reader wraps the HDFS input stream, so closing the reader also closes that
            // stream.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    LOGGER.error("Oops, close File Failure!!!");
                }
            }
        }
        return lines;
    }

}
