/*
 * Fetches an update APK over HTTP into the cache folder, hashing it with SHA-1 as it is written,
 * then hands path and hash to InstallDownloadedApkTask, which hashes the file again before
 * starting the package installer. Both steps run on AsyncTask threads and report back on the main
 * thread with toasts. On success the static fields of VersionUtil record path, hash and a
 * downloaded flag, and a failed check sets the flag back to false.
 */
package com.norvivik.doyao.body.i.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import timber.log.Timber;

/**
 * Downloads the update APK in the background, records it in VersionUtil and opens the installer.
 */
public class DownLoad {

    public void startDownLoad(final String url, Context context) {
        final Context app = context.getApplicationContext();
        // The external cache dir when it is available, else the internal cache; each download
        // overwrites the same update.apk.
        File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        final File apk = new File(dir, "update.apk");
        Toast.makeText(app, "正在后台下载新版本", Toast.LENGTH_SHORT).show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // sha1 closes both streams; an error status makes getInputStream throw, which
                    // lands in the catch below.
                    return sha1(conn.getInputStream(), new FileOutputStream(apk));
                } catch (IOException e) {
                    Timber.e(e, "APK download failed: %s", url);
                    return null;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(String sha1) {
                // null means the download failed, and VersionUtil is left as it was.
                if (sha1 == null) {
                    Toast.makeText(app, "版本更新下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The hash recorded is the one taken during the download, so the install check
                // compares the file on disk with what was received.
                VersionUtil.APK_PATH = apk.getPath();
                VersionUtil.APK_SHA1 = sha1;
                VersionUtil.IS_DOWNLOADED = true;
                new InstallDownloadedApkTask(app, sha1).execute(apk.getPath());
            }
        }.execute();
    }

    /**
     * Reads in to its end, copying it to out when out is not null, and returns its SHA-1 in hex.
     */
    static String sha1(InputStream in, OutputStream out) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] buf = new byte[8192];
            // Each chunk of n bytes, at most 8192, goes to both the digest and the file, so the
            // stream is read only once.
            for (int n; (n = in.read(buf)) != -1; ) {
                md.update(buf, 0, n);
                if (out != null) {
                    out.write(buf, 0, n);
                }
            }
            // The 20 digest bytes become 40 lowercase hex characters.
            return MD5Util.hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Checks the APK at the given path against the SHA-1, then opens the package installer.
     */
    public static class InstallDownloadedApkTask extends AsyncTask<String, Void, File> {

        private final Context context;
        private final String sha1;

        public InstallDownloadedApkTask(Context context, String sha1) {
            // The application context, so the task holds no Activity while it runs.
            this.context = context.getApplicationContext();
            this.sha1 = sha1;
        }

        @Override
        protected File doInBackground(String... paths) {
            File apk = new File(paths[0]);
            try {
                // A differing hash gives null just as a read error does, so onPostExecute shows
                // one failure toast for both.
                return sha1(new FileInputStream(apk), null).equals(sha1) ? apk : null;
            } catch (IOException e) {
                Timber.e(e, "APK check failed: %s", apk);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File apk) {
            if (apk == null) {
                VersionUtil.IS_DOWNLOADED = false;
                Toast.makeText(context, "安装包校验失败，请重新下载", Toast.LENGTH_SHORT).show();
                return;
            }
            // NEW_TASK is needed because the context is the application, not an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
