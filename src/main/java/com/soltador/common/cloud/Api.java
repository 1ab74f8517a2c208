/*
 * Posts a feedback text to a server and reports the HTTP status code through an AsyncTask.
 * FeebackTask makes the blocking call on its background thread and gets the address from
 * assembleUri, which reads SERVER_SETTING on each call, so a changed property applies to later
 * tasks.
 */
package com.soltador.common.cloud;

import android.net.Uri;
import android.os.AsyncTask;

import com.soltador.utilities.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Api {
    private static final String SCHEME = "https";
    private static final String BASE_URL = "service.example";
    private static final String API_URL = "";
    /**
     * System property naming the server the calls go to, as scheme://authority (e.g.
     * http://127.0.0.1:8080 for the stand-in FeedbackServer); unset, it is SCHEME://BASE_URL.
     */
    public static final String SERVER_SETTING = "com.soltador.cloud.server";
    public static final MediaType PLAIN = MediaType
            .parse("text/plain; charset=utf-8");
    public static class FeebackTask extends AsyncTask<String, String, Integer> {
        private  static final String PATH = "send_feedback.php";

        /**
         * Only params[0] is sent. Any failure, including an empty params array, is caught and
         * yields null, while any HTTP status, even 500, comes back as a number.
         */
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
                Response responses = client.newCall(request).execute();
                return responses.code();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static String assembleUri(final String path) {
        final Uri server = Uri.parse(System.getProperty(SERVER_SETTING, SCHEME + "://" + BASE_URL));
        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(server.getScheme()).encodedAuthority(server.getEncodedAuthority())
                .appendEncodedPath(API_URL).appendPath(path);
        return uriBuilder.build().toString();
    }

}
