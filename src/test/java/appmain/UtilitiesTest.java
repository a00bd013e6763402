/*
 * Tests of helpers that reach the OS or the file system: opening a browser, reading the Windows
 * registry, running child processes, an LRU cache with expiry, analytics event files, and stream,
 * zip and query utilities. The browser and registry tests use files named by the BROWSER_LOG and
 * REG_FILE environment variables, so those must be set when the tests run. The process tests run
 * sh, sleep, head and touch, so they need a Unix-like system.
 */
package appmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Browsers, the registry, processes, the cache, analytics and the small
 * stream utilities.
 */
public class UtilitiesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openUrlFallsBackToTheFirstLinuxBrowserFound() throws Exception {
        // The old log is deleted first, so the poll below waits for this call's write rather than
        // an earlier one.
        File log = new File(System.getenv("BROWSER_LOG"));
        log.delete();
        assertTrue(BrowserLauncher.openUrl("https://y.example/a?b=c"));
        // The browser is started asynchronously, so the log is polled for up to 5 seconds.
        for (int i = 0; i < 50 && !log.exists(); i++) {
            Thread.sleep(100);
        }
        assertEquals("https://y.example/a?b=c\n", new String(Files.readAllBytes(log.toPath())));
        // listBrowsers is expected to return null in this environment, while openUrl still
        // succeeds through a fallback browser.
        assertNull(BrowserLauncher.listBrowsers());
    }

    static void registry(String text) throws IOException {
        TestSupport.write(new File(System.getenv("REG_FILE")), text);
    }

    @Test
    public void registryValuesAndSubKeysAreReadThroughReg() throws Exception {
        // Bracketed key lines, then tab-separated name, type and data lines. Soft\App has two
        // direct subkeys, and Two has one of its own.
        registry("[HKLM\\Soft\\App]\nPath\tREG_SZ\tC:\\App dir\n(Default)\tREG_EXPAND_SZ\t%HOME%\n"
            + "[HKLM\\Soft\\App\\One]\n[HKLM\\Soft\\App\\Two]\n[HKLM\\Soft\\App\\Two\\Deep]\n");
        assertEquals("C:\\App dir", RegistryQuery.queryValue("HKLM\\", "Soft\\App", "Path"));
        // A null name reads the (Default) value, and REG_EXPAND_SZ data comes back unexpanded.
        assertEquals("%HOME%", RegistryQuery.queryValue("HKLM\\", "Soft\\App", null));
        assertNull(RegistryQuery.queryValue("HKLM\\", "Soft\\App", "Missing"));
        // Only direct children are listed, so Deep is left out.
        assertEquals(List.of("One", "Two"), RegistryQuery.listSubKeys("HKLM\\", "Soft\\App"));
        // The long hive name HKEY_LOCAL_MACHINE is also accepted, and a key without subkeys gives
        // an empty list.
        assertEquals(List.of(), RegistryQuery.listSubKeys("HKEY_LOCAL_MACHINE\\", "Soft\\App\\One"));
        try {
            // A key that does not exist is expected to throw IOException instead of returning an
            // empty list.
            RegistryQuery.listSubKeys("HKLM\\", "Soft\\None");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void aMissingValueIsNotCachedAndAFoundOneIs() throws Exception {
        // The key is unique per run because cached values survive across tests in this JVM.
        String key = "Soft\\Cache" + System.nanoTime();
        registry("[HKLM\\" + key + "]\n");
        // A miss is not cached, so the next call sees the value added to the file.
        assertNull(RegistryQuery.cachedQueryValue("HKLM\\", key, "V"));
        registry("[HKLM\\" + key + "]\nV\tREG_DWORD\t0x1\n");
        assertEquals("0x1", RegistryQuery.cachedQueryValue("HKLM\\", key, "V"));
        registry("[HKLM\\" + key + "]\nV\tREG_DWORD\t0x2\n");
        // A hit is cached, so the value changed in the file is not seen and 0x1 stays.
        assertEquals("0x1", RegistryQuery.cachedQueryValue("HKLM\\", key, "V"));
    }

    @Test
    public void regOutputLinesParseByTheirKnownType() {
        // The value line is split on its known type token, which keeps a name containing spaces
        // whole. A leading newline and the key line are skipped.
        RegistryValue value = new RegistryValue("\nHKLM\\X\n    Name With Space    REG_MULTI_SZ    a\\0b\n");
        assertEquals("Name With Space", value.name);
        assertEquals("REG_MULTI_SZ", value.type);
        assertEquals("a\\0b", value.data);
        try {
            // A line whose type is REG_QWORD is expected to be rejected with
            // IllegalArgumentException.
            new RegistryValue("    Name    REG_QWORD    0x1");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aCommandLineRunsWithQuotedArgsItsErrorsDrainedAndItsExitSeen() throws Exception {
        File dir = tmp.newFolder();
        // The script writes 300000 bytes to stderr, more than a typical pipe buffer holds, so it
        // would block if stderr were not drained. touch 'a b' checks that quoting keeps the space,
        // and exit 3 checks the exit code.
        String script = "sleep 0.5; head -c 300000 /dev/zero >&2; touch 'a b'; exit 3";
        // quoteArg makes the whole script a single argument of sh -c.
        ProcessRunner runner = new ProcessRunner("sh -c " + ProcessRunner.quoteArg(script), dir, false);
        CountDownLatch exited = new CountDownLatch(1);
        // onExit is assigned after the process has started. The half-second sleep in the script
        // keeps the process alive until the callback is in place.
        runner.onExit = exited::countDown;
        assertTrue(exited.await(20, TimeUnit.SECONDS));
        assertEquals(3, runner.process.exitValue());
        assertTrue(new File(dir, "a b").exists());

        ProcessRunner failing = new ProcessRunner("sleep 0.3", dir, false);
        AtomicInteger calls = new AtomicInteger();
        // The callback throws, and the test checks that this neither stops the runner nor causes a
        // second call.
        failing.onExit = () -> {
            calls.incrementAndGet();
            throw new IllegalStateException("exit callback failed");
        };
        for (int i = 0; i < 100 && calls.get() == 0; i++) {
            Thread.sleep(50);
        }
        // After the first call, a further 300 ms must pass with the count still at 1.
        Thread.sleep(300);
        assertEquals(1, calls.get());
    }

    @Test
    public void theCacheEvictsTheLeastRecentlyUsedAndTheExpired() throws Exception {
        LruCache cache = new LruCache(2);
        cache.put("a", 1);
        cache.put("b", 2);
        // Reading a makes it the most recently used, so putting c into a cache of size 2 evicts b
        // rather than a.
        cache.get("a");
        cache.put("c", 3);
        assertNull(cache.get("b"));
        assertEquals(1, cache.get("a"));
        assertEquals(3, cache.get("c"));

        // With 100 as the second argument and 250 ms sleeps, old is expected to have expired by
        // the time it is read.
        LruCache timed = new LruCache(10, 100);
        timed.put("old", 1);
        Thread.sleep(250);
        timed.put("new", 2);
        assertNull(timed.get("old"));
        assertEquals(2, timed.get("new"));
        Thread.sleep(250);
        // CacheExpiryTask is never handed this cache, yet running it is expected to empty the
        // entries, since new is 250 ms old by then.
        new CacheExpiryTask().run();
        assertTrue(timed.entries.isEmpty());
    }

    @Test
    public void eventsAreWrittenToTesFilesTenLinesAFile() throws Exception {
        TestSupport.useDataDir(tmp.getRoot());
        // The events go to files in the temporary folder registered just before, and partner=demo
        // is added to every event.
        Analytics.start("test-app", HtmlPaneUtils.mapOf("partner", "demo"));
        for (int i = 0; i < 10; i++) {
            Analytics.logEvent("Opened", "n", i);
            // The pauses keep the events' timestamps apart.
            Thread.sleep(5);
        }
        Analytics.reportError("Broken", "type", "ignored", "where", "a,b");
        List<String> lines = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        // Polls for up to about 5 seconds until the files hold all 11 lines, rereading every file
        // on each pass.
        for (int i = 0; i < 100 && lines.size() < 11; i++) {
            Thread.sleep(50);
            lines.clear();
            names = new ArrayList<String>(FileLocator.getDataDir().listFiles("tes_"));
            // Sorting the names is expected to put the full first file first.
            Collections.sort(names);
            for (String name : names) {
                lines.addAll(Files.readAllLines(new File(tmp.getRoot(), name).toPath()));
            }
        }
        assertEquals(2, names.size());
        // Ten events fill the first file, so the error goes into a second one.
        assertEquals(10, Files.readAllLines(new File(tmp.getRoot(), names.get(0)).toPath()).size());
        assertTrue(lines.get(0), lines.get(0).matches("Opened,\\d+,n=0&partner=demo"));
        // reportError logs AppError with the first argument as type, replacing the type pair
        // passed after it. The comma in a,b is encoded as %2C because commas separate the fields
        // of a line.
        assertTrue(lines.get(10), lines.get(10).matches("AppError,\\d+,type=Broken&where=a%2Cb&partner=demo"));
    }

    @Test
    public void streamsStopAtTheirLimitAndZipsAreChecked() throws Exception {
        LimitedInputStream limited = new LimitedInputStream(new ByteArrayInputStream(new byte[10]), 5);
        // A limit of 5 on 10 bytes: one read returns 5, then nothing is available and every
        // further read returns -1.
        assertEquals(5, limited.read(new byte[10], 0, 10));
        assertEquals(0, limited.available());
        assertEquals(-1, limited.read());
        assertEquals(-1, limited.read(new byte[3]));
        // 1L<<32 is 4294967296, which as an int would be 0. A full read of 10 bytes shows the
        // limit is kept as a long.
        assertEquals(10, new LimitedInputStream(new ByteArrayInputStream(new byte[10]), 1L << 32).read(new byte[10]));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A zip with one empty entry is the smallest archive expected to pass validate.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("a.txt"));
        }
        ZipValidator.validate(new ByteArrayInputStream(zip.toByteArray()));
        try {
            ZipValidator.validate(new ByteArrayInputStream("not a zip".getBytes()));
            fail();
        } catch (IOException expected) {
        }

        // A LinkedHashMap keeps the order a, b, so the expected query string has a fixed order.
        // The space becomes + and & becomes %26.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "x y");
        params.put("b", "1&2");
        assertEquals("a=x+y&b=1%262", UrlQuery.toQueryString(params));
        // parseQuery is expected to reverse toQueryString exactly.
        assertEquals(params, HtmlPaneUtils.parseQuery("a=x+y&b=1%262"));
    }
}
