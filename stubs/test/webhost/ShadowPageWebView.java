package webhost;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the page loading of the system web view (Chromium), which Robolectric (the host here)
 * does not have: after loadUrl (and reload) the page is fetched through the host's network (HttpURLConnection, so
 * the host's proxy setting applies, an https page over plain http since nothing here speaks TLS;
 * file:///android_asset/ from the app's assets) on a thread of its
 * own, and then the WebViewClient hears onPageStarted and onPageFinished on the main looper (the
 * WebChromeClient the title and full progress), or onReceivedError when nothing answers (and then onPageFinished, as the
 * platform's view does). getUrl and getTitle (the page's title element, else its address) answer. The view takes the size its parent gives it, and the page is drawn as its plain text (no styles, images
 * or layout). No script runs: a {@code javascript:} load that assigns a string to the body's innerHTML shows that HTML as
 * the page (the address stays), and any other is dropped; in place of a page that shows its address's fragment by script (it says
 * so with {@code <meta name="fragment" content="!">}), the server's snapshot of it is asked for with
 * the query {@code _escaped_fragment_=<fragment>}, as script-less crawlers of such pages do.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    private static final String ASSETS = "file:///android_asset/";
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);
    private static final Pattern BODY_HTML = Pattern.compile("(?:document\\.body|document\\.getElementsByTagName\\([\"']body[\"']\\)\\[0\\])\\.innerHTML\\s*=\\s*([\"'])((?:\\\\.|(?!\\1).)*)\\1");
    private static final Pattern FRAGMENT_META = Pattern.compile("<meta\\s+name=\"fragment\"\\s+content=\"!\"", Pattern.CASE_INSENSITIVE);

    @RealObject
    private WebView webView;
    private String url;
    private String title;
    private String text = "";

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (url == null) {
            return;
        }
        if (url.startsWith("javascript:")) {
            Matcher body = BODY_HTML.matcher(url);
            if (body.find()) {
                show(plainText(body.group(2).replaceAll("\\\\(.)", "$1")));
            }
            return;
        }
        load(url);
    }

    /** Loads the last page again, as loadUrl does (the platform's view fetches it anew). */
    @Implementation
    @Override
    protected void reload() {
        super.reload();
        if (url != null) {
            load(url);
        }
    }

    private void load(String url) {
        this.url = url;
        title = null;
        text = "";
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
        } else {
            Matcher matcher = TITLE.matcher(body);
            title = matcher.find() ? matcher.group(1).trim() : null;
            show(plainText(body));
        }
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

    private void show(String text) {
        this.text = text;
        // a view group draws nothing of its own unless it says so, as the platform's web view does
        webView.setWillNotDraw(false);
        webView.invalidate();
    }

    /** The title and text of the page at the address, fetched as this view fetches its pages (the host's browser shows them). */
    public static String[] page(String url) throws IOException {
        String body = fetch(url);
        Matcher matcher = TITLE.matcher(body);
        return new String[]{matcher.find() ? matcher.group(1).trim() : null, plainText(body)};
    }

    /** The page's text, or the server's snapshot of the page that its fragment names (see above). */
    private static String fetch(String page) throws IOException {
        String body = fetchOnce(page);
        int hash = page.indexOf('#');
        if (hash > 0 && page.startsWith("http") && FRAGMENT_META.matcher(body).find()) {
            String address = page.substring(0, hash);
            body = fetchOnce(address + (address.contains("?") ? "&" : "?") + "_escaped_fragment_="
                    + URLEncoder.encode(page.substring(hash + 1), "UTF-8"));
        }
        return body;
    }

    /** The page's text: an asset of the app, or the answer of the server at the URL (any status). */
    private static String fetchOnce(String page) throws IOException {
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

    /** The text of the loaded page, a line a block (headings, paragraphs, list items, fields). */
    public String getPageText() {
        return text;
    }

    static String plainText(String html) {
        String s = html.replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?is)<input[^>]*placeholder=\"([^\"]*)\"[^>]*>", "\n[$1]\n")
                .replaceAll("(?is)<textarea[^>]*>.*?</textarea>", "\n[          ]\n")
                .replaceAll("(?is)<button[^>]*>(.*?)</button>", "\n[$1]\n")
                .replaceAll("(?i)<br\\s*/?>|</?(p|div|li|ul|ol|h[1-6]|tr|table|form|section|article)[^>]*>", "\n")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
        StringBuilder out = new StringBuilder();
        for (String line : s.split("\n")) {
            line = line.replaceAll("\\s+", " ").trim();
            if (!line.isEmpty()) {
                out.append(out.length() > 0 ? "\n" : "").append(line);
            }
        }
        return out.toString();
    }

    /** Takes the size its parent offers (the platform's view sizes itself so; Robolectric's stays 0x0). */
    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ReflectionHelpers.callInstanceMethod(View.class, webView, "setMeasuredDimension",
                ReflectionHelpers.ClassParameter.from(int.class, View.getDefaultSize(webView.getMinimumWidth(), widthMeasureSpec)),
                ReflectionHelpers.ClassParameter.from(int.class, View.getDefaultSize(webView.getMinimumHeight(), heightMeasureSpec)));
    }

    /** Takes the frame its parent lays it out in (the platform's web view hands it to its View part). */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewFrame.class, webView).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    /** Draws the page's text from the top, wrapped to the view's width. */
    @Implementation
    protected void onDraw(Canvas canvas) {
        if (text.isEmpty() || webView.getWidth() == 0) {
            return;
        }
        float density = webView.getResources().getDisplayMetrics().density;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF333333);
        paint.setTextSize(16 * density);
        int pad = Math.round(16 * density);
        StaticLayout layout = new StaticLayout(text, paint, Math.max(webView.getWidth() - 2 * pad, 1),
                Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
        canvas.save();
        canvas.translate(pad + webView.getScrollX(), pad + webView.getScrollY());
        layout.draw(canvas);
        canvas.restore();
    }

    @Implementation
    @Override
    protected String getUrl() {
        return url != null ? url : super.getUrl();
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title != null ? title : url != null ? url : super.getTitle();
    }
}
