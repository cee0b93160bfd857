/*
 * Stand-in for the Android device that hosts the app (Robolectric plays Android here): it
 * installs the device's other apps, creates and starts the services and activities that the app
 * starts, runs the clock, delivers remote-control keys and reads what the screen shows. Intents
 * for other apps (installer, settings, viewers) are only recorded. Not a test: the start command
 * and the tests drive the app through it.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    /** The app's activities, the top one first. */
    public final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    public final List<Service> services = new ArrayList<>();
    /** Intents that the app sent to other apps. */
    public final List<Intent> outside = new ArrayList<>();
    /** The other app's activity in front of the app's own, until BACK returns. */
    public Intent away;

    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    public Host() {
        follow();
    }

    /** An app of the device, with its sizes; a launchable one has a launcher activity. */
    public void install(String pkg, String label, boolean system, boolean launchable, long cache, long data, long code) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cache;
        stats.dataSize = data;
        stats.codeSize = code;
        packages.addPackage(info, stats);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    /** Installs while the app runs: the system's PACKAGE_ADDED follows. */
    public void add(String pkg, String label, long size) {
        install(pkg, label, false, false, size, size, size);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    public void remove(String pkg) {
        packages.removePackage(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        intent = intent == null ? new Intent() : intent;
        intent.setComponent(new ComponentName(app, type));
        if (!activities.isEmpty()) {
            activities.peek().pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.push(controller);
        return controller.get();
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /** The dialog on top, if one shows on the top activity. */
    public Dialog dialog() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && owner(dialog.getContext()) == top()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    public boolean ended() {
        return ShadowProcess.wasKilled(Process.myPid());
    }

    /** Lets the app run for that long, the clock keeping pace with real time for its threads. */
    public void run(long millis) {
        for (long t = 0; t < millis && !ended(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static Context owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** A key of the remote, down and up, to the dialog on top or else the top activity. */
    public void press(int keyCode) {
        if (away != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                away = null;
                activities.peek().restart().resume();
                shadowOf(Looper.getMainLooper()).idle();
            }
            return;
        }
        Dialog dialog = dialog();
        View decor = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        if (decor.findFocus() == null) {
            decor.requestFocus(View.FOCUS_DOWN);
        }
        boolean handled = false;
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, keyCode);
            handled |= dialog != null ? dialog.dispatchKeyEvent(event) : top().dispatchKeyEvent(event);
        }
        int direction = direction(keyCode);
        if (!handled && direction != 0 && decor.findFocus() != null) {
            View next = decor.findFocus().focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    private static int direction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN: return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT: return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return View.FOCUS_RIGHT;
            default: return 0;
        }
    }

    /** Android's part: starts what the app started, drops finished activities. */
    private void follow() {
        for (Intent intent : started(true)) {
            Service service = Robolectric.buildService(type(intent, Service.class), intent).create().startCommand(0, 1).get();
            services.add(service);
        }
        for (Intent intent : started(false)) {
            Class<? extends Activity> type = type(intent, Activity.class);
            if (type != null) {
                start(type, intent);
            } else {
                outside.add(intent);
                if (away == null && !activities.isEmpty()) {
                    activities.peek().pause().stop();
                }
                away = intent;
            }
        }
        while (!activities.isEmpty() && top().isFinishing()) {
            activities.pop().pause().stop().destroy();
            if (!activities.isEmpty()) {
                activities.peek().restart().resume();
            }
        }
    }

    /** What the app started since the last look, in the order it started them (Robolectric gives the last first). */
    private List<Intent> started(boolean services) {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = services ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, intent);
        }
        return started;
    }

    /** The app's own class that the intent names, or null for another app. */
    private <T> Class<? extends T> type(Intent intent, Class<T> kind) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            return Class.forName(component.getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The texts of the visible views: the top activity's window, then each dialog showing on it. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (away != null) {
            return "== another app is in front (BACK returns): " + away + " ==\n";
        }
        if (top() != null) {
            out.append("== ").append(top().getClass().getName()).append(" ==\n");
            print(top().getWindow().getDecorView(), out);
        }
        for (Dialog dialog : dialogs()) {
            out.append("== dialog ").append(dialog.getClass().getSimpleName()).append(" ==\n");
            print(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("== toast: ").append(ShadowToast.getTextOfLatestToast()).append(" ==\n");
        }
        return out.toString();
    }

    /** A group of plain views is one line (a line each in a column); other groups are read child by child. */
    private void print(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<String> line = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof ViewGroup) {
                    line = null;
                    break;
                }
                String text = leaf(child);
                if (!text.isEmpty()) {
                    line.add(text);
                }
            }
            if (line != null) {
                boolean column = group instanceof LinearLayout && ((LinearLayout) group).getOrientation() == LinearLayout.VERTICAL;
                if (!line.isEmpty()) {
                    out.append("  ").append(String.join(column ? "\n  " : " | ", line)).append(group.isSelected() ? " *" : "").append('\n');
                }
            } else {
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), out);
                }
            }
        } else if (!leaf(view).isEmpty()) {
            out.append("  ").append(leaf(view)).append('\n');
        }
    }

    /** A text, a button's name (starred when focused), or the loading bar. */
    private String leaf(View view) {
        if (!view.isShown()) {
            return "";
        }
        String focus = view.isFocused() || view.isSelected() && view.getParent() instanceof AdapterView ? "*" : "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : text + focus;
        }
        if (view instanceof ProgressBar) {
            return "(loading...)";
        }
        if (view instanceof ImageView && view.isFocusable() && view.getId() != View.NO_ID) {
            return "[" + view.getResources().getResourceEntryName(view.getId()) + "]" + focus;
        }
        return "";
    }
}
