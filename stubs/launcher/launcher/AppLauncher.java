/*
 * The start command's host (not a test): Robolectric plays the Android device. It creates the
 * app as Android does (MainApplication first, then the services it starts), launches an activity
 * of the manifest, lets it run, and prints what the screen shows after start-up and after each
 * step. Arguments, in any order:
 *   ActivityName or full.class.Name   the activity to start instead of MainActivity
 *   key=value                         a string extra of its intent (symbol=BTC)
 *   MENU BACK ENTER DPAD_DOWN ...     remote-control keys, pressed in turn after start-up
 *   WAIT or WAIT30                    let the app run 5 s, or that many seconds
 *   +com.some.app / -com.some.app     install / remove an app while the app runs
 * The device's other apps are listed in device-apps.txt; its external storage holds sdcard/; the
 * app's preferences and files outlive a launch in target/device-data.
 */
package launcher;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        System.setProperty("app.args", String.join(" ", args));
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The app stopped: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get("stubs/launcher/device-apps.txt"))) {
            String[] f = line.split("\\|");
            if (!line.startsWith("#") && f.length == 7) {
                host.install(f[0], f[1], f[2].equals("system"), f[3].equals("launcher"),
                        Long.parseLong(f[4]), Long.parseLong(f[5]), Long.parseLong(f[6]));
            }
        }
        Path sdcard = Paths.get("stubs/launcher/sdcard");
        try (Stream<Path> files = Files.walk(sdcard)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = Environment.getExternalStorageDirectory().toPath().resolve(sdcard.relativize(file).toString());
                if (!Files.exists(target)) {
                    Files.copy(file, target);
                }
            }
        }
        keep(Paths.get(DATA), Paths.get(host.app.getApplicationInfo().dataDir));
        String activity = "MainActivity";
        Intent intent = new Intent(Intent.ACTION_MAIN);
        List<String> steps = new ArrayList<>();
        for (String token : System.getProperty("app.args", "").trim().split("\\s+")) {
            if (token.contains("=")) {
                intent.putExtra(token.substring(0, token.indexOf('=')), token.substring(token.indexOf('=') + 1));
            } else if (token.matches("[A-Z_0-9]+|[+-].+")) {
                steps.add(token);
            } else if (!token.isEmpty()) {
                activity = token;
            }
        }
        host.start(activityClass(host, activity), intent);
        step(host, "start-up", 4000);
        for (String token : steps) {
            if (token.startsWith("WAIT")) {
                step(host, token, token.equals("WAIT") ? 5000 : 1000L * Integer.parseInt(token.substring(4)));
                continue;
            }
            if (token.startsWith("+")) {
                host.add(token.substring(1), token.substring(token.lastIndexOf('.') + 1), 1 << 20);
            } else if (token.startsWith("-")) {
                host.remove(token.substring(1));
            } else {
                host.press(KeyEvent.keyCodeFromString("KEYCODE_" + token));
            }
            step(host, token, 2000);
        }
        for (android.app.Service service : host.services) {
            service.onDestroy();
        }
        keep(Paths.get(host.app.getApplicationInfo().dataDir), Paths.get(DATA));
    }

    /** The app's data outlives a launch, as on a device: its preferences and files are kept here. */
    private static final String DATA = "target/device-data";

    private static void keep(Path from, Path to) throws IOException {
        for (String dir : new String[] {"shared_prefs", "files"}) {
            if (!Files.isDirectory(from.resolve(dir))) {
                continue;
            }
            try (Stream<Path> files = Files.walk(from.resolve(dir))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path target = to.resolve(from.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    private int reported;

    private void step(Host host, String name, long millis) throws IOException {
        host.run(millis);
        System.out.println("\n##### after " + name);
        for (Intent sent : host.outside.subList(reported, reported = host.outside.size())) {
            System.out.println("-> the app asks Android to start: " + sent + (sent.getData() != null ? " " + sent.getDataString() : ""));
        }
        if (host.ended()) {
            System.out.println("The app's process has ended.");
            keep(Paths.get(host.app.getApplicationInfo().dataDir), Paths.get(DATA));
            System.exit(0);
        }
        System.out.print(host.screen());
    }

    /** An activity of the manifest, by full or simple name. */
    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> activityClass(Host host, String name) throws Exception {
        for (ActivityInfo info : host.app.getPackageManager()
                .getPackageInfo(host.app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return (Class<? extends android.app.Activity>) Class.forName(info.name);
            }
        }
        throw new IllegalArgumentException("no activity " + name + " in the manifest");
    }
}
