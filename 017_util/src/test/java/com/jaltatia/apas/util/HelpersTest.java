/*
 * Exercises a range of utility classes: file and URL reading, list and string helpers, a static
 * backup address check, reflection helpers, text conversion, and class path lookup. Each test pins
 * the return values for null, blank or malformed input. The one test that changes static state
 * restores it in a finally block. The tests share only the temporary folder rule.
 */
package com.jaltatia.apas.util;

import static org.junit.Assert.*;

import com.jaltatia.apas.fw.impl.status.ComponentStatusAggregationVisitor.FuzzyBoolean;
import com.jaltatia.apas.fw.util.ClassLoaderUtils;
import com.jaltatia.apas.fw.util.TypeConversionUtility;
import com.jaltatia.apas.reflect.ReflectUtil;
import com.jaltatia.apas.reflect.ReflectWrapper;
import com.jaltatia.apas.reflect.exception.APASReflectException;
import com.jaltatia.apas.util.data.ListUtils;
import com.jaltatia.apas.util.data.StringUtils;
import com.jaltatia.apas.util.io.ReadFully;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Has a public no-arg constructor so reflection can create it. Each fail method throws a
     * different kind of failure: an unchecked exception, a checked exception and an Error.
     */
    public static class Target {
        public Target() {
        }

        public void failUnchecked() {
            throw new IllegalStateException("unchecked");
        }

        public void failChecked() throws IOException {
            throw new IOException("checked");
        }

        public void failError() {
            throw new AssertionError("error");
        }
    }

    /**
     * Its only constructor takes an argument, so the class has no no-arg constructor.
     */
    public static class NoDefault {
        public NoDefault(String s) {
        }
    }

    @Test
    public void readFullyReadsFileAndUrlAsUtf8AcrossBuffers() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each repeat is 2 + 3 + 1 = 6 bytes in UTF-8, so 3000 repeats make 18000 bytes. A reader
        // that decoded each buffer on its own would split the multi-byte characters.
        for (int i = 0; i < 3000; i++) {
            sb.append("ä€x");
        }
        String text = sb.toString();
        File f = tmp.newFile("big.txt");
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        assertEquals(text, ReadFully.readFully(f));
        assertEquals(text, ReadFully.readFully(f.toURI().toURL()));
    }

    @Test
    public void listAndStringUtils() {
        List<String> list = ListUtils.createList("a", "b");
        // The add succeeds, so createList returns a modifiable list.
        list.add("c");
        assertEquals(Arrays.asList("a", "b", "c"), list);
        assertTrue(ListUtils.createList().isEmpty());

        assertTrue(StringUtils.isBlank(null) && StringUtils.isBlank(""));
        assertEquals("a", StringUtils.canonicalizeString("  a "));
        assertNull(StringUtils.canonicalizeString("   "));
        // Splitting "a::::b::" gives "a", then an empty item between the two separators, then "b".
        // The trailing empty item is dropped.
        assertArrayEquals(new String[] {"a", "", "b"}, StringUtils.split("a::::b::", "::"));
        // The element's content is emptied but its tags stay; text without the element comes back
        // unchanged.
        assertEquals("<a><pw></pw></a>", StringUtils.removeTheGivenElementValue("<a><pw>secret</pw></a>", "pw"));
        assertEquals("<a>x</a>", StringUtils.removeTheGivenElementValue("<a>x</a>", "pw"));
        assertTrue(StringUtils.equalStrings(null, null));
        assertFalse(StringUtils.equalStrings(null, "a"));
        assertArrayEquals(new String[] {"a", "b"},
                StringUtils.removeUnwantedDataFromArray(new String[] {"a", null, " ", "", "b"}));
        // When no entry survives, the result is null rather than an empty array.
        assertNull(StringUtils.removeUnwantedDataFromArray(new String[] {null, " "}));
    }

    @Test
    public void haUtilsRejectsBlankAndLocalBackupAddresses() throws Exception {
        // The private static field is read and written through reflection with a null target. Its
        // value is saved so the finally block can restore it for other tests.
        Field f = HaUtils.class.getDeclaredField("backupServerHostAddress");
        f.setAccessible(true);
        Object saved = ReflectUtil.getField(null, f);
        try {
            // The empty, wildcard and loopback addresses are rejected, and an ordinary address is
            // accepted.
            for (String bad : new String[] {"", "0.0.0.0", "127.0.0.1"}) {
                ReflectUtil.setField(null, f, bad);
                assertFalse(bad, HaUtils.validateBackupServerIp());
            }
            ReflectUtil.setField(null, f, "10.1.2.3");
            assertTrue(HaUtils.validateBackupServerIp());
        } finally {
            ReflectUtil.setField(null, f, saved);
        }
    }

    @Test
    public void reflectUtilUnwrapsOrWrapsFailures() {
        Target t = new Target();
        // Unchecked exceptions and Errors from the invoked method come out unchanged. A checked
        // exception, and a missing method in getMethod, are wrapped in APASReflectException with
        // the cause kept.
        assertEquals("unchecked", assertThrows(IllegalStateException.class,
                () -> ReflectUtil.invoke(t, ReflectUtil.getMethod(Target.class, "failUnchecked"))).getMessage());
        assertTrue(assertThrows(APASReflectException.class,
                () -> ReflectUtil.invoke(t, ReflectUtil.getMethod(Target.class, "failChecked"))).getCause() instanceof IOException);
        assertEquals("error", assertThrows(AssertionError.class,
                () -> ReflectUtil.invoke(t, ReflectUtil.getMethod(Target.class, "failError"))).getMessage());
        assertTrue(assertThrows(APASReflectException.class,
                () -> ReflectUtil.getMethod(Target.class, "missing", String.class)).getCause() instanceof NoSuchMethodException);
        // A class without a no-arg constructor gives null here, not an exception.
        assertNull(ReflectUtil.getNoArgConstructor(NoDefault.class));
    }

    @Test
    public void reflectWrapperNeedsPublicNoArgConstructor() {
        assertTrue(new ReflectWrapper(Target.class).newInstance() instanceof Target);
        // Creating an instance fails with a message that names the class.
        assertTrue(assertThrows(APASReflectException.class, () -> new ReflectWrapper(NoDefault.class).newInstance())
                .getMessage().contains(NoDefault.class.getName()));
    }

    @Test
    public void typeConversionParsesTextValues() throws Exception {
        // Each name(value) pair becomes an entry with its value converted to Integer; the printed
        // map lists a before b.
        assertEquals("{a=1, b=22}", TypeConversionUtility.getMapFromString("a(1),b(22)", Integer.class).toString());
        // Empty items are kept, including the trailing one, unlike String.split.
        assertEquals(Arrays.asList("a", "", "b", ""), TypeConversionUtility.getListFromString("a,,b,"));
        // Null text gives the type's empty value: 0, false or "".
        assertEquals(0, TypeConversionUtility.getObjectValueFromText(null, Integer.class));
        assertEquals(Boolean.FALSE, TypeConversionUtility.getObjectValueFromText(null, Boolean.class));
        assertEquals("", TypeConversionUtility.getObjectValueFromText(null, String.class));
        // The lower-case text matches the enum constant PARTIAL.
        assertEquals(FuzzyBoolean.PARTIAL, TypeConversionUtility.getObjectValueFromText("partial", FuzzyBoolean.class));
        assertEquals(Boolean.TRUE, TypeConversionUtility.getObjectValueFromObject("true", Boolean.class));
        assertEquals("x", TypeConversionUtility.getNullIfEmpty(" x "));
        assertNull(TypeConversionUtility.getNullIfEmpty("  "));
        // For "1", the result follows the second argument, so "1" alone is not read as true.
        assertTrue(TypeConversionUtility.isBooleanValue("1", true));
        assertFalse(TypeConversionUtility.isBooleanValue("1", false));
        // Lines are joined with the separator, with none after the last line.
        assertEquals("a|b", TypeConversionUtility.readStreamToString(
                new ByteArrayInputStream("a\nb\n".getBytes(StandardCharsets.UTF_8)), "|"));
    }

    @Test
    public void typeConversionParsesDates() {
        // 1577934245000 ms is 1577836800 s for the start of 2020-01-01 UTC, plus 86400 + 10800 +
        // 240 + 5 s.
        assertEquals(1577934245000L, TypeConversionUtility.parseDateAny("2020-01-02T03:04:05GMT", true).getTime());
        assertNotNull(TypeConversionUtility.parseDateAny("2020-01-02", true));
        // The second argument sets what unparsable text gives: null for true, the epoch Date(0)
        // for false.
        assertNull(TypeConversionUtility.parseDateAny("garbage", true));
        assertEquals(new Date(0), TypeConversionUtility.parseDateAny("garbage", false));
        // Date.toString() output, as written into status XML, must parse back (English month/day names only)
        Assume.assumeTrue("en".equals(Locale.getDefault().getLanguage()));
        Date d = new Date(1577934245000L);
        assertEquals(d, TypeConversionUtility.parseDateAny(TypeConversionUtility.getTextFromObjectValue(d), true));
    }

    @Test
    public void classLoaderUtilsResolvesClasspathFiles() throws Exception {
        File f = ClassLoaderUtils.resolveFile("log4j.xml");
        assertNotNull(f);
        // The readable check returns 0 for a readable file and 1 for a missing one.
        assertEquals(0, ClassLoaderUtils.isFileReadable(f));
        assertNull(ClassLoaderUtils.resolveFile("no/such/resource.xml"));
        assertEquals(1, ClassLoaderUtils.isFileReadable(new File(tmp.getRoot(), "missing")));
        // A null class loader still finds the resource; a missing resource gives an empty list,
        // not null.
        assertFalse(ClassLoaderUtils.getURLs("log4j.xml", null).isEmpty());
        assertTrue(ClassLoaderUtils.getURLs("no/such/resource.xml", getClass().getClassLoader()).isEmpty());
    }
}
