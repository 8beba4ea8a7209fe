/*
 * Shows one article from the arguments that newInstance packs into a Bundle. The title is rendered
 * as HTML and the date as a plain caption. The body is either the text as HTML or, when
 * OPEN_LINK_IN_APP is set and the link is non-empty, the link loaded in a WebView that replaces
 * the text scroll. webView stays null in text mode, which is how the refresh item tells there is
 * nothing to reload.
 */
package com.CalbeRen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * An article page: its title, date and text shown as HTML, or, when links open in the app, the
 * linked page in a WebView that the refresh item reloads.
 */
public class RSSContentFragment extends Fragment {

    private WebView webView;

    /**
     * The Bundle keys written here must match the ones onCreateView reads.
     */
    public static RSSContentFragment newInstance(String title, String link, String text,
            String date, boolean openLinkInApp) {
        RSSContentFragment fragment = new RSSContentFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("text", text);
        args.putString("date", date);
        args.putBoolean("OPEN_LINK_IN_APP", openLinkInApp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onOptionsItemSelected to receive the refresh item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(Html.fromHtml(
                String.valueOf(args.getString("title"))));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString("date"));
        String link = args.getString("link");
        // A null or empty link falls back to text mode even when in-app opening is requested.
        if (args.getBoolean("OPEN_LINK_IN_APP") && link != null && !link.isEmpty()) {
            view.findViewById(R.id.textScroll).setVisibility(View.GONE);
            webView = view.findViewById(R.id.web);
            webView.setVisibility(View.VISIBLE);
            // A plain WebViewClient keeps link navigation inside this WebView rather than handing
            // it to a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(link);
        } else {
            ((TextView) view.findViewById(R.id.text)).setText(Html.fromHtml(args.getString("text")));
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is consumed only in WebView mode; otherwise it falls through to super.
        if (item.getItemId() == R.id.refresh && webView != null) {
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
