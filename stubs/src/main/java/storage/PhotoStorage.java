// Stand-in for the cloud photo storage ("amazonPath"): stores photos on this machine's stub server.
// PUTs the bytes to the stub server's /storage/<key> and answers, on the main looper, with the URL
// that serves them back.
package storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class PhotoStorage {

    public interface Callback {
        void onSuccess(String url);

        void onError(String message);
    }

    private PhotoStorage() {
    }

    private static String urlFor(String key) {
        return "http://127.0.0.1:" + System.getProperty("stubserver.port", "8095") + "/storage/"
                + Uri.encode(key, "/");
    }

    public static void upload(Context ctx, final Uri source, final String key, final Callback cb) {
        final Context context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = urlFor(key);
                String error = null;
                try {
                    byte[] bytes = readAll(open(context, source));
                    put(url, key, bytes);
                } catch (IOException e) {
                    error = "Envoi de la photo impossible : " + e.getMessage();
                }
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            cb.onSuccess(url);
                        } else {
                            cb.onError(failure);
                        }
                    }
                });
            }
        }, "PhotoStorage-upload").start();
    }

    private static InputStream open(Context context, Uri source) throws IOException {
        if ("file".equals(source.getScheme()) || source.getScheme() == null) {
            return new FileInputStream(source.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("cannot open " + source);
        }
        return in;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void put(String url, String key, byte[] bytes) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            String type = URLConnection.guessContentTypeFromName(key);
            connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
