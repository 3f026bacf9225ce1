// Stand-in for the MarkdownView library view (not served): a WebView that shows markdown text,
// converted to HTML by commonmark.
package com.mukesh;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class MarkdownView extends WebView {

    private final Parser parser = Parser.builder().build();
    private final HtmlRenderer renderer = HtmlRenderer.builder().build();

    public MarkdownView(Context context) {
        this(context, null);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When true, a tapped link opens in the browser app instead of inside this view.
     */
    public void setOpenUrlInBrowser(boolean openUrlInBrowser) {
        if (openUrlInBrowser) {
            setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        return false;
                    }
                    return true;
                }
            });
        } else {
            setWebViewClient(new WebViewClient());
        }
    }

    /**
     * Markdown may hold raw HTML (such as a style block), which is passed through as it is.
     */
    public void setMarkDownText(String markdown) {
        String html = renderer.render(parser.parse(markdown != null ? markdown : ""));
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
