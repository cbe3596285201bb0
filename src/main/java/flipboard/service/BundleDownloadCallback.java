/*
 * Acts as the FlapListener of one bundle download: the target file inside destDir is named from
 * the type and date, and each outcome is forwarded to the caller's BundleCallback. A result
 * reports the file as ready, while both a failure and a notice report failure with the message.
 */
package flipboard.service;

import android.content.Context;

import java.io.File;

/**
 * Receives the download of a bundle into destDir and reports it to the caller's BundleCallback.
 * The other values describe the bundle that was asked for.
 */
final class BundleDownloadCallback implements FlapListener {
    final FlipboardManager manager;
    final BundleCallback callback;
    final Context context;
    final String type;
    final String userid;
    final String url;
    final String password;
    final String createSectionFlag;
    final String year;
    final String month;
    final String day;
    final String v7;
    final String v8;
    final String v9;
    final File destDir;

    BundleDownloadCallback(FlipboardManager manager, BundleCallback callback, Context context, String type, String userid, String url, String password, String createSectionFlag, String year, String month, String day, String v7, String v8, String v9, File destDir) {
        this.manager = manager;
        this.callback = callback;
        this.context = context;
        this.type = type;
        this.userid = userid;
        this.url = url;
        this.password = password;
        this.createSectionFlag = createSectionFlag;
        this.year = year;
        this.month = month;
        this.day = day;
        this.v7 = v7;
        this.v8 = v8;
        this.v9 = v9;
        this.destDir = destDir;
    }

    /**
     * Creates destDir and any missing parents before the file is used. For type "a", year "1",
     * month "2" and day "3" the name is "a-123", because the date parts are joined with no
     * separator.
     */
    final File getFile() {
        destDir.mkdirs();
        return new File(destDir, type + "-" + year + month + day);
    }

    @Override
    public final void onResult(boolean changed) {
        // The changed flag is ignored, so the same file is reported ready either way.
        callback.onBundleReady(getFile());
    }

    @Override
    public final void onFailure(String message) {
        callback.onBundleFailed(message);
    }

    @Override
    public final void onNotice(String message) {
        // A notice is treated as a failure, so the caller hears onBundleFailed.
        callback.onBundleFailed(message);
    }
}
