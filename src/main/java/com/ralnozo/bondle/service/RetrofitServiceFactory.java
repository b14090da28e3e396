/*
 * Builds and caches the Retrofit service proxies the app uses to reach the backend, all sharing
 * one Retrofit instance and one OkHttp client. Each get...Service method creates its proxy lazily
 * under double-checked locking, and resetServices drops the cached proxies so the next get builds
 * fresh ones. Every request passes through a timeout-and-retry interceptor, then
 * AuthorizationInterceptor, which stamps the stored ID token, then the Datadog interceptor. A 401
 * reply goes to TokenAuthenticator, which refreshes credentials through Auth0 and resends the
 * request, and the at helper lets one system property redirect every server address.
 */
package com.ralnozo.bondle.service;

import android.os.Build;
import android.text.TextUtils;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.Delegation;
import com.datadog.android.DatadogInterceptor;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.Utils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitServiceFactory {

    /**
     * These constants are computed once at class initialization, so bondle.server must be set
     * before the class is first touched; setting it later does not change them.
     */
    public static final String API_BASE_URL = at("https://api.app.example/");
    public  static final String WEBSOCKET_URL = at("wss://api.app.example/gs-app-websocket");
    public  static final String LINK_PREVIEW = at("https://apiv2.app.example/external/link-preview");

    /** The system property bondle.server (e.g. http://localhost:8089), when set, points every server address at that one server. */
    public static String at(String address) {
        String server = System.getProperty("bondle.server");
        return server == null ? address : address.replaceFirst("^(\\w+://)?[^/]*", address.startsWith("ws") ? server.replaceFirst("^http", "ws") : server);
    }
	/**
	 * Volatile so that the unlocked first null check in each getter sees a fully published proxy.
	 */
	private static volatile ConversationService conversationService;
    private static volatile ConversationTemplatesService conversationTemplateService;
    private static volatile FileService fileUploadService;
    private static volatile UserService userService;
    private static volatile UserDeviceService userDeviceService;
    private static volatile MyDocumentsService myDocumentsService;
    private static volatile LinkPreviewCacheService linkPreviewCacheService;

    private static volatile SignatureStorageService signatureStorageService;


    /**
     * Retrofit asks converter factories in the order they were added and uses the first that
     * handles a type. NullOnEmptyConverterFactory is therefore consulted first, then scalars for
     * String and primitive bodies, then Gson, which accepts every type.
     */
    private static final Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(API_BASE_URL)
                .addConverterFactory(new NullOnEmptyConverterFactory())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(Utils.GSON_WITH_DATE_AS_LONG));

    private static Retrofit retrofit;

    /**
     * Synchronized on the class, so getters racing under different locks still build Retrofit only
     * once. Only the first call's client is kept, and retrofit is never cleared, so proxies made
     * after resetServices share the same Retrofit, client and interceptors.
     */
    private static synchronized <S> S createService(Class<S> serviceClass) {
        OkHttpClient okHttpClient = provideOkHttpClient();

        if (retrofit == null) {
            retrofit = builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(okHttpClient).build();
        }
        return retrofit.create(serviceClass);
    }


    /**
     * The outer check skips the lock once the field is set, and the inner one stops two threads
     * that both saw null from creating two proxies. The other getters follow the same pattern,
     * each locking on its own interface's Class object.
     */
    public static ConversationService getConversationService() {
        if (conversationService == null) {
            synchronized (ConversationService.class) {
                if (conversationService == null)
                    conversationService = createService(ConversationService.class);
            }
        }
        return conversationService;
    }

    public static ConversationTemplatesService getConversationTemplateService() {
        if (conversationTemplateService == null) {
            synchronized (ConversationTemplatesService.class) {
                if (conversationTemplateService == null)
                    conversationTemplateService = createService(ConversationTemplatesService.class);
            }
        }
        return conversationTemplateService;
    }

    public static FileService getFileService() {
        if (fileUploadService == null) {
            synchronized (FileService.class) {
                if (fileUploadService == null)
                    fileUploadService = createService(FileService.class);
            }
        }
        return fileUploadService;
    }



    public static SignatureStorageService getSignatureStorageService() {
        if (signatureStorageService == null) {
            synchronized (SignatureStorageService.class) {
                if (signatureStorageService == null)
                    signatureStorageService = createService(SignatureStorageService.class);
            }
        }
        return signatureStorageService;
    }


    public static UserService getUserService() {
        if (userService == null) {
            synchronized (UserService.class) {
                if (userService == null)
                    userService = createService(UserService.class);
            }
        }
        return userService;
    }

    public static UserDeviceService getUserDeviceService() {
        if (userDeviceService == null) {
            synchronized (UserDeviceService.class) {
                if (userDeviceService == null)
                    userDeviceService = createService(UserDeviceService.class);
            }
        }
        return userDeviceService;
    }

    /**
     * Created with new rather than through createService.
     */
    public static LinkPreviewCacheService getLinkPreviewCacheService() {
        if (linkPreviewCacheService == null) {
            synchronized (LinkPreviewCacheService.class) {
                if (linkPreviewCacheService == null)
                    linkPreviewCacheService = new LinkPreviewCacheService();
            }
        }
        return linkPreviewCacheService;
    }


    public static MyDocumentsService getMyDocumentsService() {
        if (myDocumentsService == null) {
            synchronized (MyDocumentsService.class) {
                if (myDocumentsService == null)
                    myDocumentsService = createService(MyDocumentsService.class);
            }
        }
        return myDocumentsService;
    }

    /**
     * Only nulls the cached fields, so code already holding a proxy keeps using it, and the next
     * getter call builds a new one from the same Retrofit. The old link preview cache gets
     * clearAll before its reference is dropped.
     */
    public static void resetServices() {
        conversationService = null;
        conversationTemplateService = null;
        fileUploadService = null;
        userService = null;
        userDeviceService = null;
        myDocumentsService = null;

        if (linkPreviewCacheService != null)
            linkPreviewCacheService.clearAll();

        linkPreviewCacheService = null;
    }

    private static OkHttpClient provideOkHttpClient() {
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // These 15 s defaults reach the first interceptor as milliseconds and are turned back into
        // whole seconds there (15000 / 1000 = 15), unless a request's timeout headers override
        // them.
        httpClient.connectTimeout(15, TimeUnit.SECONDS);
        httpClient.readTimeout(15, TimeUnit.SECONDS);
        httpClient.writeTimeout(15, TimeUnit.SECONDS);
        // Per-request timeouts (in seconds) from headers, retrying up to three times on socket timeouts
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            int connectTimeout = chain.connectTimeoutMillis() / 1000;
            int readTimeout = chain.readTimeoutMillis() / 1000;
            int writeTimeout = chain.writeTimeoutMillis() / 1000;
            String connectNew = original.header("CONNECT_TIMEOUT");
            String readNew = original.header("READ_TIMEOUT");
            String writeNew = original.header("WRITE_TIMEOUT");
            // A header value that is not an integer makes parseInt throw NumberFormatException,
            // which fails the call. READ_TIMEOUT:1800 gives an 1800 s read timeout for this
            // request only.
            if (connectNew != null && !TextUtils.isEmpty(connectNew))
                connectTimeout = Integer.parseInt(connectNew);
            if (readNew != null && !TextUtils.isEmpty(readNew))
                readTimeout = Integer.parseInt(readNew);
            if (writeNew != null && !TextUtils.isEmpty(writeNew))
                writeTimeout = Integer.parseInt(writeNew);
            // At most 3 attempts, and only SocketTimeoutException is retried; other IOExceptions
            // propagate at once. The wait grows 200, 400, then 600 ms, the last one just before
            // giving up. An interrupt during the wait is printed and ends the call with an
            // InterruptedIOException, keeping the thread's interrupt flag set.
            int count = 0;
            int limit = 3;
            Response response = null;
            while (count < limit) {
                try {
                    count++;
                    // Each attempt proceeds down the chain again, so AuthorizationInterceptor and
                    // the Datadog interceptor run once per attempt and the token is reread each
                    // time.
                    response = chain
                            .withConnectTimeout(connectTimeout, TimeUnit.SECONDS)
                            .withReadTimeout(readTimeout, TimeUnit.SECONDS)
                            .withWriteTimeout(writeTimeout, TimeUnit.SECONDS)
                            .proceed(original);
                    return response;
                } catch (SocketTimeoutException e) {
                    Logger.e("retrying " + original.url() + count);
                    try {
                        Thread.sleep(count * 200L);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException("Interrupted while waiting to retry");
                    }
                }
            }
            // Reached only after the third timed-out attempt; the last caught exception is
            // replaced by this new one.
            throw new SocketTimeoutException("Timeout Exception");
        });
        // Added after the retry interceptor, so it runs inside it. The Datadog interceptor comes
        // last and sees the request with the auth headers already set.
        httpClient.addInterceptor(new AuthorizationInterceptor());
        httpClient.addInterceptor(new DatadogInterceptor());
        // OkHttp consults the authenticator further down the chain than these application
        // interceptors. The request it returns is sent without passing back through them, so it
        // skips AuthorizationInterceptor and must carry its own token and User-Agent headers.
        httpClient.authenticator(new TokenAuthenticator());
        httpClient.cache(null);

        return httpClient.build();

    }

    /** The header a request's token goes in: the one it names via AUTH_TOKEN_KEY, else "Authorization". */
    static String tokenHeader(Request request) {
        String key = request.header("AUTH_TOKEN_KEY");
        return TextUtils.isEmpty(key) ? "Authorization" : key;
    }

    static class AuthorizationInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            // The token is read from stored credentials on every request rather than cached in the
            // client, so whatever is stored at send time is used.
            String token = BondleCredentialsManager.getCredentials(BondleApp.APPLICATION_CONTEXT).getIdToken();

            Request request = chain.request();

            // header() replaces any existing value.
            String key = tokenHeader(request);
            // The User-Agent takes the shape Bondle/2.6.1 (Android <release>; <model>; <brand>
            // <device>; <language>). The same string is rebuilt twice in TokenAuthenticator, so
            // keep the three copies in step.
            request = request.newBuilder()
                    .header(key, "Bearer " + token)
                    .header("User-Agent", String.format(Locale.US, "%s/%s (Android %s; %s; %s %s; %s)", "Bondle",
                            "2.6.1",
                            Build.VERSION.RELEASE,
                            Build.MODEL,
                            Build.BRAND,
                            Build.DEVICE,
                            Locale.getDefault().getLanguage()))
                    .build();
            return chain.proceed(request);

        }
    }

    static class TokenAuthenticator implements Authenticator {

        @Override
        public Request authenticate(Route route, Response response) {
            // Returning null makes OkHttp stop and hand the failed response to the caller; any
            // non-null request is sent in its place.
            if (response.code() == 401 || response.code() == 403) {
                // We need new token if unauthorized request sent
                Logger.e("refreshing token " + response.request().url());
                // Set before any refresh attempt, whether or not that attempt later succeeds.
                BondleApp.hardRefreshToken = true;
                String token = null;
                long startTime = System.currentTimeMillis();
                // at() is applied to the auth domain too, so bondle.server also redirects token
                // refresh.
                AuthenticationAPIClient authenticationAPIClient = new AuthenticationAPIClient(new Auth0(BondleApp.APPLICATION_CONTEXT.getString(R.string.com_auth0_client_id), at(BondleApp.APPLICATION_CONTEXT.getString(R.string.com_auth0_domain))));
                // The stored ID token is the fallback for every path that obtains no new
                // credentials.
                token = BondleCredentialsManager.getCredentials(BondleApp.APPLICATION_CONTEXT).getIdToken();
                String refreshToken = BondleCredentialsManager.getCredentials(BondleApp.APPLICATION_CONTEXT).getRefreshToken();
                String tokenKey = tokenHeader(response.request());

                Credentials credentials = null;
                Delegation delegation = null;
                // Without a refresh token nothing is renewed, and the request is retried with the
                // token already stored, unless that token was already sent.
                if (refreshToken != null) {
                    try {
                        // This is a blocking call on OkHttp's thread. On success the delegation is
                        // stored and credentials stays null, so the delegation's ID token is the
                        // one resent.
                        delegation = authenticationAPIClient.delegationWithRefreshToken(refreshToken).setScope("openid offline_access email").execute();
                        Logger.e("delegationWithRefreshToken time " + (System.currentTimeMillis() - startTime));
                        BondleCredentialsManager.updateCredentials(BondleApp.APPLICATION_CONTEXT, BondleCredentialsManager.getCredentials(BondleApp.APPLICATION_CONTEXT), delegation);
                    } catch (
                            AuthenticationException e) {
                        // On rate limiting the request is retried at once with the stored token,
                        // unless it was already sent, skipping the service reset below.
                        if ("too_many_requests".equals(e.getCode())) {
                            Logger.e("Too many requests");
                            if (("Bearer " + token).equals(response.request().header(tokenKey)))
                                return null;
                            Request newRequest = response.request().newBuilder()
                                    .header(tokenKey, "Bearer " + token)
                                    .header("User-Agent", String.format(Locale.US, "%s/%s (Android %s; %s; %s %s; %s)", "Bondle",
                                            "2.6.1",
                                            Build.VERSION.RELEASE,
                                            Build.MODEL,
                                            Build.BRAND,
                                            Build.DEVICE,
                                            Locale.getDefault().getLanguage()))
                                    .build();
                            return newRequest;
                        } else {
                            // Fall back to renewing the authentication with the refresh token
                            startTime = System.currentTimeMillis();
                            try {
                                credentials = authenticationAPIClient.renewAuth(refreshToken)
                                        .addParameter("scope", "openid offline_access email")
                                        .execute();
                            } catch (AuthenticationException renewException) {
                                Logger.e("renewAuth failed " + renewException.getCode());
                                // If renewal fails too, OkHttp gets null and returns the 401
                                // response, and services are not reset.
                                return null;
                            }
                            Logger.e("renewAuth time " + (System.currentTimeMillis() - startTime));
                            BondleCredentialsManager.saveCredentials(BondleApp.APPLICATION_CONTEXT, BondleCredentialsManager.getCredentials(BondleApp.APPLICATION_CONTEXT), credentials);
                        }
                    }
                }
                // reset & initialize shared services
                RetrofitServiceFactory.resetServices();
                Utils.initialServices();
                String delegatedToken = delegation != null ? delegation.getIdToken() : token;
                // Precedence is renewed credentials, then delegation, then the stored token. With
                // no refresh token both are null, so newToken is the stored token.
                String newToken = credentials != null ? credentials.getIdToken() : delegatedToken;
                // If the request already carried this exact token, null ends the authentication
                // loop instead of resending an identical request.
                if (("Bearer " + newToken).equals(response.request().header(tokenKey)))
                    return null;
                // rewrite the original request with the new token
                Request newRequest = response.request().newBuilder()
                        .header(tokenKey, "Bearer " + newToken)
                        .header("User-Agent", String.format(Locale.US, "%s/%s (Android %s; %s; %s %s; %s)", "Bondle",
                                "2.6.1",
                                Build.VERSION.RELEASE,
                                Build.MODEL,
                                Build.BRAND,
                                Build.DEVICE,
                                Locale.getDefault().getLanguage()))
                        .build();

                return newRequest;
            }
            return null;
        }
    }

}
