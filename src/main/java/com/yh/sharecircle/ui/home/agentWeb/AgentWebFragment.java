package com.yh.sharecircle.ui.home.agentWeb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.model.ShareModel;
import com.yh.sharecircle.model.SystemInfoModel;

/**
 * The web tab: the page of "url_key", or else the app's own page from the cached system info
 * (entry "1"), in a WebView that follows links itself.
 */
public class AgentWebFragment extends Fragment {
    public static final String URL_KEY = "url_key";
    private WebView webView;

    public static AgentWebFragment getInstance(Bundle bundle) {
        AgentWebFragment fragment = new AgentWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // No arguments or an empty url falls back to the app's own page.
        String url = getArguments() == null ? null : getArguments().getString(URL_KEY);
        if (TextUtils.isEmpty(url)) url = homePage();
        // With neither address nothing loads here; showHomePage can fill the view later.
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
        return webView;
    }

    /** Shows the app's own page once the system info has come, where no page is shown yet. */
    public void showHomePage() {
        String url = homePage();
        // getUrl is null only while nothing has been loaded, so a page already shown is never
        // replaced.
        if (webView != null && webView.getUrl() == null && url != null) webView.loadUrl(url);
    }

    private static String homePage() {
        SystemInfoModel info = Hawk.get("systemInfo");
        if (info != null && info.getSystem() != null) {
            for (ShareModel share : info.getSystem()) {
                // The first entry whose ms_id is "1" wins.
                if ("1".equals(share.getMs_id())) return share.getMs_share_url();
            }
        }
        return null;
    }

    /** Goes back a page when it can, and says so. */
    public boolean canGoBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this webView is null, so showHomePage and canGoBack do nothing until the view is
        // created again.
        webView.destroy();
        webView = null;
    }
}
