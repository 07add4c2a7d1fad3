/*
 * Static helpers that test strings for blankness and read an InputStream as UTF-8 text, either as
 * a single string or as a list of lines.
 */
package net.lanletec.apps.logcatviewer.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    public static boolean isBlank(String string) {
        // The literal text "null" also counts as blank, as well as null and "".
        return string == null || string.isEmpty() || string.equals("null");
    }

    public static boolean isNotBlank(String string) {
        return !isBlank(string);
    }

    public static boolean isBlank(CharSequence s) {
        // The equals check matches only when s is a String holding "null"; other CharSequence
        // types need length 0 or null.
        return s == null || s.length() == 0 || s.equals("null");
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /**
     * Reads line by line, so every line, including the last, ends with a single '\n', whatever
     * line endings the input used.
     */
    public static String toString(InputStream inputStream) {
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    // Closing the reader also closes the stream that was passed in, so the caller
                    // must not read it again.
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Each line is added without its line terminator; an empty stream gives an empty list, and a
     * read error returns the lines read before it.
     */
    public static List<String> toList(InputStream inputStream) {
        List<String> list = new ArrayList<>();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                list.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
