/*
 * Stand-in for the device's package manager where Robolectric's does nothing: freeing caches. The
 * system frees every installed app's cache (freeStorageAndNotify) or one app's
 * (deleteApplicationCacheFiles), and the package-size query then reports cache 0. Registered in
 * robolectric.properties, so the start command and the tests share it.
 */
package launcher;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class DevicePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
        for (PackageStats stats : stats().values()) {
            stats.cacheSize = 0;
        }
        notify(observer, null, true);
    }

    @Implementation
    protected void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
        boolean installed = getInternalMutablePackageInfo(packageName) != null;
        PackageStats stats = stats().get(packageName);
        if (installed && stats != null) {
            stats.cacheSize = 0;
        }
        notify(observer, packageName, installed);
    }

    private static void notify(IPackageDataObserver observer, String packageName, boolean succeeded) {
        if (observer == null) {
            return;
        }
        try {
            observer.onRemoveCompleted(packageName, succeeded);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** The sizes that Robolectric's package-size query answers with, by package. */
    @SuppressWarnings("unchecked")
    private static Map<String, PackageStats> stats() {
        try {
            java.lang.reflect.Field field = ShadowPackageManager.class.getDeclaredField("packageStatsMap");
            field.setAccessible(true);
            return (Map<String, PackageStats>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
