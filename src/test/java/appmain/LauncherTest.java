/*
 * Runs the launcher end to end as a separate JVM against a temporary home folder, a temporary
 * install folder and a local HTTP file server, then checks its console output, its exit codes and
 * the files it leaves in the data folder. setUp builds the folders, starts the server, offers
 * version 1.0.0 and writes som.properties so both version-check URLs point at that server. Each
 * test then changes the offered version, the settings or the pre-installed jars before calling
 * launch. The process under test is kept in first so that tearDown can kill it even after a failed
 * assertion, and the server is stopped after every test.
 */
package appmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The launcher started as a user starts it: its own process, a home with
 * som.properties, an install folder, and a version server on 127.0.0.1.
 */
public class LauncherTest {
    /**
     * Gives each test a fresh temporary root, deleted afterwards, so no test sees another test's
     * versions, settings or jars.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Passed to the child as user.home; som.properties is written here and the data folder sits
     * inside it.
     */
    File home;
    /**
     * The folder that holds launcher.exe as far as the child knows (through som.exe.path); the
     * tests put versions and link jars in it that the launcher should pick up.
     */
    File install;
    /**
     * Every file in this folder is served by http, so writing here changes what the launcher
     * downloads.
     */
    File server;
    /**
     * The tests read downloaded versions and current-version from here, but nothing creates the
     * folder in setUp: the launcher or installInData does.
     */
    File data;
    HttpServer http;
    /**
     * Holds the latest launcher started by a test; reassigned on relaunch, so only the last one is
     * stopped in tearDown.
     */
    TestSupport.LauncherProcess first;

    @Before
    public void setUp() throws IOException {
        home = tmp.newFolder("home");
        install = tmp.newFolder("install");
        server = tmp.newFolder("server");
        data = new File(home, ".demo-v2");
        // The server must run before settings, because the check URL it writes needs the server's
        // port.
        http = TestSupport.serve(server);
        offer("1.0.0");
        settings("");
    }

    @After
    public void tearDown() {
        http.stop(0);
        if (first != null) {
            first.stop();
        }
    }

    /**
     * Writes a descriptor naming an app jar and a tray jar and builds both jars from test classes.
     * A later offer replaces the descriptor, while the older jars stay on the server.
     */
    void offer(String version) throws IOException {
        TestSupport.write(new File(server, "version.properties"),
            "version=" + version + "\njars=app-" + version + ".jar,app-tray-" + version + ".jar\n");
        TestSupport.jar(new File(server, "app-" + version + ".jar"), "testapp.App", "testapp.Login");
        TestSupport.jar(new File(server, "app-tray-" + version + ".jar"), "testapp.Tray");
    }

    /**
     * Rewrites all of som.properties on each call, so the extra lines in more replace those of any
     * earlier call instead of adding to them.
     */
    void settings(String more) throws IOException {
        String check = TestSupport.url(http, "version.properties");
        TestSupport.write(new File(home, "som.properties"), "app.version.check.url=" + check
            + "\ntray.version.check.url=" + check
            + "\napp.startClass=testapp.App\napp.loginClass=testapp.Login\ntray.startClass=testapp.Tray\n" + more);
    }

    /**
     * Simulates a version that is already installed: only the app jar and a current-version file
     * naming it, and no tray jar.
     */
    void installInData(String version) throws IOException {
        TestSupport.jar(new File(data, "versions/" + version + "/app-" + version + ".jar"), "testapp.App", "testapp.Login");
        TestSupport.write(new File(data, "current-version"), version);
    }

    TestSupport.LauncherProcess launch(String arg) throws IOException {
        return TestSupport.LauncherProcess.start(home, install, arg);
    }

    String current() throws IOException {
        // Reads current-version without trimming, so the assertions expect the exact version text
        // with no trailing newline.
        return new String(Files.readAllBytes(new File(data, "current-version").toPath()), "UTF-8");
    }

    @Test
    public void firstStartDownloadsTheVersionAndStartsTheApp() throws Exception {
        // p=demo supplies the partner, and with an empty data folder the launcher has to fetch the
        // offered 1.0.0 before starting.
        first = launch("som://ScreenRecorder?p=demo");
        String out = first.await("STARTED app");
        assertTrue(out, out.contains("Downloading " + TestSupport.url(http, "app-1.0.0.jar")));
        // The expected line says the app ran with partner demo, with login and without tray, from
        // the jar now stored under versions/1.0.0 in the data folder.
        assertTrue(out, out.contains("partner=demo login=true tray=false from=" + data + "/versions/1.0.0/app-1.0.0.jar"));
        assertEquals("1.0.0", current());
    }

    @Test
    public void laterStartsUseTheCurrentVersionAndFetchANewerOneWhenAsked() throws Exception {
        installInData("1.0.0");
        offer("2.0.0");
        first = launch("som://ScreenRecorder?p=demo");
        // The server already offers 2.0.0, yet without app.updateonstart the launcher is expected
        // to start the installed 1.0.0.
        assertTrue(first.await("STARTED app").contains("from=" + data + "/versions/1.0.0/"));
        // Stopped before the relaunch; otherwise the second launch would hand its arguments to
        // this running process instead of starting itself.
        first.stop();

        settings("app.updateonstart=true\n");
        first = launch("som://ScreenRecorder?p=demo");
        // With app.updateonstart=true the same link is expected to download 2.0.0, start from it
        // and move current-version to it.
        assertTrue(first.await("STARTED app").contains("from=" + data + "/versions/2.0.0/app-2.0.0.jar"));
        assertEquals("2.0.0", current());
    }

    @Test
    public void aNewerVersionBesideTheExeIsCopiedAndUsed() throws Exception {
        installInData("1.0.0");
        // A version in the install folder that is newer than the 1.0.0 in data is expected to be
        // copied into data, started and made current.
        TestSupport.jar(new File(install, "versions/3.0.0/app-3.0.0.jar"), "testapp.App", "testapp.Login");
        first = launch("som://ScreenRecorder?p=demo");
        assertTrue(first.await("STARTED app").contains("from=" + data + "/versions/3.0.0/app-3.0.0.jar"));
        assertEquals("3.0.0", current());
    }

    @Test
    public void linkJarsComeFromTheInstallFolderElseTheJarHost() throws Exception {
        TestSupport.jar(new File(install, "app.jar"), "testapp.App");
        TestSupport.jar(new File(server, "login.jar"), "testapp.Login");
        int port = http.getAddress().getPort();
        // app.jar exists only in the install folder and login.jar only on the server, which the jh
        // value points at.
        first = launch("som://ScreenRecorder?p=demo&jh=127.0.0.1:" + port + "&jl=app.jar,login.jar");
        String out = first.await("STARTED app");
        assertTrue(out, out.contains("login=true tray=false from=" + install + "/app.jar"));
        assertTrue(new File(data, "login.jar").isFile());
        // The app is expected to load app.jar from the install folder and download login.jar into
        // data. No current-version is written, because no versioned install takes place.
        assertFalse(new File(data, "current-version").exists());
    }

    @Test
    public void theBrowserListenerPublishesItsUrlAndAnswersWithAJpeg() throws Exception {
        first = launch("som://ScreenRecorder?p=demo&al=true");
        first.await("STARTED app");
        // Points this test JVM's FileLocator at the child's data folder, so getServerUrl can read
        // the URL the running launcher published there for the al=true listener.
        TestSupport.useDataDir(data);
        String url = CommandServer.getServerUrl(Config.serverName, "app");
        HttpURLConnection listener = (HttpURLConnection) new URL(url + "?wr=rec1").openConnection();
        assertEquals(200, listener.getResponseCode());
        assertEquals("image/jpeg", listener.getContentType());
    }

    @Test
    public void requestSettingsLoadFirstAndTheirFailShowsInTheWindow() throws Exception {
        TestSupport.write(new File(server, "request.properties"), "partner=requested\n");
        // A link whose host, port and path name a properties file on the test server; its partner
        // value is expected to reach the started app.
        first = launch("som://127.0.0.1:" + http.getAddress().getPort() + "/request.properties?x=1");
        assertTrue(first.await("STARTED app").contains("partner=requested"));
        first.stop();

        TestSupport.write(new File(server, "request.properties"), "fail=Closed for today\n");
        // With a fail value in the request file the start is expected to stop and show that text
        // in the update window. The run is driven by pressingButton and is expected to end with
        // updateCancel.
        first = pressingButton("som://127.0.0.1:" + http.getAddress().getPort() + "/request.properties?x=1");
        assertEquals(ExitCode.updateCancel.ordinal(), first.exitCode());
        assertTrue(first.output.toString(), first.output.toString().contains("WINDOW: Closed for today"));
    }

    TestSupport.LauncherProcess pressingButton(String arg) throws IOException {
        // Runs testdriver.PressButton as the main class instead of appmain.Launcher. Its class
        // path is the launcher classes plus a jar holding only that class.
        File driver = TestSupport.jar(new File(tmp.getRoot(), "driver.jar"), "testdriver.PressButton");
        return new TestSupport.LauncherProcess(home, install, Collections.<String>emptyList(), "testdriver.PressButton",
            TestSupport.CLASSES + File.pathSeparator + driver, arg);
    }

    @Test
    public void trayModeReadsTraySettingsAndLoadsOnlyTrayJars() throws Exception {
        settings("partner=demo\n");
        // The single argument tray selects tray mode. It reads the partner from the same
        // som.properties and must start the tray class without ever starting the app.
        first = launch("tray");
        assertTrue(first.await("STARTED tray").contains("STARTED tray args=[tray] partner=demo"));
        assertFalse(first.output.toString().contains("STARTED app"));
    }

    @Test
    public void aSecondLaunchWithTheSameRunLockGoesAway() throws Exception {
        // The rl value is unique per run, so a lock left over from another run cannot make the
        // first launch exit.
        String arg = "som://ScreenRecorder?p=demo&rl=" + System.nanoTime();
        first = launch(arg);
        first.await("STARTED app");
        assertEquals(ExitCode.runLock.ordinal(), launch(arg).exitCode());
    }

    @Test
    public void aSecondLaunchHandsItsArgumentsToTheRunningOne() throws Exception {
        first = launch("som://ScreenRecorder?p=demo");
        first.await("STARTED app");
        // Without rl the second launch is expected to exit with success. The first process then
        // logs the second one's arguments; await matches that longer text, which an earlier
        // STARTED app line cannot satisfy.
        assertEquals(ExitCode.success.ordinal(), launch("som://ScreenRecorder?p=demo&n=2").exitCode());
        first.await("STARTED app args=[som://ScreenRecorder?p=demo&n=2]");
    }

    @Test
    public void noPartnerAnUnverifiedOneOrNoSettingsAtAllStopTheLaunch() throws Exception {
        // A link without p and one whose p contains a slash are both expected to exit with
        // partnerFail before anything is downloaded.
        assertEquals(ExitCode.partnerFail.ordinal(), launch("som://ScreenRecorder?x=1").exitCode());
        assertEquals(ExitCode.partnerFail.ordinal(), launch("som://ScreenRecorder?p=a/b").exitCode());

        File classes = tmp.newFolder("classes");
        // Copies only the .class files of target/classes, so none of its resource files reach the
        // child. The lambda wraps IOException because forEach cannot throw checked exceptions.
        Files.walk(TestSupport.CLASSES).filter(p -> p.toString().endsWith(".class")).forEach(p -> {
            File copy = new File(classes, TestSupport.CLASSES.relativize(p).toString());
            copy.getParentFile().mkdirs();
            try {
                Files.copy(p, copy.toPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        TestSupport.LauncherProcess bare = new TestSupport.LauncherProcess(home, install, Collections.<String>emptyList(),
            "appmain.Launcher", classes.getPath(), "som://ScreenRecorder?p=demo");
        // With no resources on its class path the launcher is expected to exit with
        // propertiesFail.
        assertEquals(ExitCode.propertiesFail.ordinal(), bare.exitCode());
    }

    @Test
    public void aFailedUpdateShowsItsMessageAndItsButtonCancels() throws Exception {
        // An empty descriptor has no version. The update window is expected to show the generic
        // failure text with the error code noversion, and its button to end the run with
        // updateCancel.
        TestSupport.write(new File(server, "version.properties"), "");
        first = pressingButton("som://ScreenRecorder?p=demo");
        assertEquals(ExitCode.updateCancel.ordinal(), first.exitCode());
        assertTrue(first.output.toString(), first.output.toString().contains(
            "WINDOW: The update failed. Please check your internet connection and try again. (error: noversion)"));
    }

    @Test
    public void aVersionWhoseJarsWillNotLoadIsDeletedAndFetchedAgain() throws Exception {
        // current-version names 1.0.0, but its jar is plain text rather than a zip.
        TestSupport.write(new File(data, "versions/1.0.0/app-1.0.0.jar"), "not a zip");
        TestSupport.write(new File(data, "current-version"), "1.0.0");
        first = launch("som://ScreenRecorder?p=demo");
        String out = first.await("STARTED app");
        assertTrue(out, out.contains("Jar file doesn't look like valid zip"));
        // The launcher is expected to log the zip check failure and then download 1.0.0 again to
        // the same path before starting.
        assertTrue(out, out.contains("from=" + data + "/versions/1.0.0/app-1.0.0.jar"));
    }

    @Test
    public void aFreshActiveVersionNamingAnotherVersionIsCleared() throws Exception {
        installInData("1.0.0");
        File active = new File(data, "som");
        // A freshly written som file in data naming 0.9.0 while 1.0.0 is current; the launcher is
        // expected to log both versions and delete the file.
        TestSupport.write(active, "0.9.0");
        first = launch("som://ScreenRecorder?p=demo");
        String out = first.await("STARTED app");
        assertTrue(out, out.contains("(want: \"1.0.0\", running: \"0.9.0\")"));
        assertFalse(active.exists());
    }

    @Test
    public void theDefaultHostComesFromTheFirstValidSetting() throws Exception {
        settings("app.som.host=http://a.vendor-host.example\n");
        // Three host candidates: app.som.host in som.properties, and the somhost and som.host
        // system properties given as JVM options before the main class.
        first = new TestSupport.LauncherProcess(home, install,
            Arrays.asList("-Dsomhost=https://evil.example", "-Dsom.host=https://ok.vendor-host.example"),
            "appmain.Launcher", TestSupport.CLASSES.toString(), "som://ScreenRecorder?p=demo");
        String out = first.await("STARTED app");
        // Each rejected candidate is logged with its source and the check it failed: http instead
        // of https, or a host outside vendor-host.example. The first candidate that passes both
        // checks becomes the default host.
        assertTrue(out, out.contains("User Properties \"app.som.host\" since it doesn't start with https://"));
        assertTrue(out, out.contains("System Properties \"somhost\" since it doesn't end with vendor-host.example"));
        assertTrue(out, out.contains("default host from System Properties \"som.host\": https://ok.vendor-host.example"));
    }
}
