/*
 * Caches link previews, keyed by URL, in memory and in encrypted shared preferences.
 * getLinkPreviewFuture starts a NetworkAsyncTask unless a usable future already exists. The task
 * POSTs the URL, parses the JSON reply into a LinkPreview and calls back, which stores the preview
 * and completes the future. saveToDisk and loadFromDisk move the map to and from a JSON list under
 * the key link_previews, and loading drops week-old entries before writing the list back. Map
 * access goes through synchronized methods, so the worker thread's callback and other callers
 * share one lock.
 */
package com.ralnozo.bondle.service;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.model.LinkPreview;
import com.ralnozo.bondle.utils.SharePrefUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class LinkPreviewCacheService {

    /**
     * Maps each URL to the last preview stored for it. Values can include error or untimestamped
     * previews from failed fetches, and saveToDisk still writes those because it skips only nulls.
     */
    private HashMap<String, LinkPreview> map = new HashMap<>();
    /**
     * Maps each URL to its most recent fetch future. Only getLinkPreviewFuture reads or writes it.
     */
    private HashMap<String, CompletableFuture<LinkPreview>> callMap = new HashMap<>();

    public synchronized LinkPreview getLinkPreview(String url) {
        return map.get(url);
    }

    public synchronized void setLinkPreview(String url, LinkPreview linkPreview) {
        map.put(url, linkPreview);
    }

    /**
     * Only the preview map is emptied. Futures in callMap survive, so getLinkPreviewFuture still
     * hands back earlier successful results.
     */
    public synchronized void clearAll() {
        map.clear();
    }

    public synchronized void saveToDisk(Context context) {
        ArrayList<LinKPreviewMap> list = new ArrayList<>();
        for(Map.Entry<String,LinkPreview> entry : map.entrySet()) {
            if(entry.getValue() != null) list.add(new LinKPreviewMap(entry.getKey(), entry.getValue()));
        }
        // An empty or all-null map returns here, which leaves whatever JSON was stored earlier in
        // place.
        if(list.size() <= 0) return;
        Gson gson = new Gson();
        String json = gson.toJson(list);

        // The whole list replaces the stored string, and apply writes it asynchronously.
        SharePrefUtil.getEncryptedBondleSharedPreferences(context).edit().putString("link_previews", json).apply();

    }

    public synchronized void loadFromDisk(Context context) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<LinKPreviewMap>>() {
        }.getType();
        String json = SharePrefUtil.getEncryptedBondleSharedPreferences(context).getString("link_previews", "");
        if(json.isEmpty()) return;
        // Entries are merged into the current map without clearing it, so in-memory previews for
        // other URLs stay.
        ArrayList<LinKPreviewMap> list = gson.fromJson(json, listType);
        for(LinKPreviewMap preview : list) {
            // Only keep previews younger than a week
            if(System.currentTimeMillis() - preview.linkPreview.getTime() < 7 * 24*60*60*1000) {
                map.put(preview.url, preview.linkPreview);
            }
        }
        // Writes the pruned list back. If nothing survived, saveToDisk returns early and the old
        // JSON stays on disk to be filtered again on the next load.
        saveToDisk(context);
    }

    public CompletableFuture<LinkPreview> getLinkPreviewFuture(Context context, String url) {
        // A finished future is reused only when its value is non-null and timestamped (a successful
        // fetch). A pending one is shared, so
        // concurrent callers wait on the same fetch.
        if(callMap.containsKey(url)) {
            CompletableFuture<LinkPreview> result = callMap.get(url);
            if(result != null && result.isDone()) {
                try {
                    // get on a finished future returns at once without blocking.
                    LinkPreview lp = result.get();
                    // An error preview (error -1) or a non-200 empty preview gets no timestamp
                    // from the task, so it falls through and the URL is fetched again.
                    if(lp != null && lp.getTime() > 0) {
                        return result;
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if(result != null && !result.isDone()) {
                return result;
            }
        }
        CompletableFuture<LinkPreview> result = new CompletableFuture<>();
        LinkPreviewCacheService.NetworkAsyncTask task = new LinkPreviewCacheService.NetworkAsyncTask(
                url, BondleApp.API_GATEWAY_KEY, (linkPreview) -> {
            setLinkPreview(url, linkPreview);
            result.complete(linkPreview);
        });
        // execute with the default executor runs tasks one after another on a single background
        // thread, so fetches for different URLs wait in a queue.
        task.execute();
        // This replaces any finished future for this URL whose value was null or not timestamped.
        callMap.put(url, result);
        return result;
    }

    /**
     * The task calls this on each of its paths: success, non-200 and exception.
     */
    public interface LinkPreviewCallback {
        void result(LinkPreview response);
    }

    /**
     * Gson uses these two field names as the stored JSON keys, so renaming them would stop
     * previews saved earlier from loading.
     */
    static class LinKPreviewMap {
        public String url;
        public LinkPreview linkPreview;

        LinKPreviewMap(String url, LinkPreview preview) {
            this.url = url;
            this.linkPreview = preview;
        }
    }

    public static class NetworkAsyncTask extends AsyncTask<String, Void, String> {
        String sUrl;
        String key;
        LinkPreviewCallback callback;
        public NetworkAsyncTask(String sUrl, String key, LinkPreviewCallback callback){
            this.sUrl=sUrl;
            this.key=key;
            this.callback = callback;
        }
        protected String doInBackground(String... params) {
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            String result = "";
            try {String m = RetrofitServiceFactory.at("https://apiv2.app-backend.example/external/link-preview?q=")+sUrl;
                URL url = new URL(m);

                urlConnection = (HttpURLConnection) url.openConnection();
                // The headers carry the API key and the raw preview URL. The body written below is
                // the text of the full request URL.
                urlConnection.setRequestProperty("X-Api-Key", key);
                urlConnection.setRequestProperty("preview-url", sUrl);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("accept", "application/json");
                urlConnection.setRequestProperty("Content-Type","application/json");
                urlConnection.setUseCaches(false);
                // Only the connect phase has a limit here, 20,000 ms; no read timeout is set.
                urlConnection.setConnectTimeout(20000);
                OutputStream o = urlConnection.getOutputStream();
                o.write(url.toString().getBytes(StandardCharsets.UTF_8));
                o.close();
                // Any status other than 200 yields an empty LinkPreview with no error code and no
                // timestamp.
                if(urlConnection.getResponseCode() == 200) {
                    inputStream = urlConnection.getInputStream();
                    StringBuilder responseStrBuilder = new StringBuilder();

                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
                    String inputStr;
                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // line before parsing.
                    while ((inputStr = streamReader.readLine()) != null)
                        responseStrBuilder.append(inputStr);

                    result = responseStrBuilder.toString();

                    Gson gson = new Gson();
                    // An empty body makes fromJson return null. setTime then throws, and the catch
                    // below reports error -1 instead.
                    LinkPreview linkPreview = gson.fromJson(result, LinkPreview.class);
                    linkPreview.setTime(System.currentTimeMillis());
                    callback.result(linkPreview);
                } else {
                    LinkPreview linkPreview = new LinkPreview();
                    callback.result(linkPreview);
                }
            } catch (Exception e) {
                LinkPreview linkPreview = new LinkPreview();
                linkPreview.setError(-1);
                callback.result(linkPreview);
                return result;
            } finally {
                // A failure to close the stream is only logged, and disconnect releases the
                // connection either way.
                try {if(inputStream != null)inputStream.close();} catch(IOException e) {Logger.e("Exception while closing inputstream" + e);}
                if(urlConnection != null) urlConnection.disconnect();
            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
