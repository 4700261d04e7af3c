package webhost;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the page loading of the system web view (Chromium), which Robolectric (the host here)
 * does not have: after loadUrl the page is fetched through the host's network (HttpURLConnection, so
 * the host's proxy setting applies, an https page over plain http since nothing here speaks TLS;
 * file:///android_asset/ from the app's assets) on a thread of its
 * own, and then the WebViewClient hears onPageStarted and onPageFinished on the main looper (the
 * WebChromeClient the title and full progress), or onReceivedError when nothing answers. getUrl and
 * getTitle (the page's title element) answer. No page is drawn and no script runs.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    private static final String ASSETS = "file:///android_asset/";
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    @RealObject
    private WebView webView;
    private String url;
    private String title;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (url == null || url.startsWith("javascript:")) {
            return;
        }
        this.url = url;
        title = null;
        final String page = url;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                WebViewClient client = getWebViewClient();
                if (client != null && page.equals(ShadowPageWebView.this.url)) {
                    client.onPageStarted(webView, page, null);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    body = fetch(page);
                } catch (IOException e) {
                    error = String.valueOf(e);
                }
                final String text = body;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        loaded(page, text, failure);
                    }
                });
            }
        }, "webview-load").start();
    }

    private void loaded(String page, String body, String failure) {
        if (!page.equals(url)) {
            return;
        }
        WebViewClient client = getWebViewClient();
        WebChromeClient chrome = getWebChromeClient();
        if (failure != null) {
            if (client != null) {
                client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, failure, page);
            }
            return;
        }
        Matcher matcher = TITLE.matcher(body);
        title = matcher.find() ? matcher.group(1).trim() : null;
        if (chrome != null) {
            chrome.onProgressChanged(webView, 100);
            if (title != null) {
                chrome.onReceivedTitle(webView, title);
            }
        }
        if (client != null) {
            client.onPageFinished(webView, page);
        }
    }

    /** The page's text: an asset of the app, or the answer of the server at the URL (any status). */
    private static String fetch(String page) throws IOException {
        if (page.startsWith(ASSETS)) {
            String path = page.substring(ASSETS.length());
            int end = path.indexOf('?') >= 0 ? path.indexOf('?') : path.indexOf('#');
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(end >= 0 ? path.substring(0, end) : path)) {
                return read(in, StandardCharsets.UTF_8);
            }
        }
        if (!page.startsWith("http://") && !page.startsWith("https://")) {
            return "";
        }
        // no TLS here: an https page is asked of the same host's replacement over plain http (the proxy)
        HttpURLConnection connection = (HttpURLConnection) new URL(page.startsWith("https://") ? "http://" + page.substring(8) : page).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String type = connection.getContentType();
            Charset charset = StandardCharsets.UTF_8;
            if (type != null && type.toLowerCase().contains("charset=")) {
                charset = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).trim());
            }
            return in == null ? "" : read(in, charset);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in, Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), charset);
    }

    @Implementation
    @Override
    protected String getUrl() {
        return url != null ? url : super.getUrl();
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title != null ? title : super.getTitle();
    }
}
