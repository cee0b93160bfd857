package com.seltenex.tool;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Runs the stand-in server of stubs/server for the tests, on a copy of its data. */
public final class StubServer {

    private static Process process;
    private static Path data;
    private static Path log;

    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) {
            return;
        }
        if (data == null) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
            data = Files.createTempDirectory("stub-server");
            log = data.resolve("server.log");
            Files.createDirectories(data.resolve("update"));
            Files.copy(Paths.get("stubs/server/coins.json"), data.resolve("coins.json"));
            Files.copy(Paths.get("stubs/server/update/tool-update.apk"), data.resolve("update/tool-update.apk"));
            version(1);
        }
        try (Socket ignored = new Socket("127.0.0.1", 8765)) {
            throw new IllegalStateException("port 8765 is taken: stop the other stand-in server first");
        } catch (IOException free) {
            // the port is free for the tests' own server
        }
        process = new ProcessBuilder("python3", "stubs/server/stub_server.py", "8765", data.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log.toFile())).start();
        for (int i = 0; i < 100 && process.isAlive(); i++) {
            try (Socket ignored = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the stand-in server did not start (is port 8765 taken?): " + log());
    }

    public static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
    }

    /** The version that the update server offers. */
    public static void version(int versionCode) throws IOException {
        Files.write(data.resolve("update/version.json"), ("{\"versionCode\": " + versionCode
                + ", \"apk\": \"tool-update.apk\", \"info\": \"first;second\"}").getBytes(StandardCharsets.UTF_8));
    }

    public static String log() throws IOException {
        return new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
    }
}
