/*
 * Loads a native library once, when the class is first initialized, by trying a fixed list of
 * absolute paths in order and then the system library search, and records in useJavaFallback
 * whether native code is unavailable. decodeInts then sends each int array either to the native a7
 * or to intsToString, which maps each int to one char. The native methods only work if one of
 * those loads succeeded.
 */
package cn.altenia;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EncryptUtil {
    // native 库加载失败时为 true，此时改用 intsToString 的 Java 版本解析
    public static boolean useJavaFallback;
    /**
     * Once set true, the next fallback decode logs the caller's stack trace and clears the flag,
     * so the trace appears a single time.
     */
    static boolean flasebackTip;

    static {
        List<String> paths = new ArrayList<>();
        paths.add(new StringBuilder().append("/data/data/cn.sampledev.redpacket/lib/").append("libsampledevx.so").toString());
        paths.add(new StringBuilder().append("/data/app-lib/cn.sampledev.redpacket-1/lib/").append("libsampledevx.so").toString());
        paths.add(new StringBuilder().append("/data/app-lib/cn.sampledev.redpacket-2/lib/").append("libsampledevx.so").toString());
        paths.add(new StringBuilder().append("/data/app/cn.sampledev.redpacket-1/lib/armeabi-v7a/").append("libsampledevx.so").toString());
        paths.add(new StringBuilder().append("/data/app/cn.sampledev.redpacket-2/lib/armeabi-v7a/").append("libsampledevx.so").toString());
        paths.add(new StringBuilder().append("/data/app/cn.sampledev.redpacket-1/lib/arm/").append("libsampledevx.so").toString());
        paths.add(new StringBuilder().append("/data/app/cn.sampledev.redpacket-2/lib/arm/").append("libsampledevx.so").toString());

        paths.add(new StringBuilder().append("/data/app-lib/cn.sampledev.redpacket-1/lib/arm64/").append("libsampledevx.so").toString());
        paths.add(new StringBuilder().append("/data/app/cn.sampledev.redpacket-2/lib/arm64/").append("libsampledevx.so").toString());
        boolean success = false;
        // Paths are tried in list order, and the first one that loads ends the loop through the
        // break.
        for (String p : paths) {
            try {
                System.load(p);
                Log.w("EncryptUtil load", p + "succ");

                success = true;
            } catch (UnsatisfiedLinkError error) {
                Log.w("EncryptUtil load", p + "fail");
                // Skips the break so that a failed path moves on to the next candidate.
                continue;

            }
            break;
        }


        if (!success) {
            // 所有路径都失败时先标记使用 java 版本，再尝试 loadLibrary
            useJavaFallback = true;
            try {
                System.loadLibrary("sampledevx");// 最坏的时候直接loadlibrary
                Log.w("EncryptUtil load final", paths.get(paths.size() - 1) + "succ");
                // Cleared only when loadLibrary succeeds, so that decodeInts uses native decoding.
                useJavaFallback = false;
            } catch (UnsatisfiedLinkError error) {
                Log.e("EncryptUtil", "load fail " + error.toString());
                if (error.toString().contains("crack")) {
                    a7(null);
                }
                Log.e("EncryptUtil", "ERROR " + error);
            }
        }
    }

    public static String decodeInts(int[] ints) {
        // The flag is read on every call, e.g. with no library loaded, {72, 105} returns "Hi"
        // through intsToString.
        if (useJavaFallback) {
            if (flasebackTip) {
                flasebackTip = false;
                Log.e("EncryptUtils", "crask error use java version parse data at " + Log.getStackTraceString(new Throwable()));
            }
            return intsToString(ints);
        }
        return a7(ints);
    }

    public static String intsToString(int[] encrypt) {
        char[] chars = new char[encrypt.length];
        for (int i = 0; i < chars.length; i++) {
            // Each int is narrowed to its low 16 bits, so 65 and 65601 (0x10041) both give 'A'; a
            // null array throws NullPointerException at encrypt.length.
            chars[i] = (char) encrypt[i];
        }
        return String.valueOf(chars);
    }

    public static void initialize(Context context, String cpu_code) {
        // Simply forwards both arguments to dd; this throws UnsatisfiedLinkError if no library was
        // loaded.
        dd(context, cpu_code);
    }

    public static native void dd(Context context, String cpu_code);

    public static native String a7(int[] ints);


    public static native String getEStr(int i, String key, Object param, Object result);


    public static native Object a5(String key, Object param);


}
