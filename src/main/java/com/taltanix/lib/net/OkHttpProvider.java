/*
 * Builds OkHttp clients for the network layer with fixed timeouts, a disk cache and a chain of
 * interceptors. Application interceptors run in the order they are added. UserAgentInterceptor
 * stamps the user agent, authorization and app identity headers; LoggingInterceptor logs the
 * request with secrets masked and then the fully buffered response; FromNetWorkControlInterceptor
 * marks the request to skip the cache and repeats this as a network interceptor. Both public
 * getters build the same configuration, and each call creates a new client.
 */
package com.taltanix.lib.net;

import com.taltanix.lib.Core;
import com.taltanix.lib.manager.AccountManager;
import com.taltanix.lib.utils.AndroidUtils;
import com.taltanix.lib.utils.LogUtils;
import com.jakewharton.rxbinding.internal.Preconditions;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class OkHttpProvider {
    private static final long DEFAULT_CONNECT_TIMEOUT = 10;// 连接超时10秒
    private static final long DEFAULT_WRITE_TIMEOUT = 30;//写入超时30秒
    private static final long DEFAULT_READ_TIMEOUT = 30;//读取超时30秒

    /**
     * Builds a new client, Cache object and interceptor set on each call; getDefaultOkHttpClient
     * below produces an identical configuration.
     */
    public static OkHttpClient getOkHttpClient() {
        return getOkHttpClient(new FromNetWorkControlInterceptor());
    }

    public static OkHttpClient getDefaultOkHttpClient() {
        return getOkHttpClient(new FromNetWorkControlInterceptor());
    }

    /**
     * Takes the cache-control interceptor as a parameter and installs that single instance in both
     * the application and network positions.
     */
    private static OkHttpClient getOkHttpClient(Interceptor cacheInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // 缓存设置&&超时时间
        builder.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);


        // 设置缓存路径、大小
        File cacheDirectory = new File(Core.getInstance().getApplication().getCacheDir(), "OkHttpCache");
        // Caps the cache at 100 * 1024 * 1024 = 104,857,600 bytes in the OkHttpCache subdirectory
        // of the app cache directory; OkHttp evicts least recently used entries once that size is
        // passed.
        Cache cache = new Cache(cacheDirectory, 100 * 1024 * 1024);
        builder.cache(cache);


        // Added first, so the logger and every later interceptor see these headers; this is why
        // LoggingInterceptor strips Authorization before printing.
        builder.addInterceptor(new UserAgentInterceptor("Android Device"));
        builder.addInterceptor(new LoggingInterceptor());
        builder.addInterceptor(cacheInterceptor);
        // The second registration puts the no-cache directive on the request OkHttp actually sends
        // over the connection as well.
        builder.addNetworkInterceptor(cacheInterceptor);

        return builder.build();
    }

    /**
     * Logs each request that has a body and every response, reading from copies so the streams
     * passed along the chain stay intact.
     */
    private static class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            String url = request.url().toString();
            String method = request.method();

            // The timer starts before the request body is serialized and logged, so the reported
            // time includes that work; for example, t2 - t1 of 12,345,678 ns prints as 12.3ms.
            long t1 = System.nanoTime();
            RequestBody body = request.body();
            StringBuilder data = null;
            // Requests without a body skip request logging entirely; only their response is
            // logged.
            if (body != null) {
                data = new StringBuilder();
                data.append("Request Body [   ");
                Buffer bufferTemp = new Buffer();
                // Serializes the body into a separate Buffer for logging; the RequestBody itself
                // is passed on unchanged.
                body.writeTo(bufferTemp);
                Charset charset = Charset.forName("UTF-8");

                MediaType contentType = body.contentType();
                if (contentType != null) {
                    // Uses the charset declared in Content-Type when there is one; otherwise the
                    // UTF-8 default above stays.
                    charset = contentType.charset(charset);
                }

                // Bodies that fail the text check are summarized by content type and length
                // instead of printed.
                if (isPlaintext(bufferTemp)) {
                    data.append(bufferTemp.readString(charset));
                    data.append(" (Content-Type = ")
                            .append(contentType != null ? contentType.toString() : "")
                            .append(",")
                            .append(body.contentLength())
                            .append("-byte body)");
                } else {
                    data.append(" (Content-Type = ")
                            .append(contentType != null ? contentType.toString() : "")
                            .append(",")
                            .append("binary ")
                            .append(body.contentLength())
                            .append("-byte body omitted)");
                }
                data.append("  ]");
                // 令牌、密码和验证码不写入日志
                LogUtils.d(String.format(Locale.CHINA, "---Sending request %s on %s%n%s \n ---%s %s", request.url(), chain.connection(), request.headers().newBuilder().removeAll("Authorization").build(), method, mask(data.toString())));
            }

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();

            //由于response之中body会被当作流进行传输，所以在进行Get响应的拦截时想要读取出内容并且不影响后续的流操作，只能通过BufferedSource进行peek操作。
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Pulls the whole body into the source's buffer and reads only a clone of it, so
            // logging consumes nothing and the caller still receives the complete body.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            // Falls back to the platform default charset, unlike the request side, which falls
            // back to UTF-8.
            Charset charset = Charset.defaultCharset();
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            String json = buffer.clone().readString(charset);
            LogUtils.d(String.format(Locale.getDefault(), "---Received response for [url = %s] in %.1fms   \n ---Received response is %s ,message[%s],code[%d]\n ---Received response json string [%s]",
                    url, (t2 - t1) / 1e6d, response.isSuccessful() ? "success" : "fail", response.message(), response.code(), mask(json)));
            return response;
        }

        /**
         * Hides the values of password, code and token fields, JSON or form, and a JSON string
         * "data", which is how a login answers with its token.
         */
        static String mask(String text) {
            // Replaces with *** the value of any JSON string field whose key ends in psw,
            // password, code, token or data (case-insensitive), and of any form field whose key
            // ends in one of the first four. For example, {"smsCode":"1234"} becomes
            // {"smsCode":"***"} and verifyCode=1234&x=1 becomes verifyCode=***&x=1. A numeric
            // value such as "code":200 is left as is, because the pattern needs an opening quote.
            return text.replaceAll("(?i)(\"\\w*(psw|password|code|token|data)\"\\s*:\\s*\")[^\"]*", "$1***")
                    .replaceAll("(?i)(\\b\\w*(psw|password|code|token)=)[^&\\s]*", "$1***");
        }

        /**
         * Inspects at most the first 64 bytes and 16 code points. Any ISO control character other
         * than whitespace marks the data as binary, and a UTF-8 sequence cut off by the end of the
         * data throws EOFException, which also counts as binary. An empty buffer counts as text.
         */
        static boolean isPlaintext(Buffer buffer) {
            try {
                Buffer prefix = new Buffer();
                long byteCount = buffer.size() < 64 ? buffer.size() : 64;
                buffer.copyTo(prefix, 0, byteCount);
                for (int i = 0; i < 16; i++) {
                    if (prefix.exhausted()) {
                        break;
                    }
                    int codePoint = prefix.readUtf8CodePoint();
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false;
                    }
                }
                return true;
            } catch (EOFException e) {
                return false;
            }
        }
    }

    private static class UserAgentInterceptor implements Interceptor {

        private static final String USER_AGENT_HEADER_NAME = "User-Agent";
        private static final String AUTHORIZATION = "Authorization";
        private static final String APP_VERSION = "App-Version";
        private static final String APP_CHANNEL = "App-Channel";
        private static final String APP_GAME_ID = "App-GameId";
        private static final String APP_DEVICE_NUM = "App-DeviceNum";
        private final String userAgentHeaderValue;

        UserAgentInterceptor(String userAgentHeaderValue) {
            // Rejects a null user agent at construction time instead of on the first request.
            this.userAgentHeaderValue = Preconditions.checkNotNull(userAgentHeaderValue, "userAgentHeaderValue = null");
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Removes any existing User-Agent so exactly one remains, but only adds the other
            // headers. OkHttp rejects null header values, so the token, version, channel, game and
            // device getters must each return non-null for the request to proceed.
            return chain.proceed(chain.request().newBuilder()
                    .removeHeader(USER_AGENT_HEADER_NAME)
                    .addHeader(USER_AGENT_HEADER_NAME, this.userAgentHeaderValue)
                    .addHeader(AUTHORIZATION, AccountManager.getInstance().getSingleToken())
                    .addHeader(APP_VERSION, AndroidUtils.getVersionName(Core.getInstance().getApplication()))
                    .addHeader(APP_CHANNEL, Core.getInstance().getChannelId())
                    .addHeader(APP_GAME_ID, Core.getInstance().getGameId())
                    .addHeader(APP_DEVICE_NUM, Core.getInstance().getDeviceId())
                    .build());
        }
    }

    private static class FromNetWorkControlInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // CacheControl.FORCE_NETWORK sets no-cache, so the request goes to the server even
            // when the cache holds a matching response.
            request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();

            return chain.proceed(request);
        }
    }
}
