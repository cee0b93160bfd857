package com.seltenex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdevo.tv.view.StartupActivity;
import com.seltenex.tool.util.Constant;
import com.seltenex.tool.wedgit.AlertDialog_App;
import com.seltenex.tool.wedgit.AlertDialog_Device;
import com.seltenex.tool.wedgit.AlertDialog_Exit;
import com.seltenex.tool.wedgit.AlertDialog_ToastInfo;
import com.seltenex.tool.wedgit.AlertDialog_Tool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTest {

    private MainActivity main;

    /** The list is loaded and the auto-clean has shown its result. */
    private void launch() {
        main = host.start(MainActivity.class, null);
        until(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE
                && main.findViewById(R.id.clean_text).getVisibility() == View.VISIBLE);
    }

    /** The app's sizes as the package-size query answers them. */
    private void sizes(String pkg, long cache, long data, long code) {
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cache;
        stats.dataSize = data;
        stats.codeSize = code;
        shadowOf(main.getPackageManager()).addPackage(main.getPackageManager().getInstalledPackages(0).stream()
                .filter(p -> p.packageName.equals(pkg)).findFirst().get(), stats);
    }

    /** The package names of the list's rows, top down. */
    private List<String> rows() {
        ListView list = main.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list), R.id.package_name));
        }
        return rows;
    }

    private AlertDialog_App openApp(String pkg) {
        ListView list = main.findViewById(R.id.listview);
        list.performItemClick(null, rows().indexOf(pkg), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog_App) host.dialog();
    }

    private AlertDialog_Tool toolMenu() {
        host.press(KeyEvent.KEYCODE_MENU);
        return (AlertDialog_Tool) host.dialog();
    }

    @Test
    public void listShowsEveryPackageOnceSizesAreBack() {
        main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());

        assertEquals(4, rows().size());
        assertTrue(rows().containsAll(List.of("com.seltenex.tool", "com.example.video", "com.android.settings", "com.example.helper")));
        ListView list = main.findViewById(R.id.listview);
        View row = list.getAdapter().getView(rows().indexOf("com.example.video"), null, list);
        assertEquals("Video", text(row, R.id.apk_name));
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        assertEquals("共4个应用，其中系统应用1个", text(main.getWindow().getDecorView(), R.id.app_bottom_text));
    }

    @Test
    public void theNextLaunchRecordsAnAppWhoseNameBeginsAnotherOne() {
        launch();
        SharedPreferences prefs = main.getSharedPreferences("apkname", Context.MODE_PRIVATE);
        until(() -> !prefs.getBoolean("isNew", true));
        main.finish();
        host.run(50);
        host.install("com.example.vid", "Vid", false, false, 0, 0, 0);
        launch();
        until(() -> (prefs.getString("apkList", "") + ";").contains(";com.example.vid;"));
    }

    @Test
    public void autoCleanShowsItsResultThenHides() {
        launch();
        View clean = main.findViewById(R.id.clean_text);
        assertEquals(View.VISIBLE, clean.getVisibility());
        String line = text(clean, R.id.clean_text);
        assertTrue(line, line.startsWith("自动清理：") && line.endsWith("5.00 kB缓存。"));
        assertEquals("缓存：0 B", text(openApp("com.example.video").getWindow().getDecorView(), R.id.cacheSizeText));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, clean.getVisibility());
    }

    @Test
    public void installsAndRemovalsReloadTheList() {
        launch();
        host.add("com.example.game", "Game", 1000);
        host.run(100);
        assertTrue(rows().contains("com.example.game"));
        host.remove("com.example.video");
        host.run(100);
        assertFalse(rows().contains("com.example.video"));
        assertEquals("共4个应用，其中系统应用1个", text(main.getWindow().getDecorView(), R.id.app_bottom_text));
    }

    @Test
    public void appDialogShowsSizesAndOpensOrUninstalls() {
        launch();
        AlertDialog_App dialog = openApp("com.example.video");
        View root = dialog.getWindow().getDecorView();
        assertEquals("版本号：1.0", text(root, R.id.versionText));
        assertEquals("数据：2.00 kB", text(root, R.id.dataSizeText));
        assertEquals("程序：30.00 kB", text(root, R.id.codeSizeText));
        assertNotNull(((ImageView) root.findViewById(R.id.QR_imageview)).getDrawable());

        root.findViewById(R.id.open_button).performClick();
        host.run(50);
        assertEquals("com.example.video", host.outside.get(0).getPackage());
        assertFalse(dialog.isShowing());
        host.press(KeyEvent.KEYCODE_BACK);

        root = openApp("com.example.helper").getWindow().getDecorView();
        root.findViewById(R.id.open_button).performClick();
        assertEquals("此应用无法打开！", text(root, R.id.action_info));
        root.findViewById(R.id.uninstall_button).performClick();
        host.run(50);
        assertEquals(Intent.ACTION_DELETE, host.outside.get(1).getAction());
        assertEquals("package:com.example.helper", host.outside.get(1).getDataString());
    }

    @Test
    public void cleanReadsTheSizesAgainOnReturn() {
        launch();
        View root = openApp("com.example.video").getWindow().getDecorView();
        root.findViewById(R.id.clean_button).performClick();
        host.run(50);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", host.outside.get(0).getAction());
        sizes("com.example.video", 0, 0, 30000);
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals("数据：0 B", text(root, R.id.dataSizeText));
    }

    @Test
    public void directCleanFreesTheCacheOrSaysItFailed() {
        shadowOf(host.app).checkActivities(true);
        launch();
        sizes("com.example.video", 4000, 2000, 30000);
        View root = openApp("com.example.video").getWindow().getDecorView();
        assertEquals("缓存：4.00 kB", text(root, R.id.cacheSizeText));
        root.findViewById(R.id.clean_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已清理完成！", text(root, R.id.action_info));
        assertEquals("缓存：0 B", text(root, R.id.cacheSizeText));

        shadowOf(main.getPackageManager()).removePackage("com.example.video");
        root.findViewById(R.id.clean_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("数据清理失败！", text(root, R.id.action_info));
    }

    @Test
    public void menuKeyAndFunctionTextOpenTheToolMenu() {
        launch();
        toolMenu().dismiss();
        main.findViewById(R.id.function_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.dialog() instanceof AlertDialog_Tool);
    }

    @Test
    public void fileTileStartsTheFileManager() {
        launch();
        toolMenu().findViewById(R.id.file_image).performClick();
        host.run(50);
        assertTrue(host.top() instanceof StartupActivity);
    }

    @Test
    public void deviceTileShowsTheDeviceAndItsQrCode() {
        launch();
        toolMenu().findViewById(R.id.device_image).performClick();
        View root = ((AlertDialog_Device) host.dialog()).getWindow().getDecorView();
        assertEquals("设备型号：" + Build.MODEL, text(root, R.id.text_devicetype));
        assertTrue(text(root, R.id.text_ram).startsWith("缓存空间："));
        assertNotNull(((ImageView) root.findViewById(R.id.QR_device)).getDrawable());
    }

    @Test
    public void settingsTileTriesPlatformThenVendorThenToasts() {
        launch();
        AlertDialog_Tool tool = toolMenu();
        tool.findViewById(R.id.system_image).performClick();
        host.run(50);
        assertEquals("android.settings.SETTINGS", host.outside.get(0).getAction());
        host.press(KeyEvent.KEYCODE_BACK);

        shadowOf(host.app).checkActivities(true);
        tool.findViewById(R.id.system_image).performClick();
        assertEquals("未找到系统设置！", ShadowToast.getTextOfLatestToast());
        host.install("com.tcl.systemsettings", "TCL settings", true, true, 0, 0, 0);
        tool.findViewById(R.id.system_image).performClick();
        host.run(50);
        assertEquals("com.tcl.systemsettings", host.outside.get(1).getPackage());
    }

    @Test
    public void sortTileOrdersBySizeAndTheNextLaunchRestoresIt() {
        launch();
        toolMenu().findViewById(R.id.sort_image).performClick();
        host.run(1100);
        List<String> bySize = List.of("com.android.settings", "com.example.video", "com.example.helper", "com.seltenex.tool");
        assertEquals(bySize, rows());
        assertEquals(1, main.getSharedPreferences("apkname", Context.MODE_PRIVATE).getInt("sortType", 0));

        main.finish();
        host.run(50);
        Constant.SORT_TYPE = 0;
        launch();
        assertEquals(bySize, rows());
    }

    @Test
    public void backOpensExitWhereCancelClosesAndExitEnds() throws Exception {
        Bitmap banner = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(host.app.getFilesDir() + "/exit_bg.jpg")) {
            banner.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        launch();
        host.press(KeyEvent.KEYCODE_BACK);
        AlertDialog_Exit exit = (AlertDialog_Exit) host.dialog();
        assertTrue(((ImageView) exit.findViewById(R.id.add_image)).getDrawable() instanceof BitmapDrawable);
        exit.findViewById(R.id.cancel_button).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        host.press(KeyEvent.KEYCODE_BACK);
        host.dialog().findViewById(R.id.exit_button).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void toastInfoClosesItselfAfterItsTime() {
        launch();
        AlertDialog_ToastInfo info = new AlertDialog_ToastInfo(main, "已复制", 1000);
        info.show();
        assertEquals("已复制", text(info.getWindow().getDecorView(), R.id.text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(info.isShowing());
    }
}
