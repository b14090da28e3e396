/*
 * Shows the audit history of the selected conversation as an expandable list, loaded from the
 * conversation service on resume, on a pull-down, and on each WebSocketEvent.
 * fetchConversationLogs replaces the list with the first 20 logs, while onRefresh asks for a range
 * 20 larger and merges the result into the list already held. Both paths drop UNDEFINED and
 * grouped logs, collect each log's Map details into conversationLogDetailsMap, and give both to a
 * new ConversationAdapter. The EventBus subscription runs from onStart to onStop, and
 * conversationId is read in onViewCreated, before onResume starts the first fetch.
 */
package com.ralnozo.bondle.conversation;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseFragment;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.model.AuditLogType;
import com.ralnozo.bondle.model.ConversationLog;
import com.ralnozo.bondle.model.Page;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.Utils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConversationDetailAuditHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Group rows for the adapter, in server order; onRefresh appends to this list, while
     * fetchConversationLogs replaces it.
     */
    List<ConversationLog> conversationLogs = new ArrayList<>();
    /**
     * Scratch list, reassigned for each log while details are gathered, so after a pass it holds
     * only the last log's details.
     */
    List<Map<?, ?>> conversationLogDetails = Collections.emptyList();
    /**
     * Detail rows per log; a LinkedHashMap is used so iteration order matches conversationLogs.
     */
    Map<ConversationLog, List<Map<?, ?>>> conversationLogDetailsMap;
    ExpandableListView expListView;
    ImageView loadMoreIndicator;
    String conversationId;
    SwipeRefreshLayout swipeRefreshLayout;

    // Infinite Paging
    int currentPageSize = 20;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.conversation_detail_audit_history_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        expListView = (ExpandableListView) view.findViewById(R.id.conversation_audit_log_list);
        loadMoreIndicator = (ImageView) view.findViewById(R.id.load_more_indicator); //floating progress icon

        // Reads the selection held statically by BondleApp, so a conversation must already be
        // selected when this view is built.
        conversationId = BondleApp.SELECTED_CONVERSATION.getId();

        expListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemsCount) {
                // Pixel offset of the first visible row's top edge; 0 when nothing is laid out
                // yet, so an empty list counts as scrolled to the top.
                int topRowVerticalPosition =
                        (expListView == null || expListView.getChildCount() == 0) ?
                                0 : expListView.getChildAt(0).getTop();

                // Pull-to-refresh is allowed only when the first row is fully at the top; with
                // firstVisibleItem 0 but the row scrolled up 10 pixels, the top is -10 and swiping
                // stays off.
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);

                // The load-more icon shows only while the top of a non-empty list is visible,
                // which is where a pull fetches a larger range.
                if (firstVisibleItem == 0 && totalItemsCount > 0) {
                    loadMoreIndicator.setVisibility(View.VISIBLE);
                } else {
                    loadMoreIndicator.setVisibility(View.INVISIBLE);
                }


            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume and resets the range to 20, dropping rows added by earlier pulls.
        refreshAuditLogs();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so events arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    void fetchConversationLogs() {
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setMessage(getString(R.string.processing));
        progress.setCancelable(false);
        progress.show();

        // Always asks for page 0 with 20 rows, the same value refreshAuditLogs stores in
        // currentPageSize, so a later pull starts from 20.
        RetrofitServiceFactory.getConversationService().fetchConversationLogs(conversationId, 0, 20, false).enqueue(new Callback<Page<ConversationLog>>() {
            @Override
            public void onResponse(Call<Page<ConversationLog>> call, Response<Page<ConversationLog>> response) {

                final FragmentActivity hostActivity = getActivity();
                // The fragment has left its activity (e.g. a rotation) while the call ran, and the
                // dialog's window is gone with it.
                if (hostActivity == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    Logger.d("got audit");
                    List<ConversationLog> logs = response.body().getContent();
                    // A fresh list and map are built here, so nothing merged by onRefresh survives
                    // a plain fetch.
                    conversationLogs = new ArrayList<>();
                    conversationLogDetailsMap = new LinkedHashMap<>();
                    for (ConversationLog log : logs) {
                        // First pass keeps only logs with a defined audit type.
                        if (log.getAuditLogType() != AuditLogType.UNDEFINED) {
                            conversationLogs.add(log);
                        }
                    }
                    Iterator<ConversationLog> iterator = conversationLogs.iterator();
                    while (iterator.hasNext()) {
                        ConversationLog log = iterator.next();

                        // Grouped logs are removed through the iterator itself, because removing
                        // from conversationLogs directly during the loop would throw
                        // ConcurrentModificationException.
                        if (log.isGrouped()) {
                            iterator.remove();
                            continue;
                        }

                        // A new list per log keeps each map value separate; sharing one list would
                        // give every log the same details.
                        conversationLogDetails = new ArrayList<>();
                        // Only Map entries become child rows; String details are only logged.
                        for (Object detail : log.getDetail()) {
                            if (detail instanceof String) {
                                Logger.d(detail);
                            } else if (detail instanceof Map) {
                                Map map = (Map) detail;
                                conversationLogDetails.add(map);
                            }
                        }
                        conversationLogDetailsMap.put(log, conversationLogDetails);
                    }


                    // A new adapter is set on each load rather than the old one being updated.
                    ConversationAdapter auditAdapter = new ConversationAdapter(hostActivity, conversationLogs, conversationLogDetailsMap);

                    expListView.setAdapter(auditAdapter);
                    expListView.setGroupIndicator(null);
                } else {
                    try {
                        // Reading the error body can throw IOException; its message is shown only
                        // when the host is a ConversationAuditActivity, and is otherwise dropped.
                        Utils.handleError(hostActivity, response.errorBody().string());
                    } catch (IOException e) {
                        if (hostActivity instanceof ConversationAuditActivity) {
                            Utils.showLongErrorMessage(((ConversationAuditActivity) hostActivity).coordinatorLayout,
                                    getString(R.string.error_when_fetching_con_logs) + e.getMessage());
                        }
                    }
                }

                // Shown after any server response, success or error, but not on a network failure.
                loadMoreIndicator.setVisibility(View.VISIBLE);
                progress.dismiss();

            }

            @Override
            public void onFailure(Call<Page<ConversationLog>> call, Throwable t) {
                final FragmentActivity hostActivity = getActivity();
                // The fragment has left its activity (e.g. a rotation) while the call ran, and the
                // dialog's window is gone with it.
                if (hostActivity == null) {
                    return;
                }
                // Failures are reported only in a ConversationAuditActivity host; any other host
                // shows nothing.
                if (hostActivity instanceof ConversationAuditActivity) {
                    Utils.showLongErrorMessage(((ConversationAuditActivity) hostActivity).coordinatorLayout,
                            getString(R.string.failure_when_fetching_con_logs) + t.getMessage());
                }

                progress.dismiss();
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // the refresh listener. this would be called when the layout is pulled down
        swipeRefreshLayout.setOnRefreshListener(this);

        super.onActivityCreated(savedInstanceState);
    }

    // This method will be called when a WebSocketEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebSocketEvent event) {
        // Delivered on the main thread, so the progress dialog and list view can be used here
        // directly.
        refreshAuditLogs();
    }

    public void refreshAuditLogs() {
        // Resetting before the fetch makes the next pull request 40 rows.
        currentPageSize = 20;
        fetchConversationLogs();
    }

    /**
     * Assuming the list view  is scrolled to top before onRefresh method is called
     * we need to set the swipeRefreshLayout.setRefreshing(false) to false to indicate
     * that the pull to down refresh is stopped
     */
    @Override
    public void onRefresh() {
        // The spinner is stopped at once; the modal progress dialog below shows the wait.
        swipeRefreshLayout.setRefreshing(false);

        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage(getString(R.string.processing));
        progress.setCancelable(false);
        progress.show();


        // Grows by 20 per pull, always from page 0: after a refresh the first pull asks for the
        // first 40, the next for the first 60, so no range is skipped.
        currentPageSize += 20;
        // Example: after three pulls currentPageSize is 80, so this asks for page 0 with 80 rows.
        RetrofitServiceFactory.getConversationService().fetchConversationLogs(conversationId, 0, currentPageSize, false).enqueue(new Callback<Page<ConversationLog>>() {
            @Override
            public void onResponse(Call<Page<ConversationLog>> call, Response<Page<ConversationLog>> response) {

                final FragmentActivity hostActivity = getActivity();
                // The fragment has left its activity (e.g. a rotation) while the call ran, and the
                // dialog's window is gone with it.
                if (hostActivity == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    List<ConversationLog> logs = response.body().getContent();
                    // UNDEFINED logs are dropped before the merge, as in fetchConversationLogs.
                    List<ConversationLog> filteredLogs = new ArrayList<>();
                    for (ConversationLog log : logs) {
                        if (log.getAuditLogType() != AuditLogType.UNDEFINED) {
                            filteredLogs.add(log);
                        }
                    }
                    // Logs already held are kept in place and only new ones are appended at the
                    // end; duplicates are found by contains, so they depend on ConversationLog's
                    // equals.
                    for (ConversationLog log : filteredLogs) {
                        if (!conversationLogs.contains(log)) {
                            conversationLogs.add(log);
                        }
                    }
                    // The map is rebuilt from the whole merged list, so every surviving log gets
                    // its details again.
                    conversationLogDetailsMap = new LinkedHashMap<>();
                    Iterator<ConversationLog> iterator = conversationLogs.iterator();
                    while (iterator.hasNext()) {
                        ConversationLog log = iterator.next();

                        // Grouped logs that came in with the merge are removed here, before the
                        // map is built.
                        if (log.isGrouped()) {
                            iterator.remove();
                            continue;
                        }

                        conversationLogDetails = new ArrayList<>();
                        for (Object detail : log.getDetail()) {
                            if (detail instanceof String) {
                                Logger.d(detail);
                            } else if (detail instanceof Map) {
                                Map map = (Map) detail;
                                conversationLogDetails.add(map);
                            }
                        }
                        conversationLogDetailsMap.put(log, conversationLogDetails);

                    }


                    // The adapter gets the merged list, so rows from earlier loads stay visible.
                    ConversationAdapter auditAdapter = new ConversationAdapter(hostActivity, conversationLogs, conversationLogDetailsMap);

                    expListView.setAdapter(auditAdapter);
                    expListView.setGroupIndicator(null);
                } else {
                    try {
                        Utils.handleError(hostActivity, response.errorBody().string());
                    } catch (IOException e) {
                        if (hostActivity instanceof ConversationAuditActivity) {
                            Utils.showLongErrorMessage(((ConversationAuditActivity) hostActivity).coordinatorLayout,
                                    getString(R.string.error_when_fetching_con_logs) + e.getMessage());
                        }
                    }
                }

                // Unlike fetchConversationLogs, this path leaves the load-more icon as it was.
                progress.dismiss();

            }

            @Override
            public void onFailure(Call<Page<ConversationLog>> call, Throwable t) {
                final FragmentActivity hostActivity = getActivity();
                // The fragment has left its activity (e.g. a rotation) while the call ran, and the
                // dialog's window is gone with it.
                if (hostActivity == null) {
                    return;
                }
                // Only a ConversationAuditActivity host shows the failure; the list keeps its
                // earlier rows.
                if (hostActivity instanceof ConversationAuditActivity) {
                    Utils.showLongErrorMessage(((ConversationAuditActivity) hostActivity).coordinatorLayout,
                            getString(R.string.failure_when_fetching_con_logs) + t.getMessage());
                }

                progress.dismiss();
            }
        });
    }
}
