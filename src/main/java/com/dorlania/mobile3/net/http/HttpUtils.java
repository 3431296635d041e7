/*
 * Performs the app's HTTP calls over OkHttp and answers Android connectivity questions. Every
 * request starts from one shared client with 30-second timeouts and TLS-only connection specs; the
 * post helpers derive per-call clients from it that may also allow cleartext and follow
 * https-to-http redirects only when the fallback preference is on. A caller can first obtain a
 * Wi-Fi Network through requestWifiNetwork, pass it as an Object to postForm or
 * lacksInternetAccess so sockets and DNS go over that network, and release the request with
 * unregisterNetwork. postJson tries the given URL and then each backend base in turn, recording
 * the base that answered in preferences.
 */
package com.dorlania.mobile3.net.http;

import static android.os.Build.VERSION_CODES.LOLLIPOP;
import static android.os.Build.VERSION_CODES.M;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Toast;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.feedback.FeedbackHelper;
import com.dorlania.mobile3.api.requests.ApiRequests;
import com.dorlania.mobile3.api.requests.ApiRequests.ApiBase;
import com.dorlania.mobile3.net.error.NetworkException;
import com.dorlania.mobile3.net.error.ParseException;
import com.dorlania.mobile3.net.error.RedirectException;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.ToastUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.CacheControl;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUtils {
    /**
     * Probe address used by lacksInternetAccess; it is plain http, which is why that probe uses
     * the cleartext specs.
     */
    private static final String INTERNET_ACCESS_URL = "http://generate_204.portal.example";
    /**
     * When true, lets posts fall back from https to http and permit cleartext connections; always
     * read with a default of false.
     */
    private static final String PREF_KEY_ALLOW_FALLBACK_TO_HTTP = "pref_key_allow_fallback_to_http";
    /**
     * 30000 ms, so 30 seconds each for connect, read and write on the shared client.
     */
    private static final long TIMEOUT = 30000;
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.MILLISECONDS;
    /**
     * Caps the loop in postWithRetries at three iterations.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * Used when HTTP fallback is allowed: modern TLS for https URLs plus cleartext for http URLs.
     */
    private static final List<ConnectionSpec> cleartextSpecs =
            Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT);
    /**
     * Default specs; with only MODERN_TLS, OkHttp refuses plain http URLs.
     */
    private static final List<ConnectionSpec> tlsSpecs =
            Collections.singletonList(ConnectionSpec.MODERN_TLS);
    private static final CacheControl maxStaleCacheControl;

    // Cache control with an unbounded max-stale
    static {
        final CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        // Integer.MAX_VALUE milliseconds is 2147483 seconds, far below Integer.MAX_VALUE, so the
        // cast below keeps the value unchanged.
        final long maxStaleSeconds = TimeUnit.MILLISECONDS.toSeconds(Integer.MAX_VALUE);
        cacheBuilder.maxStale(maxStaleSeconds > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxStaleSeconds, TimeUnit.SECONDS);
        maxStaleCacheControl = cacheBuilder.build();
    }

    /**
     * Shared base client; per-call variants are made with newBuilder, which keeps its timeouts and
     * connection pool while changing specs, redirects or socket routing.
     */
    private static final OkHttpClient timeoutClient = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT, TIMEOUT_UNIT)
            .readTimeout(TIMEOUT, TIMEOUT_UNIT)
            .writeTimeout(TIMEOUT, TIMEOUT_UNIT)
            .connectionSpecs(tlsSpecs)
            .build();
    private static ConnectivityManager getConnectivityManager(final Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public HttpUtils() {
    }

    public static String get(final String urlString) throws NetworkException{
        // Checks the status code and sends no extra headers.
        return getWithHeaders(urlString, true, null);
    }

    /**
     * Receives an android.net.Network on API 21 and later, or null below it; the methods taking an
     * Object network cast it back to Network.
     */
    public interface NetworkListener {
        void onNetworkAvailable(Object network);
    }

    /**
     * Asks the system for a Wi-Fi-transport network and hands the first one that becomes available
     * to the listener. The returned callback lets the caller cancel through unregisterNetwork
     * before that happens; below API 21 the listener is called at once with null and null is
     * returned, which unregisterNetwork ignores.
     */
    @TargetApi(LOLLIPOP)
    public static ConnectivityManager.NetworkCallback requestWifiNetwork(final Context context,
                                                                         final NetworkListener listener) {
        if (Build.VERSION.SDK_INT >= LOLLIPOP) {
            final ConnectivityManager.NetworkCallback callback;
            final ConnectivityManager connectivityManager = getConnectivityManager(context);
            final NetworkRequest request =
                    new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            callback = new ConnectivityManager.NetworkCallback() {
                @TargetApi(LOLLIPOP)
                @Override
                public final void onAvailable(final Network network) {
                    listener.onNetworkAvailable(network);
                    // Unregistering inside onAvailable makes the listener fire once per request
                    // and releases the system request after the first network arrives.
                    connectivityManager.unregisterNetworkCallback(this);
                }
            };
            connectivityManager.requestNetwork(request, callback);
            return callback;
        } else {
            // A null network later means default routing, since the request helpers bind sockets
            // and DNS only when network is non-null.
            listener.onNetworkAvailable(null);
            return null;
        }
    }

    public static String postForm(final Object network, final String urlString,
                                  final Map<String, String> headers,
                                  final Map<String, String> map,
                                  final boolean notifyUser, final Context context)
            throws NetworkException {
        // Fallback to http stays off unless the preference has been set.
        return postWithRetries(context, network, urlString, headers, map,
                PreferenceHelper.getBooleanPref(PREF_KEY_ALLOW_FALLBACK_TO_HTTP, false, context), notifyUser);
    }

    /**
     * Posts a url-encoded form and returns the body text. A malformed URL becomes an unchecked
     * RuntimeException, non-2xx responses and other I/O failures become NetworkException, and an
     * SSL handshake failure either retries over http or ends the call.
     */
    @TargetApi(LOLLIPOP)
    private static String postWithRetries(final Context context, final Object network,
                                          final String urlString,
                                          final Map<String, String> headers,
                                          final Map<String, String> map,
                                          final boolean allowHttp, final boolean notifyUser)
            throws NetworkException {
        final HttpUrl httpUrl;
        try {
            httpUrl = HttpUrl.parse(urlString);
            if (httpUrl == null) {
                throw new MalformedURLException(urlString + " is malformed");
            }
        } catch (final MalformedURLException e) {
            Logger.wtf("Hardcoded Url considered malformed: " + urlString);
            throw new RuntimeException(e);
        }
        // Form body and headers are built once and reused for each attempt.
        final FormBody.Builder builder = new FormBody.Builder();
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        final FormBody requestBody = builder.build();
        final Headers httpHeaders = Headers.of(headers);
        HttpUrl curUrl = httpUrl;
        int attemptNumber = 0;
        // Post-increment runs the body at most three times; only the SSL-to-http branch below
        // loops again, every other path returns or throws.
        while (attemptNumber++ < MAX_RETRIES) {
            // FORCE_NETWORK bypasses any response cache, so each attempt reaches the server.
            final Request request =
                    new Request.Builder().url(curUrl).headers(httpHeaders).cacheControl(CacheControl.FORCE_NETWORK)
                            .method("POST", requestBody).build();
            final List<ConnectionSpec> specs;
            if (allowHttp) {
                specs = cleartextSpecs;
            }
            else {
                specs = tlsSpecs;
            }
            Response response = null;
            try {
                final OkHttpClient.Builder clientBuilder = timeoutClient.newBuilder();
                // Redirects that switch between https and http are followed only when fallback is
                // allowed.
                clientBuilder.followSslRedirects(allowHttp);
                final OkHttpClient.Builder specBuilder = clientBuilder.connectionSpecs(specs);
                // Binding both the socket factory and DNS to the Network routes the whole
                // exchange, lookup included, over that network even when it is not the default.
                if (network != null) {
                    specBuilder
                            .socketFactory(((Network) network).getSocketFactory())
                            .dns(new Dns() {
                                @Override
                                public final List<InetAddress> lookup(final String host) throws UnknownHostException {
                                    return Arrays.asList(((Network) network).getAllByName(host));
                                }
                            });
                }
                final OkHttpClient newClient = specBuilder.build();
                // Keeping the response in the outer variable lets the finally block close it
                // whichever way the try exits.
                final Response httpResponse = response = newClient.newCall(request).execute();
                if (!httpResponse.isSuccessful()) {
                    // NetworkException is not an IOException, so this passes straight out of the
                    // catch below to the caller.
                    throw new NetworkException("bad response code " + httpResponse.code());
                }
                return httpResponse.body().string();
            } catch (final IOException e) {
                // Example: an https URL with fallback on fails its handshake, the scheme becomes
                // http and the next iteration posts there; that URL is no longer https, so a
                // further handshake failure takes the else branch.
                if (e instanceof SSLHandshakeException) {
                    if (allowHttp && curUrl.isHttps()) {
                        e.printStackTrace();
                        curUrl = withHttpScheme(curUrl);
                    } else {
                        if (notifyUser) {
                            ToastUtils.showToast(context.getString(R.string.auth_error_ssl), Toast.LENGTH_LONG, context);
                        }
                        // With fallback off or the URL already http, the handshake exception's
                        // message is returned as the result string in place of a body.
                        return e.getMessage();
                    }
                } else {
                    // Timeouts, connection failures and other I/O errors are wrapped without any
                    // retry.
                    throw new NetworkException(e);
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        }

        throw new NetworkException("Too many retries");
    }

    /**
     * Performs a GET on the shared TLS-only client and returns the body text. Unlike the post
     * helpers, a malformed URL here is a checked NetworkException; headers may be null, and with
     * checkStatusCode false the body of an error response is returned as well.
     */
    public static String getWithHeaders(final String urlString, final boolean checkStatusCode,
                                        final Map<String, String> headers)
            throws NetworkException {
        final HttpUrl httpUrl;
        try {
            httpUrl = HttpUrl.parse(urlString);
            if (httpUrl == null) {
                throw new MalformedURLException(urlString + " is Malformed");
            }
        } catch (final MalformedURLException e) {
            throw new NetworkException(e);
        }

        final OkHttpClient client = timeoutClient;
        final CacheControl cacheControl = CacheControl.FORCE_NETWORK;
        final Request.Builder requestBuilder = new Request.Builder().url(httpUrl).cacheControl(cacheControl);
        if (headers != null) {
            for (final Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        final Request request = requestBuilder.build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (checkStatusCode && !response.isSuccessful()) {
                throw new NetworkException("Bad Http response code: " + response.code());
            }
            // The body is read fully into a string before the finally block closes the response.
            return response.body().string();
        } catch (final IOException e) {
            throw new NetworkException(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }


    /**
     * Switches only the scheme, keeping host, path and query, for the https-to-http retries.
     */
    private static HttpUrl withHttpScheme(final HttpUrl url) {
        return url.newBuilder().scheme("http").build();
    }

    /**
     * Posts the JSON with the app User-Agent and returns the first 2xx body parsed as JSON. A
     * redirect to another host throws RedirectException at once, an unparsable 2xx body throws
     * ParseException, and other failures move on to an http retry or the next base; when bases run
     * out a NetworkException is thrown unchecked.
     */
    private static JSONObject postJsonWithFallback(final Context context, String urlString,
                                                   final String[] backendUrls,
                                                   final JSONObject jsonObject,
                                                   final boolean allowHttp,
                                                   final boolean notifyUser,
                                                   final ApiBase apiBase)
            throws RedirectException, ParseException {
        HttpUrl httpUrl = HttpUrl.parse(urlString);
        if (httpUrl == null) {
            Logger.wtf("Hardcoded Url considered malformed: " + urlString);
            throw new RuntimeException(new MalformedURLException("hardcoded urlString malformed: " + urlString));
        }

        // Strips the text of the last path segment from the URL string, so a URL ending in
        // /v1/login gives a base ending in /v1/; this base is what gets saved on success.
        String apiPath = urlString.replace(httpUrl.pathSegments().get(httpUrl.pathSize() - 1), "");

        // The JSON is encoded once and the same bytes are sent on every attempt.
        final byte[] jsonByteArray;
        try {
            // Hardcoding encoding
            jsonByteArray = jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.wtf("No such charset: UTF-8");
            throw new RuntimeException(e);
        }

        // i runs from 0 to backendUrls.length inclusive, allowing backendUrls.length + 1 attempts:
        // first the given URL, then the bases in order. With two bases, i=0 posts to urlString,
        // i=1 to the first base, i=2 to the second, and a failure at i=2 breaks out to the final
        // throw. An http retry also advances i, so it uses up one of these attempts.
        for(int i = 0; i <= backendUrls.length; i++) {
            Logger.wtf("Url: " + httpUrl);
            final Request.Builder requestBuilder = new Request.Builder().url(httpUrl).cacheControl(CacheControl.FORCE_NETWORK);
            // Removing before adding leaves exactly one User-Agent, the app's version info.
            Request request = requestBuilder.method("POST", RequestBody.create(MediaType.parse("application/json"), jsonByteArray)).removeHeader("User-Agent").addHeader("User-Agent", FeedbackHelper.versionInfo).build();
            final List<ConnectionSpec> specs;
            if (allowHttp) {
                specs = cleartextSpecs;
            }
            else {
                specs = tlsSpecs;
            }
            Response response = null;
            try {
                final OkHttpClient.Builder clientBuilder = timeoutClient.newBuilder();
                clientBuilder.followSslRedirects(allowHttp);
                response = clientBuilder.connectionSpecs(specs).build().newCall(request).execute();
                // response.request() is the last request after redirects, so a different host here
                // means the server redirected elsewhere.
                if (!httpUrl.host().equals(response.request().url().host())) {
                    // RedirectException is a NetworkException, so the catch below receives it and,
                    // seeing the same host mismatch, rethrows a new RedirectException with this
                    // one as cause.
                    throw new RedirectException(httpUrl.host(), response.request().url().host());
                }
                if (!response.isSuccessful()) {
                    throw new NetworkException("Bad Http response code: " + response.code());
                }
                // Records the base that answered under the selected ApiBase's key; this happens
                // before parsing, so a ParseException below still leaves it stored.
                PreferenceHelper.setStringPref(apiBase.prefKey, apiPath, context);
                return new JSONObject(response.body().string());
            } catch (final IOException | JSONException | NetworkException e) {
                // Any host change ends the whole call, even with bases left to try.
                if (response != null && !httpUrl.host().equals(response.request().url().host())) {
                    throw new RedirectException(httpUrl.host(), response.request().url().host(), e);
                }
                // Any I/O failure on an https URL with fallback on, handshake or not, retries the
                // same URL over http.
                if (allowHttp && httpUrl.isHttps() && e instanceof IOException) {
                    e.printStackTrace();
                    httpUrl = withHttpScheme(httpUrl);
                    continue;
                } else if (e instanceof SSLHandshakeException) {
                    if (allowHttp && httpUrl.isHttps()) {
                        e.printStackTrace();
                        httpUrl = withHttpScheme(httpUrl);
                        continue;
                    } else {
                        try {
                            return new JSONObject(e.getMessage());
                        } catch (JSONException e1) {
                            if (notifyUser) {
                                ToastUtils.showToast(context.getString(R.string.auth_error_ssl), Toast.LENGTH_LONG, context);
                            }
                            e1.printStackTrace();
                        }
                    }
                }
                // A 2xx body that is not valid JSON stops the loop instead of trying another base.
                if (e instanceof JSONException) {
                    throw new ParseException(e);
                }
                // On the last index there is no further base, so the loop ends and the final throw
                // runs.
                if (i == backendUrls.length) {
                    break;
                }
                apiPath = backendUrls[i];
                // The next URL keeps the same last path segment, combined with the new base
                // through ApiRequests.buildApiUrl; a null result is handled as a malformed
                // hardcoded URL.
                httpUrl = ApiRequests.buildApiUrl(apiPath, httpUrl.pathSegments().get(httpUrl.pathSize()-1));
                if (httpUrl == null) {
                    Logger.wtf("Hardcoded Url considered malformed: " + urlString);
                    throw new RuntimeException(new MalformedURLException("hardcoded urlString malformed: " + urlString));
                }
                continue;
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        }

        // sneakyThrow lets this checked NetworkException escape although only RedirectException
        // and ParseException are declared, so callers see it only through a catch of
        // NetworkException or a broader type.
        throw sneakyThrow(new NetworkException("Too many retries"));
    }

    /**
     * Reads the fallback preference and the current ApiBase from the context, then delegates;
     * attempts follow the order of postJsonWithFallback.
     */
    public static JSONObject postJson(final String urlString,
                                      final String[] backendUrls,
                                      final JSONObject jsonObject,
                                      final boolean notifyUser, final Context context)
            throws RedirectException, ParseException {
        final boolean allowHttp =
                PreferenceHelper.getBooleanPref(PREF_KEY_ALLOW_FALLBACK_TO_HTTP, false, context);
        final ApiBase apiBase = ApiBase.select(context);
        return postJsonWithFallback(context, urlString, backendUrls, jsonObject, allowHttp, notifyUser,
                apiBase);
    }
    /**
     * Cancels a request made by requestWifiNetwork; a null callback, as returned below API 21, is
     * ignored. onAvailable already unregisters its callback, so this is for a request that has not
     * yet delivered a network.
     */
    @TargetApi(LOLLIPOP)
    public static void unregisterNetwork(final ConnectivityManager.NetworkCallback networkCallback, final Context context) {
        if (networkCallback != null) {
            final ConnectivityManager connectivityManager = getConnectivityManager(context);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * On API 23 and later, tells the system that the given network was seen to have working
     * connectivity; does nothing for a null network or older versions.
     */
    public static void reportNetwork(final Object network, final Context context) {
        if (Build.VERSION.SDK_INT >= M && network != null) {
            final ConnectivityManager connectivityManager = context.getApplicationContext()
                    .getSystemService(ConnectivityManager.class);
            connectivityManager.reportNetworkConnectivity((Network) network, true);
        }
    }

    /**
     * False when there is no active network at all, as getActiveNetworkInfo then returns null.
     */
    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager connectivityManager = getConnectivityManager(context);
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Returns true unless the probe answers with HTTP 204
    @TargetApi(LOLLIPOP)
    public static boolean lacksInternetAccess(final Object network) {
        final HttpUrl url = HttpUrl.parse(INTERNET_ACCESS_URL);
        if (url == null) {
            final String err = "Hardcoded Url considered malformed: " + INTERNET_ACCESS_URL;
            Logger.wtf(err);
            throw new RuntimeException(new MalformedURLException("hardcoded urlString malformed: " + INTERNET_ACCESS_URL));
        }
        final Request request = new Request.Builder()
                .url(url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
        // Connect timeout drops to 3 seconds for this probe while read and write keep 30 seconds.
        final OkHttpClient.Builder builder = timeoutClient
                .newBuilder()
                .connectTimeout(3, TimeUnit.SECONDS);
        // Redirects are not followed, so a redirect answer yields its 3xx code, which is not 204
        // and so counts as lacking access.
        builder.followRedirects(false);
        // Cleartext specs are required because the probe URL is http.
        final OkHttpClient.Builder specBuilder = builder.connectionSpecs(cleartextSpecs);
        // Binding to the given network probes that network rather than the default one.
        if (network != null) {
            specBuilder
                    .socketFactory(((Network) network).getSocketFactory())
                    .dns(new Dns() {
                        @Override
                        public final List<InetAddress> lookup(final String host) throws UnknownHostException {
                            return Arrays.asList(((Network) network).getAllByName(host));
                        }
                    });
        }
        Response response = null;
        try {
            response = specBuilder.build().newCall(request).execute();
            return response.code() != HttpURLConnection.HTTP_NO_CONTENT;
        } catch (final IOException e) {
            // Any I/O failure, including the 3-second connect timeout, is reported as lacking
            // access.
            e.printStackTrace();
            return true;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Returns details of the current Wi-Fi connection from the system WifiManager.
     */
    public static WifiInfo getWifiInfo(final Context context) {
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
