/*
 * Routes a file path to an app that can show it. openFile derives a mime type from the extension,
 * sends the APK type to installApk, and otherwise builds an ACTION_VIEW intent. That intent goes
 * to a stored package/class pairing looked up by mime and scheme, or else to an ApkManager app
 * query. When no mime is found or the open attempt throws, a dialog lets the user pick a type.
 * openFileWithCallback uses the same intent path only for audio and video and hands every other
 * known type to the caller's Runnable.
 */
package com.obdevo.tv.business.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obdevo.tv.AppConfig;
import com.obdevo.tv.R;
import com.obdevo.tv.bean.app.RelateInfoBean;
import com.obdevo.tv.business.apk.ApkManager;
import com.obdevo.tv.business.file.scan.FileCategories;
import com.obdevo.tv.business.file.scan.FileInfo;
import com.obdevo.tv.business.smb.SmbHelper;
import com.obdevo.tv.dao.DatabaseHelper;
import com.obdevo.tv.utils.FileUtils;
import com.obdevo.tv.utils.InstallUtils;
import com.obdevo.tv.utils.LogUtils;
import com.obdevo.tv.utils.PreferenceUtils;
import com.obdevo.tv.utils.StatUtils;
import com.obdevo.tv.utils.ToastUtils;

import java.io.File;
import java.util.List;

public class FileOpener {
    
    /**
     * Opens a file: APKs are installed, other files are opened by their mime type,
     * falling back to a type selection dialog.
     */
    public static void openFile(Activity activity, String filePath) {
        String mime = getMimeType(filePath);
        // The APK check runs before the empty-mime check; equals is called on the category's mime,
        // so a null mime compares false and falls through to the dialog below.
        if (FileCategories.getMime(FileCategories.TYPE_APK).equals(mime)) {
            installApk(filePath);
            return;
        }
        
        if (TextUtils.isEmpty(mime) || TextUtils.equals(mime, "*/*")) {
            showOpenDialog(activity, filePath);
            return;
        }
        
        // False only when building the intent, querying the table or starting the lookup threw; a
        // normal return from either branch counts as opened.
        boolean open = tryOpenWithRelatedApp(activity, filePath, mime);
        if (!open) {
            showOpenDialog(activity, filePath);
        }
    }
    
    public static void installApk(String path) {
        // Silent install needs both the config flag and the InstallUtils check; the stat event
        // records which of the two modes ran.
        if (AppConfig.silentInstallEnabled && InstallUtils.canInstallSilently()) {
            ToastUtils.show(R.string.xbfile_tip_install_silent);
            StatUtils.onEvent("install", "apk", "SILENT");
            ApkManager.getInstance().installSilently(path, new SilentInstallCallback(path));
        } else {
            StatUtils.onEvent("install", "apk", "NORMAL");
            ApkManager.getInstance().install(path);
        }
    }
    
    private static boolean tryOpenWithRelatedApp(Activity activity, String filePath, String mime) {
        boolean launched = false;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The smb path is replaced by its stream URL, so the intent data, the scheme used in
            // the query below and the path passed to resolveAndOpen all use that URL; local paths
            // become a file Uri.
            if (filePath.startsWith("smb://")) {
            	filePath=SmbHelper.getStreamUrl(filePath);
            	intent.setDataAndType(Uri.parse(filePath), mime);
            } else {
            	intent.setDataAndType(Uri.fromFile(new File(filePath)), mime);
            }
            
            Dao<RelateInfoBean, Integer> dao = DatabaseHelper.getInstance().getDao(RelateInfoBean.class);
            QueryBuilder<RelateInfoBean, Integer> builder = dao.queryBuilder();
            // Rows are keyed by mime and by the intent's data scheme, so one mime can map to
            // different apps for local files and streamed smb files.
            builder.where().eq("MIME", mime)
                    .and()
                    .eq("SCHEME", intent.getScheme());
            List<RelateInfoBean> result = dao.query(builder.prepare());
            // When several rows match, the first returned is used.
            if (result != null && result.size() != 0) {
                RelateInfoBean relateInfo = result.get(0);
                FileOpener.launchComponent(activity, intent,
                        relateInfo.getPackageName(), relateInfo.getClassName());
            } else {
                resolveAndOpen(activity, filePath, intent);
            }
            // launchComponent catches and logs its own exceptions, so a failed start there still
            // leaves launched true.
            launched = true;
        } catch (Exception e) {
        }
        return launched;
    }
    
    public static void launchComponent(Activity activity, Intent intent, String packageName,
            String className) {
        try {
            intent.setComponent(new ComponentName(packageName, className));
            String mime = intent.getType();
            // The mime comes back from the intent; a null type throws here and is caught and
            // logged below. Audio/video and image get CLEAR_TOP plus extras, text gets NEW_TASK,
            // and any other type is started with no added flags.
            if (mime.startsWith("audio/") || mime.startsWith("video/")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
            } else if (mime.startsWith("text/")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (mime.startsWith("image/")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("configchange", 0);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    
    private static void resolveAndOpen(Activity activity, String path, Intent intent) {
        // The outcome of the app query is handled by AppResolveCallback, which is given the same
        // activity, path and intent.
        ApkManager.getInstance()
                .queryApps(new AppResolveCallback(activity, path, intent), intent);
    }
    
    /**
     * Opens audio and video files directly and runs the callback for any other known type;
     * unknown files or failed opens show a type selection dialog.
     */
    public static void openFileWithCallback(Activity activity,
            String filePath, Runnable callBack) {
        // Null means FileCategories does not recognise the path's type.
        FileInfo fileInfo = FileCategories.getTypeByPath(filePath);
        if (fileInfo == null) {
            showTypeDialog(activity, filePath, callBack);
            return;
        }
        
        if (FileCategories.isVideo(fileInfo.category)
                || FileCategories.isAudio(fileInfo.category)) {
            // The path is stored under this preference key before the open attempt, whether or not
            // it succeeds.
            PreferenceUtils.putString("s_open_file_path", filePath);
            boolean open = tryOpenWithRelatedApp(activity, filePath, mimeOfFileInfo(fileInfo));
            if (!open) {
                showTypeDialog(activity, filePath, callBack);
            }
        } else {
            // Known types other than audio and video are left entirely to the caller.
            callBack.run();
        }
    }
    
    private static void showTypeDialog(Activity activity, final String filePath,
            final Runnable callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.xbfile_dialog_select_type);
        final CharSequence[] items = new CharSequence[] {
                activity.getString(R.string.xbfile_dialog_type_down),
                activity.getString(R.string.xbfile_dialog_type_audio),
                activity.getString(R.string.xbfile_dialog_type_video),
        };
        // TypeSelectListener receives the item index, so the order of the three entries above must
        // match what it expects.
        builder.setItems(items, new TypeSelectListener(callBack, activity, filePath));
        builder.show();
    }
    
    /**
     * Package-private and takes a plain Context; its four entries add text and image, and
     * ContextTypeListener maps their indexes.
     */
    static void showOpenDialog(Context context, final String filePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.xbfile_dialog_select_type);
        final CharSequence[] items = new CharSequence[] {
                context.getString(R.string.xbfile_dialog_type_text),
                context.getString(R.string.xbfile_dialog_type_audio),
                context.getString(R.string.xbfile_dialog_type_video),
                context.getString(R.string.xbfile_dialog_type_image),
        };
        builder.setItems(items, new ContextTypeListener(context, filePath));
        builder.show();
    }
    
    private static String getMimeType(String filePath) {
        String extension = FileUtils.getExtension(filePath);
        String mime;
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        
        FileInfo local = FileCategories.getTypeByExtension(extension);
        mime = mimeOfFileInfo(local);
        
        if (TextUtils.isEmpty(mime)) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension);
        }
        return mime;
    }
    
    /**
     * Image, video and audio collapse to wildcards; other categories return their own mimeType,
     * which may be empty and so triggers the MimeTypeMap fallback.
     */
    private static String mimeOfFileInfo(FileInfo info) {
        return info == null ? null :
            FileCategories.isImage(info.category) ? "image/*" :
                FileCategories.isVideo(info.category) ? "video/*" :
                    FileCategories.isAudio(info.category) ? "audio/*" : info.mimeType;
    }
}
