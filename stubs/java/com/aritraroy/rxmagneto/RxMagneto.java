// Stand-in for RxMagneto: tells whether the store's current version name is newer than the installed one.
package com.aritraroy.rxmagneto;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import rx.Observable;

public class RxMagneto {

    //Store Url, the package name goes at the end; the store answers the current version name as plain text
    public static String store_url = "https://play.google.com/store/apps/details?id=";

    private static RxMagneto rx_magneto;
    private Context mContext;

    public static RxMagneto getInstance() {
        if (rx_magneto == null) {
            rx_magneto = new RxMagneto();
        }
        return rx_magneto;
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
    }

    public Observable<Boolean> isUpgradeAvailable(final String packageName) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String installed_version = mContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
                if (installed_version == null) {
                    throw new IOException("No installed version name for " + packageName);
                }
                return compareVersions(getStoreVersion(packageName), installed_version) > 0;
            }
        });
    }

    private String getStoreVersion(String packageName) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(store_url + packageName).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Store answered " + code + " for " + packageName);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The whole response body, trimmed, is taken as the version name, whereas RxMagneto
            // scrapes the version out of the store's HTML page.
            return out.toString("UTF-8").trim();
        } finally {
            connection.disconnect();
        }
    }

    //Numeric compare part by part ("1.10" > "1.9", "1.2" == "1.2.0")
    private static int compareVersions(String version1, String version2) {
        String[] parts1 = version1.trim().split("\\.");
        String[] parts2 = version2.trim().split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            long v1 = i < parts1.length ? Long.parseLong(parts1[i].trim()) : 0;
            long v2 = i < parts2.length ? Long.parseLong(parts2[i].trim()) : 0;
            if (v1 != v2) {
                return v1 > v2 ? 1 : -1;
            }
        }
        return 0;
    }
}
