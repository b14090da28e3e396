/*
 * Shows a subscription portal page in a WebView. onAttach asks the user service for a portal
 * session, and a reply carrying a non-empty access URL is loaded into the WebView set up in
 * onViewCreated. An unsuccessful HTTP reply or a failed call finishes the hosting activity. The
 * WebView's client also finishes it when navigation reaches a URL containing either of two domain
 * strings.
 */
package com.ralnozo.bondle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralnozo.bondle.model.SubscriptionPortalSession;
import com.ralnozo.bondle.service.RetrofitServiceFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManageSubscriptionActivityFragment extends Fragment {

    /**
     * Set in onViewCreated; the session callback started in onAttach loads the portal URL into it.
     */
    private WebView webView;

    public ManageSubscriptionActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_subscription,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webview);
        // Installs the client that decides, per URL, whether to stay in this view or close the
        // screen. Image loading and JavaScript are turned on for the pages shown here.
        webView.setWebViewClient(new BondleBrowser());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    private class BondleBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
            // A URL containing either substring ends the flow: the activity is finished and false
            // lets the WebView handle that load itself. Any other URL is loaded explicitly into
            // the same view, and true reports it as handled, so these links stay inside the
            // WebView.
            if (url.contains("bondle.app") || url.contains("getbondle.com")) {
                getActivity().finish();
                return false;
            }
            wv.loadUrl(url);
            return true;
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The request starts at attach time; enqueue runs it in the background and reports back
        // through the callback below.
        final Call<SubscriptionPortalSession> call = RetrofitServiceFactory.getUserService().createUrlForSubscriptionPortalSession();
        call.enqueue(new Callback<SubscriptionPortalSession>() {
            @Override
            public void onResponse(Call<SubscriptionPortalSession> call, Response<SubscriptionPortalSession> response) {
                // A successful reply with a null body or an empty URL leaves the page blank and
                // the activity open. Only a non-success status or a failed call finishes it.
                if (response.isSuccessful()) {
                    SubscriptionPortalSession subscriptionPortalSession = response.body();
                    if (subscriptionPortalSession != null) {
                        String url = subscriptionPortalSession.getAccess_url();
                        if (!TextUtils.isEmpty(url)) {
                            //set in webview
                            webView.loadUrl(url);
                        }
                    }

                } else {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Call<SubscriptionPortalSession> call, Throwable t) {
                // A transport or conversion failure closes the screen instead of leaving an empty
                // page.
                getActivity().finish();
            }
        });
    }
}
