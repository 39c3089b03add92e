/*
 * One OkHttpClient shared by the app, so all requests share its connection pool.
 */
package app.ads;

import okhttp3.OkHttpClient;

public class HttpSender {
    public static OkHttpClient client = new OkHttpClient();
}
