/*
 * Reads comma-separated ints from the "ints" system property, decodes them with EncryptUtil and
 * prints the text and the fallback flag.
 */
package cn.altenia;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Example: mvn -B -q test -Dtest=Example -Dints=72,105
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        // Spaces around each number are trimmed, and a non-numeric entry throws
        // NumberFormatException.
        int[] ints = Arrays.stream(System.getProperty("ints", "72,105").split(","))
            .mapToInt(s -> Integer.parseInt(s.trim())).toArray();
        System.out.println("text: " + EncryptUtil.decodeInts(ints));
        System.out.println("java fallback: " + EncryptUtil.useJavaFallback);
    }
}
