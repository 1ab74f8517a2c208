package com.soltador.common.cloud;

import android.net.Uri;
import android.os.AsyncTask;

import com.soltador.utilities.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds the feedback endpoint URL and posts plain-text feedback to it off the main thread.
 */
public class Api {
    private static final String SCHEME = "https";
    private static final String BASE_URL = "service.example";
    private static final String API_URL = "";
    public static final MediaType PLAIN = MediaType
            .parse("Content-Type:text/plain; charset=utf-8");
    public static class FeebackTask extends AsyncTask<String, String, Integer> {
        private  static final String PATH = "send_feedback.php";

        @Override
        protected Integer doInBackground(final String... params) {
            OkHttpClient client = null;
            try {
                client = new OkHttpClient();
                RequestBody body = RequestBody.create(PLAIN, params[0]);
                String url = assembleUri(PATH);
                Log.e("API", "Url: " + url);
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                // execute() blocks until the server answers, which is why this runs in
                // doInBackground.
                Response responses = client.newCall(request).execute();
                return responses.code();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static String assembleUri(final String path) {
        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(SCHEME).encodedAuthority(BASE_URL)
                .appendEncodedPath(API_URL).appendPath(path);
        return uriBuilder.build().toString();
    }

}
