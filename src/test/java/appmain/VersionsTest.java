/*
 * Tests, run in this JVM, of the rules the launcher's start relies on: version order and the
 * current version, the descriptor fetch, the partner id, the run lock and the active version file.
 * setUp points FileLocator at a new temporary data folder and sets the som.exe.path system
 * property to a launcher.exe in a temporary install folder. AppVersion, Launcher.syncExeVersion
 * and ActiveVersionFile therefore only touch files the test controls. Both settings are static, so
 * they stay in effect after the tests end.
 */
package appmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The rules the launcher's start rests on: versions, the partner, the run lock and the active
 * tray version.
 */
public class VersionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File data;
    File install;

    @Before
    public void setUp() throws Exception {
        data = TestSupport.useDataDir(tmp.newFolder("data"));
        install = tmp.newFolder("install");
        // syncExeVersion looks for versions under the folder of this path.
        System.setProperty("som.exe.path", new File(install, "launcher.exe").getPath());
    }

    @Test
    public void versionsCompareAsDottedNumbers() {
        // Parts compare as numbers: 10 beats 9, 1.9.9 is below 2, and a missing part counts as 0,
        // so 1.2 equals 1.2.0.
        assertTrue(AppVersion.compareVersions("1.10", "1.9") > 0);
        assertTrue(AppVersion.compareVersions("1.9.9", "2") < 0);
        assertEquals(0, AppVersion.compareVersions("1.2", "1.2.0"));
    }

    @Test
    public void theExeVersionIsUsedOnlyWhenNewerAndNeverOverAPlaceholder() throws Exception {
        assertFalse(AppVersion.hasCurrentVersion());
        // With neither a current version nor any version beside the exe there is nothing to use.
        assertNull(Launcher.syncExeVersion());

        TestSupport.write(new File(install, "versions/1.5.0/app.jar"), "jar");
        TestSupport.write(new File(install, "versions/1.10.0/app.jar"), "jar");
        // Numeric order picks 1.10.0 over 1.5.0, where string order would pick 1.5.0, and the
        // chosen version is copied into data.
        assertEquals("1.10.0", Launcher.syncExeVersion());
        assertTrue(new File(data, "versions/1.10.0/app.jar").isFile());

        // versionDir creates the folder, which makes 2.0.0 a valid current version. Being newer
        // than 1.10.0, it is returned without a copy.
        AppVersion.versionDir("2.0.0");
        AppVersion.setCurrent("2.0.0");
        assertEquals("2.0.0", Launcher.syncExeVersion());

        AppVersion.setCurrent(AppVersion.PLACEHOLDER_VERSION);
        // Over the placeholder current version nothing from the install folder is used, so the
        // result is null.
        assertNull(Launcher.syncExeVersion());
    }

    @Test
    public void aCurrentVersionWhoseFolderIsGoneIsNoCurrentVersion() throws Exception {
        AppVersion.setCurrent("1.0.0");
        try {
            // current names 1.0.0 but its folder is missing, so currentVersion is expected to
            // throw.
            AppVersion.currentVersion();
            fail();
        } catch (IllegalStateException expected) {
        }
        AppVersion.versionDir("1.0.0");
        assertEquals("1.0.0", AppVersion.currentVersion());
    }

    @Test
    public void theDescriptorGivesTheVersionAndItsJarsUnlessItIsCurrent() throws Exception {
        File served = tmp.newFolder("served");
        // The jar list has a space after the comma, which is expected to be trimmed. The names
        // resolve against the descriptor's own folder v/.
        TestSupport.write(new File(served, "v/version.properties"), "version=1.1.0\njars=a.jar, b-tray.jar\n");
        HttpServer http = TestSupport.serve(served);
        try {
            Named update = AppVersion.fetchUpdate(TestSupport.url(http, "v/version.properties"));
            assertEquals("1.1.0", update.getName());
            assertEquals(List.of(TestSupport.url(http, "v/a.jar"), TestSupport.url(http, "v/b-tray.jar")), update.getValues());

            AppVersion.versionDir("1.1.0");
            AppVersion.setCurrent("1.1.0");
            // Once the offered version is current, fetchUpdate is expected to return null.
            assertNull(AppVersion.fetchUpdate(TestSupport.url(http, "v/version.properties")));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void aVersionListsItsJarsInAListTheLauncherMayChange() throws Exception {
        File dir = AppVersion.versionDir("1.0.0");
        TestSupport.write(new File(dir, "b.jar"), "");
        TestSupport.write(new File(dir, "a-tray.jar"), "");
        TestSupport.write(new File(dir, "notes.txt"), "");
        List<File> jars = AppVersion.listJars("1.0.0");
        // Only .jar files are listed, sorted by name, so a-tray.jar comes before b.jar.
        assertEquals(List.of(new File(dir, "a-tray.jar"), new File(dir, "b.jar")), jars);
        // Succeeds only if the returned list can be changed.
        jars.remove(0);
    }

    @Test
    public void thePartnerComesFromTheSettingsElseTheLinkAndMustBeAPlainName() {
        Properties settings = new Properties();
        // Empty settings give no partner. A link id is used as given, and apply writes it into
        // settings, where it is read back.
        assertNull(new PartnerInfo(settings).getId());
        PartnerInfo fromLink = new PartnerInfo("http://jars.example:8080", "acme");
        assertEquals("acme", fromLink.getId());
        fromLink.apply(settings);
        assertEquals("acme", new PartnerInfo(settings).getId());
        // Without an id, the link's host name without its port is used. With neither, the partner
        // is null.
        assertEquals("jars.example", new PartnerInfo("http://jars.example:8080", null).getId());
        assertNull(new PartnerInfo(null, null).getId());

        assertTrue(new PartnerInfo(null, "acme-2.b_c").isVerified());
        // Letters, digits, dots, dashes and underscores pass. A leading dot, a slash, a space, ..
        // and the empty string are all rejected.
        for (String bad : new String[] {".hidden", "a/b", "..", "a b", ""}) {
            assertFalse(bad, new PartnerInfo(null, bad).isVerified());
        }
    }

    @Test
    public void theRunLockIsHeldUntilReleased() {
        // A per-run id keeps this lock apart from locks of other runs.
        String id = "test_lock_" + System.nanoTime();
        RunLock first = new RunLock(id);
        assertTrue(first.tryAcquire());
        // A second lock with the same id is refused while the first is held, even within the same
        // process.
        assertFalse(new RunLock(id).tryAcquire());
        first.release();
        RunLock later = new RunLock(id);
        assertTrue(later.tryAcquire());
        later.release();
    }

    @Test
    public void onlyAFreshActiveVersionFileCounts() throws Exception {
        File active = new File(data, "som");
        assertNull(ActiveVersionFile.readActiveVersion());
        // Surrounding whitespace is trimmed from the stored version.
        TestSupport.write(active, " 1.2.3\n");
        assertEquals("1.2.3", ActiveVersionFile.readActiveVersion());
        // A file last changed 5 seconds ago no longer counts, so it reads as null.
        active.setLastModified(System.currentTimeMillis() - 5000);
        assertNull(ActiveVersionFile.readActiveVersion());
        // clearActiveVersion is expected to report true and delete the file.
        assertTrue(ActiveVersionFile.clearActiveVersion());
        assertFalse(active.exists());
    }
}
