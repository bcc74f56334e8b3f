/*
 * Runs EncryptUtil under Robolectric with no native library present, checking what it writes to
 * the log and the state it leaves behind. One test loads the class a second time, which runs its
 * static block again. That block tries each candidate directory, then loadLibrary, and then turns
 * on useJavaFallback. The other tests check the Java decoding path, the char conversion that keeps
 * the low 16 bits, the fallback tip that is logged once, and the native methods throwing.
 */
package cn.altenia;

import static org.junit.Assert.*;

import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilTest {
    // The static block runs once per class loader, so a fresh loader runs it again for this test.
    @Test
    public void loadingTriesEachPathThenLoadLibraryThenFallsBack() throws Exception {
        byte[] b = EncryptUtil.class.getResourceAsStream("EncryptUtil.class").readAllBytes();
        // The anonymous loader defines the class from its bytes and gets its name from those bytes
        // because the name argument is null. It hands every other type to the parent loader.
        Class<?> fresh = new ClassLoader(EncryptUtil.class.getClassLoader()) {
            Class<?> c = defineClass(null, b, 0, b.length);
        }.c;
        // Reading a static field through reflection initializes the fresh class. That runs the
        // static block, which writes the log entries checked below.
        assertTrue(fresh.getField("useJavaFallback").getBoolean(null));
        String[] dirs = {"data/cn.sampledev.redpacket/lib/", "app-lib/cn.sampledev.redpacket-1/lib/",
            "app-lib/cn.sampledev.redpacket-2/lib/", "app/cn.sampledev.redpacket-1/lib/armeabi-v7a/",
            "app/cn.sampledev.redpacket-2/lib/armeabi-v7a/", "app/cn.sampledev.redpacket-1/lib/arm/",
            "app/cn.sampledev.redpacket-2/lib/arm/", "app-lib/cn.sampledev.redpacket-1/lib/arm64/",
            "app/cn.sampledev.redpacket-2/lib/arm64/"};
        List<LogItem> logs = ShadowLog.getLogs().stream()
            .filter(l -> l.tag.startsWith("EncryptUtil")).collect(Collectors.toList());
        // Nine path attempts plus the loadLibrary failure and the final error make 11 entries.
        assertEquals(dirs.length + 2, logs.size());
        for (int i = 0; i < dirs.length; i++) {
            assertEquals("EncryptUtil load", logs.get(i).tag);
            // Each entry is "/data/", then the directory, then the library file name with "fail"
            // appended, in array order.
            assertEquals("/data/" + dirs[i] + "libsampledevx.sofail", logs.get(i).msg);
        }
        assertEquals("EncryptUtil", logs.get(dirs.length).tag);
        assertTrue(logs.get(dirs.length).msg.startsWith("load fail java.lang.UnsatisfiedLinkError"));
        assertTrue(logs.get(dirs.length + 1).msg.startsWith("ERROR java.lang.UnsatisfiedLinkError"));
    }

    @Test
    public void decodeIntsFallsBackToJava() {
        assertTrue(EncryptUtil.useJavaFallback);
        // The codes 72, 105 and 33 map to 'H', 'i' and '!'. An empty array gives an empty string.
        assertEquals("Hi!", EncryptUtil.decodeInts(new int[] {72, 105, 33}));
        assertEquals("", EncryptUtil.decodeInts(new int[0]));
    }

    @Test
    public void intsToStringKeepsLow16Bits() {
        // Only the low 16 bits are kept, so 0x10048 becomes 0x0048 ('H') and -1 becomes 0xFFFF.
        assertEquals("H\uffff", EncryptUtil.intsToString(new int[] {0x10048, -1}));
    }

    @Test
    public void fallbackTipIsLoggedOnceAndCleared() {
        // The first decode logs the tip and clears the flag, so the second decode adds nothing.
        EncryptUtil.flasebackTip = true;
        EncryptUtil.decodeInts(new int[] {65});
        EncryptUtil.decodeInts(new int[] {66});
        assertFalse(EncryptUtil.flasebackTip);
        List<LogItem> logs = ShadowLog.getLogsForTag("EncryptUtils");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.contains("fallbackTipIsLoggedOnceAndCleared"));
    }

    @Test
    public void nativeCallsThrowWithoutTheLibrary() {
        // Without the library these methods throw even though the Java fallback is on.
        assertThrows(UnsatisfiedLinkError.class,
            () -> EncryptUtil.initialize(RuntimeEnvironment.getApplication(), "arm"));
        assertThrows(UnsatisfiedLinkError.class, () -> EncryptUtil.getEStr(1, "k", null, null));
        assertThrows(UnsatisfiedLinkError.class, () -> EncryptUtil.a5("k", null));
    }
}
