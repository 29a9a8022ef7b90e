package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the stand-in servers (stubs.StandIns) in a process of their own, once per JVM, and reads
 * and clears their request log. A process that already answers is reused.
 */
public final class StandInsControl {
    private static final String CONTROL = "http://api.server.example/stubs/";

    public static synchronized void start() {
        if (call("reset") != null)
            return;
        try {
            File log = new File(System.getProperty("stubs.classes"), "../stubs/stand-ins.log");
            log.getParentFile().mkdirs();
            final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                    "-Dstubs.keystore=" + System.getProperty("stubs.keystore"),
                    "-cp", System.getProperty("stubs.classes"), "stubs.StandIns")
                    .redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 150 && call("reset") == null; i++)
                Thread.sleep(100);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
        if (call("reset") == null)
            throw new IllegalStateException("stand-ins did not start; see target/stubs/stand-ins.log");
    }

    /** Clears the request log and restores the servers' data. */
    public static void reset() {
        call("reset");
    }

    /** The requests received since the last reset, one "METHOD host uri" each. */
    public static List<String> log() {
        String text = call("log");
        return text == null || text.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(text.split("\n")));
    }

    private static String call(String command) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(CONTROL + command).openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException e) {
            return null;
        }
    }
}
