package com.seltenex.tool.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Package sizes, the total cache, and the cleaning of processes and caches.
 */
public class CleanUtils {

	/** Receives the cache of all packages, summed. */
	public interface CallCache {
		void getCache(long totalCache);
	}

	/** What the running cache query has summed so far. */
	private static long totalCache = 0;

	/**
	 * Sums the cache of every installed package and calls back once, when the last package has
	 * answered. Each query sums from zero.
	 */
	public static void queryTotalCache(Context context, final CallCache callCache) {
		PackageManager pm = context.getPackageManager();
		final List<PackageInfo> packages = pm.getInstalledPackages(0);
		resetData();
		if (packages.isEmpty()) {
			callCache.getCache(totalCache);
			return;
		}
		final int[] answered = {0};
		for (PackageInfo info : packages) {
			try {
				querySize(pm, info.packageName, new IPackageStatsObserver.Stub() {
					@Override
					public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
						synchronized (CleanUtils.class) {
							if (stats != null) {
								totalCache += stats.cacheSize;
							}
							if (++answered[0] < packages.size()) {
								return;
							}
						}
						callCache.getCache(totalCache);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Sends message 3 with the package's sizes and its index in the caller's list. */
	public static void getPkgSize(Context context, String pkgName, Handler handler, int index)
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Bundle data = new Bundle();
		data.putInt("index", index);
		querySize(context.getPackageManager(), pkgName, sizeObserver(handler, 3, data));
	}

	/** Sends message 1 with the package's sizes. */
	public static void getPkgSize(Context context, String pkgName, Handler handler)
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		querySize(context.getPackageManager(), pkgName, sizeObserver(handler, 1, new Bundle()));
	}

	/** A package without stats answers with sizes of 0, so every query gets its message. */
	private static IPackageStatsObserver.Stub sizeObserver(final Handler handler, final int what, final Bundle data) {
		return new IPackageStatsObserver.Stub() {
			@Override
			public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
				data.putLong("cacheSize", stats == null ? 0 : stats.cacheSize);
				data.putLong("dataSize", stats == null ? 0 : stats.dataSize);
				data.putLong("codeSize", stats == null ? 0 : stats.codeSize);
				Message msg = handler.obtainMessage(what);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		};
	}

	/** The system's hidden package-size query. */
	private static void querySize(PackageManager pm, String pkgName, IPackageStatsObserver observer)
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
		method.invoke(pm, pkgName, observer);
	}

	/** Kills the background processes of the other apps. */
	public static void killAllProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE && process.pkgList != null) {
				for (String pkg : process.pkgList) {
					if (!pkg.equals(context.getPackageName())) {
						am.killBackgroundProcesses(pkg);
					}
				}
			}
		}
	}

	/** Asks the system to free as much cache as it can. */
	public static void clearCache(Context context) {
		context.getPackageManager().freeStorageAndNotify(Long.MAX_VALUE, null);
	}

	/** Asks the system to delete one app's cache; answers 2 when it is done, 3 when it failed. */
	public static void cleanSingleApp(Context context, String pkgName, final Handler handler) {
		context.getPackageManager().deleteApplicationCacheFiles(pkgName, new IPackageDataObserver.Stub() {
			@Override
			public void onRemoveCompleted(String packageName, boolean succeeded) {
				handler.sendEmptyMessage(succeeded ? 2 : 3);
			}
		});
	}

	/** Free memory in bytes (MemAvailable of /proc/meminfo, or MemFree where it lacks that). */
	public static long getFreeMemSize() {
		long available = readMemInfo("MemAvailable:");
		return available > 0 ? available : readMemInfo("MemFree:");
	}

	/** Total memory in bytes. */
	public static long getTotalMemSize() {
		return readMemInfo("MemTotal:");
	}

	/** Clears what the cache query has summed. */
	public static void resetData() {
		totalCache = 0;
	}

	private static long readMemInfo(String key) {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(key)) {
					return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
