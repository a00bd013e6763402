package appmain;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import com.sun.net.httpserver.HttpServer;

/**
 * Helpers for the tests: a data folder, a file server on 127.0.0.1, jars of test classes, and the
 * launcher run as its own process.
 */
class TestSupport {
    /**
     * Resolved against the working directory and made absolute, so the paths stay valid when
     * passed on a child's command line.
     */
    static final Path CLASSES = Paths.get("target", "classes").toAbsolutePath();
    static final Path TEST_CLASSES = Paths.get("target", "test-classes").toAbsolutePath();

    /**
     * Changes only this JVM's data folder, not a child's. Returning dir lets callers create and
     * register the folder in one expression.
     */
    static File useDataDir(File dir) {
        FileLocator.init(new AppDataDir(dir.getPath()));
        return dir;
    }

    /**
     * Serves the files in dir; a missing one gets 404.
     */
    static HttpServer serve(File dir) throws IOException {
        // Port 0 lets the OS choose a free port; callers read it back through
        // getAddress().getPort(). A backlog of 0 asks for the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is appended to dir, so /v/a.jar maps to dir/v/a.jar.
            File file = new File(dir, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells the server there is no body, so a 404 is sent with an empty
            // response.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        // path is given without a leading slash, since the slash is added here.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /**
     * A jar holding the named test classes.
     */
    static File jar(File file, String... classNames) throws IOException {
        file.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(file.toPath()))) {
            for (String name : classNames) {
                // For example, testapp.App becomes testapp/App.class, which is both the entry name
                // and the path under TEST_CLASSES.
                String entry = name.replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(entry));
                out.write(Files.readAllBytes(TEST_CLASSES.resolve(entry)));
            }
        }
        return file;
    }

    /**
     * Creates missing parent folders and replaces any existing file.
     */
    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * The launcher as a user starts it, with home as user.home and install as the exe's folder.
     */
    static class LauncherProcess {
        final Process process;
        /**
         * A StringBuffer, because the reader thread appends while the test thread calls indexOf
         * and toString on it.
         */
        final StringBuffer output = new StringBuffer();

        LauncherProcess(File home, File install, List<String> javaOptions, String mainClass, String classPath, String... args)
                throws IOException {
            // Uses the java of the running JDK and sets the custom system class loader, the
            // add-opens for java.net, the child's user.home and som.exe.path. The exe file itself
            // is never created.
            List<String> command = new ArrayList<String>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Xshare:off",
                "-Djava.system.class.loader=appmain.LauncherClassLoader", "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-Duser.home=" + home, "-Dsom.exe.path=" + new File(install, "launcher.exe")));
            // javaOptions go before -cp and so reach the JVM as options, while args come after the
            // main class and reach the program.
            command.addAll(javaOptions);
            command.addAll(Arrays.asList("-cp", classPath, mainClass));
            command.addAll(Arrays.asList(args));
            // Merging stderr into stdout lets await and the failure messages see both streams.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = in.readLine()) != null;) {
                        output.append(line).append('\n');
                    }
                } catch (IOException e) {
                    output.append(e);
                }
            });
            // A daemon thread, so a reader blocked on a child that never exits cannot keep the
            // test JVM alive.
            reader.setDaemon(true);
            reader.start();
        }

        static LauncherProcess start(File home, File install, String... args) throws IOException {
            return new LauncherProcess(home, install, new ArrayList<String>(), "appmain.Launcher", CLASSES.toString(), args);
        }

        /**
         * Waits until the output holds text, and returns the output.
         */
        String await(String text) throws InterruptedException {
            // Polls every 50 ms for up to 30 seconds. The text can match anywhere in the output so
            // far, so waiting again for text already seen returns at once.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
                if (output.indexOf(text) >= 0) {
                    // Returns all output so far rather than only the matching line.
                    return output.toString();
                }
                Thread.sleep(50);
            }
            throw new AssertionError("No \"" + text + "\" in:\n" + output);
        }

        int exitCode() throws InterruptedException {
            // A child still running after 30 seconds is killed, and the test fails with the
            // child's output.
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new AssertionError("Launcher did not exit:\n" + output);
            }
            // The pause gives the reader thread time to append the last lines before callers read
            // output.
            Thread.sleep(100);
            return process.exitValue();
        }

        void stop() {
            // Kills without waiting, so the child may still be exiting when this returns.
            process.destroyForcibly();
        }
    }
}
