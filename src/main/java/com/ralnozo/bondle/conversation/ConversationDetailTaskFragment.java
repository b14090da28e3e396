/*
 * Shows one conversation's tasks inside ConversationDetailActivity. When the conversation has no
 * applied template they appear as a flat list (TaskAdapter); when it has one they appear as
 * expandable milestone groups (MilestoneAdapter). setupTasks fetches the milestones in both modes,
 * and each response rebuilds the adapter while carrying over its open, complete or all filter. A
 * checkbox tick sends a status change and, on success, calls setupTasks again for a full refetch.
 * Socket and EventBus task events either refetch or open a task screen, passing the task through
 * the static BondleApp.SELECTED_TASK.
 */
package com.ralnozo.bondle.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.events.TaskCommentEvent;
import com.ralnozo.bondle.common.events.TaskDetailEvent;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.databinding.ConversationDetailMilestoneHeaderBinding;
import com.ralnozo.bondle.databinding.FragmentConversationDetailTaskBinding;
import com.ralnozo.bondle.databinding.TaskListItemBinding;
import com.ralnozo.bondle.model.ChangeTaskStatusRequest;
import com.ralnozo.bondle.model.Milestone;
import com.ralnozo.bondle.model.Task;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.ColorGenerator;
import com.ralnozo.bondle.utils.Utils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most paths that need the host first check that getActivity() is a ConversationDetailActivity.
 * They then read its conversation, conversationId, searchQuery and action fields directly, and
 * they skip their work under any other host.
 */
public class ConversationDetailTaskFragment extends Fragment {

    /**
     * View binding for the fragment layout. It is set in onCreateView and nulled in onDestroyView,
     * so each Retrofit callback here tests it for null before touching a view.
     */
    FragmentConversationDetailTaskBinding binding;
    /**
     * Set only in onCreateView under a ConversationDetailActivity host and cleared in onDetach.
     * setupTasks and the milestone dialogs call it without a null check, so onCreateView must have
     * run first.
     */
    private ConversationService conversationService;
    /**
     * The conversation whose milestones are fetched, started or completed. It is re-read from the
     * host in onCreateView, onResume and on socket events, and cleared in onDetach.
     */
    private String conversationId;
    /**
     * Flat task list behind the progress bar and the event lookups. In flat mode it is the single
     * milestone's task list, and TaskAdapter works on that same list, so adapter filtering changes
     * its contents. In grouped mode it is rebuilt as the concatenation of every milestone's tasks.
     */
    private List<Task> tasks;
    /**
     * Set only by a successful grouped-mode fetch. While it is non-null, the event handlers search
     * it instead of tasks.
     */
    private List<Milestone> milestones;
    /**
     * Expanded state per milestone group, indexed by group position. It stays null until the first
     * group click and is kept across adapter rebuilds, so a refresh restores the groups the user
     * opened or closed.
     */
    private boolean[] groupExpandedArray;

    /**
     * Both adapters are replaced on every refresh. The old instance's currentFilter is read first
     * so the new adapter can keep the user's filter.
     */
    TaskAdapter taskAdapter;
    MilestoneAdapter milestoneAdapter;

    public ConversationDetailTaskFragment() {
    }

    /**
     * Takes no arguments; the fragment reads everything it needs from its
     * ConversationDetailActivity host.
     */
    public static ConversationDetailTaskFragment newInstance() {
        return new ConversationDetailTaskFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = FragmentConversationDetailTaskBinding.inflate(inflater, container, false);

        // Takes the id from the loaded conversation, or from the host's conversationId when no
        // conversation is loaded yet. When searchQuery is null, the host's conversationId then
        // replaces either choice. For example, with a loaded conversation and searchQuery null,
        // the result is the host's conversationId, not conversation.getId().
        Activity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            conversationService = RetrofitServiceFactory.getConversationService();

            if (conversationDetailActivity.conversation != null) {
                conversationId = conversationDetailActivity.conversation.getId();
            } else {
                conversationId = conversationDetailActivity.conversationId;
            }

            if (conversationDetailActivity.searchQuery == null) {
                conversationId = conversationDetailActivity.conversationId;
            }
        }

        // Starts as an immutable empty list so size and isEmpty checks work before the first
        // fetch. The first fetch comes from onResume, not from here.
        tasks = Collections.emptyList();

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty-state button opens task creation, and the filter button opens the popup
        // offering open, completed or all tasks.
        binding.emptyActionButton.setOnClickListener(this::createTask);
        binding.filterButton.setOnClickListener(this::showFilterMenu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the view hierarchy be released; setProgressBarVisibility and
        // the async callbacks test for null instead of using it.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            // The pending action and the fetch run only while no search is active (searchQuery
            // null or empty). Hiding the keyboard below runs either way.
            if (TextUtils.isEmpty(conversationDetailActivity.searchQuery)) {
                conversationId = conversationDetailActivity.conversationId;

                // action is a one-shot request from the host, and each case clears it so the
                // switch is not repeated on the next resume. Page switches wait 1000 ms on a
                // Handler created on the main thread. "Tasks" stays on this page and hides the
                // list; setupTasks, called right after, sets that list's visibility again for the
                // chosen mode when a conversation is loaded.
                if ( conversationDetailActivity.action != null ) {

                    Handler handler = new Handler();
                    switch (conversationDetailActivity.action) {
                        case "ConversationDetailDocuments":
                            handler.postDelayed(
                                    () -> {
                                        conversationDetailActivity.action = null;
                                        conversationDetailActivity.setCurrentItem(3);
                                    }
                                    , 1000
                            );
                            break;
                        case "ConversationDetailMessage":
                            handler.postDelayed(
                                    () -> {
                                        conversationDetailActivity.action = null;
                                        conversationDetailActivity.setCurrentItem(1);
                                    }
                                    , 1000
                            );
                            break;
                        case "Tasks":
                            conversationDetailActivity.action = null;
                            binding.tasksListView.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            handler.postDelayed(
                                    () -> {
                                        conversationDetailActivity.action = null;
                                        conversationDetailActivity.setCurrentItem(0);
                                    }
                                    , 1000
                            );
                    }
                }

                // Refetches on every resume while no search is active, so each return to this
                // fragment reloads the tasks.
                setupTasks();
            }

            View rootView = getView();
            if (rootView != null) {
                Utils.hideKeyboard(rootView, conversationDetailActivity);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        // Clears the id and the service; a later onCreateView sets both again before setupTasks
        // can use them.
        super.onDetach();
        conversationId = null;
        conversationService = null;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so the subscriber methods below run only
        // while the fragment is started. Register and unregister must stay paired, because
        // EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskEvent(WebSocketEvent webSocketEvent) {

        Activity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            if (conversationDetailActivity.searchQuery == null) {
                conversationId = conversationDetailActivity.conversationId;
                setupTasks();
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskEvent(TaskCommentEvent taskCommentEvent) {

        Task taskCommentedOn = taskCommentEvent.getTask();

        if ( milestones != null ) {
            for (Milestone milestone : milestones) {
                for (Task t : milestone.getTasks()) {
                    if (taskCommentedOn.getId().toString().equals(t.getId().toString())) {
                        taskCommentedOn = t;
                    }
                }
            }
        } else if ( tasks != null ) {
            for (Task t : tasks) {
                if (taskCommentedOn.getId().toString().equals(t.getId().toString())) {
                    taskCommentedOn = t;
                }
            }
        }

        BondleApp.SELECTED_TASK = taskCommentedOn;

        Activity activity = getActivity();

        // A null activity means the fragment is no longer attached, and the fragment's
        // startActivity needs an attached fragment.
        if ( activity != null ) {
            Intent intent = new Intent(activity, TaskNoteActivity.class);
            activity.overridePendingTransition(0, 0);
            startActivity(intent);
        }

        EventBus.getDefault().removeStickyEvent(taskCommentEvent);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskEvent(TaskDetailEvent taskDetailEvent) {

        Task taskCommentedOn = taskDetailEvent.getTask();

        if ( milestones != null ) {
            for (Milestone milestone : milestones) {
                for (Task t : milestone.getTasks()) {
                    if (taskCommentedOn.getId().toString().equals(t.getId().toString())) {
                        taskCommentedOn = t;
                    }
                }
            }
        } else if ( tasks != null ) {
            for (Task t : tasks) {
                if (taskCommentedOn.getId().toString().equals(t.getId().toString())) {
                    taskCommentedOn = t;
                }
            }
        }

        viewTaskDetail(taskCommentedOn);

        EventBus.getDefault().removeStickyEvent(taskDetailEvent);
    }

    /**
     * Routes a search query to the adapter the caller names. Before a fetch has built that
     * adapter, the call does nothing. The adapter narrows its current open, complete or all subset
     * with the query.
     */
    public void filter(String query, boolean isMilestone) {
        if ( isMilestone ) {
            if ( milestoneAdapter != null ) {
                milestoneAdapter.filter(query);
            }
        } else {
            if ( taskAdapter != null ) {
                taskAdapter.filter(query);
            }
        }
    }

    /**
     * Opens CreateTaskActivity only when Utils.hasTaskSubscriptionFeature() allows it; otherwise
     * it shows the host's subscription plan dialog.
     */
    void createTask(View view) {
        Activity activity = getActivity();
        if ( activity instanceof ConversationDetailActivity) {
            final ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;

            if ( Utils.hasTaskSubscriptionFeature() ) {
                Intent intent = new Intent(conversationDetailActivity, CreateTaskActivity.class);
                startActivity(intent);
            } else {
                showSubscriptionDialog();
            }
        }
    }

    /**
     * Popup with three filters. Each choice relabels the button and applies the filter: to
     * TaskAdapter when the conversation has no applied template, or to MilestoneAdapter when it
     * has one. It then sets the empty view, and for a closed conversation the empty view is hidden
     * at the end of every branch.
     */
    void showFilterMenu(View view) {

        Activity activity = getActivity();

        if ( activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;

            PopupMenu popup = new PopupMenu(conversationDetailActivity, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.task_filter_menu, popup.getMenu());

            popup.setOnMenuItemClickListener(item -> {
                // allTasks means different things per branch. For view all and completed, true
                // means there is something to show, and the empty view is hidden. For open, true
                // means there are no open tasks, and the empty view is shown. A missing adapter
                // counts as false.
                boolean allTasks = true;
                if (item.getItemId() == R.id.action_view_all) {
                    binding.filterButton.setText(getString(R.string.view_all));

                    if ( conversationDetailActivity.conversation.getAppliedTemplateId() == null ) {
                        allTasks = taskAdapter != null && taskAdapter.viewAllTasks();
                    } else {
                        allTasks = milestoneAdapter != null && milestoneAdapter.viewAllTasks();
                    }

                    if ( allTasks ) {
                        binding.empty.setVisibility(View.GONE);
                    }

                    if ( !conversationDetailActivity.conversation.getOpen() ) {
                        binding.empty.setVisibility(View.GONE);
                    }
                } else if (item.getItemId() == R.id.action_open_tasks) {
                    binding.filterButton.setText(getString(R.string.open_plural));

                    if ( conversationDetailActivity.conversation.getAppliedTemplateId() == null ) {
                        // TaskAdapter.viewClosedTasks returns true when no open task exists, while
                        // MilestoneAdapter.viewOpenTasks returns true when one does, hence the
                        // negation on the grouped side. Example: two completed flat tasks and no
                        // open ones give true, which shows the empty view.
                        allTasks = taskAdapter != null && taskAdapter.viewClosedTasks();
                    } else {
                        allTasks = milestoneAdapter != null && !milestoneAdapter.viewOpenTasks();
                    }

                    if ( allTasks ) {
                        binding.empty.setVisibility(View.VISIBLE);
                    } else {
                        binding.empty.setVisibility(View.GONE);
                    }

                    if ( !conversationDetailActivity.conversation.getOpen() ) {
                        binding.empty.setVisibility(View.GONE);
                    }
                } else if (item.getItemId() == R.id.action_completed_tasks) {
                    binding.filterButton.setText(getString(R.string.completed));

                    if ( conversationDetailActivity.conversation.getAppliedTemplateId() == null ) {
                        allTasks = taskAdapter != null && taskAdapter.viewCompletedTasks();
                    } else {
                        allTasks = milestoneAdapter != null && milestoneAdapter.viewCompletedTasks();
                    }

                    // The completed filter can only hide the empty view. When no task is
                    // completed, the view keeps whatever state the previous filter left.
                    if ( allTasks ) {
                        binding.empty.setVisibility(View.GONE);
                    }

                    if ( !conversationDetailActivity.conversation.getOpen() ) {
                        binding.empty.setVisibility(View.GONE);
                    }
                }

                return true;
            });

            popup.show();
        }

    }

    /**
     * Entry point for every refresh. It returns early while the fragment is being removed or
     * detached, or before the host has loaded a conversation. Otherwise it shows the progress bar
     * and picks the mode from getAppliedTemplateId(). Both modes call
     * findMilestonesByConversationId. Each success path ends in a UI update that hides the
     * progress bar, and each error path hides it directly.
     */
    public void setupTasks() {
        if ( isRemoving() || isDetached() ) {
            return;
        }

        Activity activity = getActivity();
        if ( activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;

            if ( conversationDetailActivity.conversation == null ) {
                return;
            }

            setProgressBarVisibility(View.VISIBLE);

            if ( conversationDetailActivity.conversation.getAppliedTemplateId() == null ) {

                // Only one of the two list views is shown at a time; the other is GONE so it takes
                // no space.
                binding.milestoneListView.setVisibility(View.GONE);
                binding.tasksListView.setVisibility(View.VISIBLE);

                Call<List<Milestone>> milestoneCall = conversationService.findMilestonesByConversationId(conversationId);
                milestoneCall.enqueue(new Callback<List<Milestone>>() {

                    @Override
                    public void onResponse(@NonNull Call<List<Milestone>> call, @NonNull Response<List<Milestone>> response) {

                        // Retrofit on Android delivers this on the main thread, possibly after the
                        // user has left. These checks keep it from touching a destroyed view.
                        if ( isRemoving() || isDetached() || binding == null ) {
                            return;
                        }

                        if (response.isSuccessful()) {
                            List<Milestone> milestones =  response.body();

                            // A flat conversation is read as a single milestone holding every
                            // task. With zero or several milestones, tasks keeps its previous
                            // value, and updateTasksOnUI redraws that value.
                            if ( milestones != null && milestones.size() == 1 ) {
                                Milestone noMilestone = milestones.get(0);
                                tasks = noMilestone.getTasks();
                            }

                            updateTasksOnUI();
                        }
                        else {
                            // handleError hands the response to the host. Only an IOException from
                            // it is reported here, and the finally block hides the progress bar
                            // whether or not it throws.
                            try {
                                handleError( response );
                            } catch (IOException ex) {
                                showErrorMessage(getString(R.string.error_fetching_tasks) + ex.getMessage());
                            } finally {
                                setProgressBarVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Milestone>> call, @NonNull Throwable t) {
                        if ( isRemoving() || isDetached() || binding == null ) {
                            return;
                        }

                        // A network or conversion failure; the throwable's message is appended to
                        // the localized prefix.
                        showErrorMessage(getString(R.string.failure_fetching_tasks) + t.getMessage());
                        setProgressBarVisibility(View.GONE);
                    }
                });
            } else {

                binding.tasksListView.setVisibility(View.GONE);
                binding.milestoneListView.setVisibility(View.VISIBLE);

                Call<List<Milestone>> milestoneCall = conversationService.findMilestonesByConversationId(conversationId);
                milestoneCall.enqueue(new Callback<List<Milestone>>() {

                    @Override
                    public void onResponse(@NonNull Call<List<Milestone>> call, @NonNull Response<List<Milestone>> response) {
                        if ( isRemoving() || isDetached() || binding == null ) {
                            return;
                        }

                        if (response.isSuccessful()) {
                            // The grouped refresh hides the empty view on success whatever the
                            // task count. In this mode only the filter menu can show it again.
                            binding.empty.setVisibility(View.GONE);
                            milestones = response.body();
                            updateMilestonesOnUI();
                        }
                        else {
                            try {
                                handleError( response );
                            } catch (IOException ex) {
                                showErrorMessage(getString(R.string.error_fetching_tasks) + ex.getMessage());
                            } finally {
                                setProgressBarVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Milestone>> call, @NonNull Throwable t) {
                        if ( isRemoving() || isDetached() || binding == null ) {
                            return;
                        }

                        showErrorMessage(getString(R.string.failure_fetching_tasks) + t.getMessage());
                        setProgressBarVisibility(View.GONE);
                    }
                });
            }
        }

    }

    /**
     * Rebuilds TaskAdapter from tasks and sets the empty view. runOnUiThread runs the block at
     * once when called on the main thread, as it is from the Retrofit callback. The previous
     * adapter's filter is saved before replacement; when there was none, the new adapter starts on
     * "open".
     */
    private void updateTasksOnUI() {
        if ( isRemoving() || isDetached() ) {
            return;
        }

        Activity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;

            conversationDetailActivity.runOnUiThread( () -> {
                String filter = null;
                if ( tasks != null ) {

                    if ( taskAdapter != null ) {
                        filter = taskAdapter.currentFilter;
                    }

                    // Runs before the adapter is built, because the adapter shares the tasks list
                    // and its filters clear and refill it. Computed here, the progress counts
                    // every task, not just the filtered ones.
                    recalculateProgress();

                    // ArrayAdapter keeps this same list as its backing data, so TaskAdapter's view
                    // methods reshape tasks in place. originalTasks inside the adapter keeps a
                    // full copy.
                    taskAdapter = new TaskAdapter( conversationDetailActivity, R.layout.task_list_item, tasks );

                    if ( filter != null ) {
                        taskAdapter.currentFilter = filter;
                    }

                    binding.tasksListView.setAdapter(taskAdapter);

                    // Row taps, like the per-view listeners inside the adapter, open the
                    // detail-or-notes popup anchored to the tapped view.
                    AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
                        if (position >= 0) {
                            Task task = taskAdapter.getItem(position);
                            viewTask(task, view);
                        }
                    };

                    binding.tasksListView.setOnItemClickListener(onItemClickListener);
                }

                setProgressBarVisibility(View.GONE);

                // With no tasks at all, the empty view is shown for an open conversation and made
                // INVISIBLE, still taking space, for a closed one. With tasks, it is hidden unless
                // the open filter leaves nothing to show.
                if ( tasks.isEmpty() ) {
                    if ( conversationDetailActivity.conversation.getOpen() ) {
                        binding.empty.setVisibility(View.VISIBLE);
                    } else {
                        binding.empty.setVisibility(View.INVISIBLE);
                    }

                } else {
                    binding.tasksListView.setVisibility(View.VISIBLE);
                    binding.empty.setVisibility(View.GONE);

                    // With no earlier adapter, the new one's filter is "open", so viewClosedTasks
                    // narrows the list to OPEN and REOPENED tasks and returns true when none
                    // exist. Example: 3 tasks, 2 COMPLETED and 1 OPEN, leave one row and the empty
                    // view stays GONE. With all 3 COMPLETED, no row remains and the empty view
                    // shows.
                    if ( filter == null ) {
                        if ( taskAdapter.currentFilter.equals("open") ) {
                            boolean allTasks = taskAdapter.viewClosedTasks();
                            if ( allTasks ) {
                                binding.empty.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A carried-over filter is re-applied to the fresh data. Only "complete"
                        // and "open" are matched; any other value falls back to showing all tasks.
                        switch ( taskAdapter.currentFilter ) {
                            case "complete":
                                taskAdapter.viewCompletedTasks();
                                binding.empty.setVisibility(View.GONE);
                                break;
                            case "open":
                                boolean allTasks = taskAdapter.viewClosedTasks();
                                if ( allTasks ) {
                                    binding.empty.setVisibility(View.VISIBLE);
                                }
                                break;

                            default:
                                taskAdapter.viewAllTasks();
                                binding.empty.setVisibility(View.GONE);
                                break;
                        }
                    }
                }
            });

        }
    }

    /**
     * Grouped refresh. It rebuilds tasks from every milestone for the progress bar, replaces
     * MilestoneAdapter, re-applies the old filter, restores group expansion and hides the progress
     * bar. It iterates milestones, so it needs a non-null response body.
     */
    private void updateMilestonesOnUI() {

        final Activity activity = getActivity();

        if ( activity != null ) {

            activity.runOnUiThread(() -> {

                // A new ArrayList is used so adding to it never touches a milestone's own list or
                // the immutable initial empty list.
                tasks = new ArrayList<>();
                // Add the tasks from the milestone.
                for (Milestone milestone : milestones) {
                    tasks.addAll(milestone.getTasks());
                }

                recalculateProgress();

                String filter = null;
                if ( milestoneAdapter != null ) {
                    filter = milestoneAdapter.currentFilter;
                }

                // When no previous adapter existed, no filter call follows. The first grouped
                // build therefore shows every task of each milestone, although its currentFilter
                // reads "open".
                milestoneAdapter = new MilestoneAdapter(activity, milestones);

                if (filter != null) {
                    milestoneAdapter.currentFilter = filter;
                }

                binding.milestoneListView.setAdapter(milestoneAdapter);

                if ( filter != null ) {

                    // Same fallback as in flat mode: anything other than "open" or "complete"
                    // restores all tasks.
                    switch ( milestoneAdapter.currentFilter ) {
                        case "open":
                            milestoneAdapter.viewOpenTasks();
                            break;

                        case "complete":
                            milestoneAdapter.viewCompletedTasks();
                            break;

                        default:
                            milestoneAdapter.viewAllTasks();
                            break;
                    }

                }

                // Expansion is restored by position, with each stored true re-expanding that
                // group. With no stored state, which holds until the first group click, every
                // group is expanded.
                if (groupExpandedArray != null) {
                    for (int x = 0; x < groupExpandedArray.length; x++) {
                        if (groupExpandedArray[x]) {
                            binding.milestoneListView.expandGroup(x);
                        }
                    }
                } else {
                    for (int x = 0; x < milestoneAdapter.getGroupCount(); x++) {
                        binding.milestoneListView.expandGroup(x);
                    }
                }

                // The array is created all true on the first click, matching the groups expanded
                // while it was null, sized to the group count at that time. Returning false lets
                // the list perform its own expand or collapse.
                binding.milestoneListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
                    int count = milestoneAdapter.getGroupCount();
                    if (groupExpandedArray == null) {
                        groupExpandedArray = new boolean[count];
                        Arrays.fill(groupExpandedArray, true);
                    }
                    // Toggling before the list acts keeps the array in step with the list's own
                    // toggle. The next rebuild therefore re-expands exactly the groups that are
                    // open.
                    groupExpandedArray[groupPosition] = !groupExpandedArray[groupPosition];
                    return false;
                });

                binding.milestoneListView.setOnGroupExpandListener(groupPosition -> {
                });

                setProgressBarVisibility(View.GONE);
            });
        }
    }

    /**
     * Recalculates the progress bar task completion.
     */
    private void recalculateProgress() {

        // Null tasks hides the whole progress area. Otherwise the percentage is completed over
        // total times 100; it stays 0 when there are no tasks, which avoids a division by zero.
        // Example: 4 tasks with 1 COMPLETED give 25.0 and the plural message filled with 1 and 4.
        if ( tasks!=null) {
            int totalTaskCount = tasks.size();
            int completedTaskCount = 0;
            float progressPercent = 0;

            if ( totalTaskCount > 0 ) {
                for (Task task : tasks) {
                    if ("COMPLETED".equals(task.getStatus())) {
                        completedTaskCount++;
                    }
                }

                progressPercent = ((float) completedTaskCount / (float) totalTaskCount) * 100;
            }

            // The bar value is set even when the fragment is not added. Only the text waits for
            // isAdded, because getString needs an attached fragment.
            binding.taskProgressBar.setValue(progressPercent);

            if ( isAdded() ) {
                String message;
                // The singular format is used only when the total is exactly 1; 0 tasks take the
                // plural one.
                if ( totalTaskCount == 1 ) {
                    message = String.format(Locale.getDefault(), getString(R.string.tasks_progress), completedTaskCount, totalTaskCount);
                } else {
                    message = String.format(Locale.getDefault(), getString(R.string.tasks_progress_plural), completedTaskCount, totalTaskCount);
                }
                binding.taskProgress.setText(message);
            }

            binding.progressLayout.setVisibility(View.VISIBLE);
        } else {
            binding.progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the task in the static BondleApp.SELECTED_TASK and starts TaskNoteActivity. The field
     * is shared app-wide, so the latest call wins.
     */
    private void showTaskNotes( Task task ) {
        Intent taskNoteIntent = new Intent(getContext(), TaskNoteActivity.class);
        BondleApp.SELECTED_TASK = task;
        startActivity(taskNoteIntent);
    }

    /**
     * Shows the task_list_menu popup anchored to the tapped view. SELECTED_TASK is set for either
     * choice before the detail or notes screen opens. A null context means the fragment is not
     * attached, and then nothing is shown.
     */
    private void viewTask( Task task, View rootView ) {
        final Context context = getContext();
        if ( context != null ) {
            PopupMenu popup = new PopupMenu(getContext(), rootView);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.task_list_menu, popup.getMenu());

            popup.setOnMenuItemClickListener(menuItem -> {

                BondleApp.SELECTED_TASK = task;

                if (menuItem.getItemId() == R.id.view_task_detail) {
                    viewTaskDetail( task);
                } else if (menuItem.getItemId() == R.id.view_task_notes) {
                    Intent taskNoteIntent = new Intent(context, TaskNoteActivity.class);
                    startActivity(taskNoteIntent);
                }

                return true;
            });

            popup.show();
        }
    }

    /**
     * Opens ViewTaskActivity with the task in SELECTED_TASK, only under a
     * ConversationDetailActivity host.
     */
    private void viewTaskDetail(Task task) {
        Activity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            BondleApp.SELECTED_TASK = task;
            Intent viewTaskDetailIntent = new Intent(conversationDetailActivity, ViewTaskActivity.class);
            conversationDetailActivity.overridePendingTransition(0, 0);
            startActivity(viewTaskDetailIntent);
        }
    }

    /**
     * Expandable adapter with one group per milestone and one child per task. Tasks are held in
     * maps keyed by milestone id: tasks is what the list shows, originalTasks holds every task,
     * and openTasks and completedTasks hold the status subsets built once in the constructor.
     * Filters and searches clear tasks and refill it from one of the others, so the views follow
     * the map rather than milestone.getTasks().
     */
    public class MilestoneAdapter extends BaseExpandableListAdapter {

        final Context context;
        private final List<Milestone> milestones;
        private final HashMap<String, List<Task>> tasks;
        private final HashMap<String, List<Task>> originalTasks;
        private final HashMap<String, List<Task>> completedTasks;
        private final HashMap<String, List<Task>> openTasks;
        ConversationService conversationService;
        ViewGroup.LayoutParams layoutParams;

        User currentUser;

        String currentUserSubscriptionPlan;

        /**
         * One of "open", "complete" or "all". It selects the source map for filter() and is set by
         * the view methods. It starts as "open", but the constructor does not apply it.
         */
        private String currentFilter = "open";


        public MilestoneAdapter(Context context, List<Milestone> milestones) {

            this.context = context;
            this.milestones = milestones;
            this.tasks = new HashMap<>();

            // The shown map starts with each milestone's own task list, and originalTasks is a
            // shallow map copy holding the same list objects. putAll and clear only swap map
            // entries, so filtering never modifies a milestone's list.
            for( Milestone milestone : milestones ) {
                this.tasks.put(milestone.getId(), milestone.getTasks());
            }

            this.originalTasks = new HashMap<>(this.tasks);

            if ( currentFilter == null || currentFilter.isEmpty() ) {
                currentFilter = "open";
            }

            this.completedTasks = new HashMap<>();
            this.openTasks = new HashMap<>();

            // Splits each milestone by status: COMPLETED goes to completedTasks, and OPEN and
            // REOPENED go to openTasks. A task with any other status appears only under "all".
            // Every milestone gets an entry in both maps, empty or not, and getStatus() must be
            // non-null for the equals calls.
            for (Map.Entry<String, List<Task>> entry : tasks.entrySet()) {
                String milestoneId = entry.getKey();
                List<Task> tasks = entry.getValue();
                List<Task> completedTasksForMilestone = new ArrayList<>();
                List<Task> newTasksForMilestone = new ArrayList<>();

                // Separate completed and uncompleted tasks
                for (Task task : tasks) {
                    if (task.getStatus().equals("COMPLETED")) {
                        completedTasksForMilestone.add(task);
                    }

                    if ( task.getStatus().equals("OPEN") || task.getStatus().equals("REOPENED") ) {
                        newTasksForMilestone.add(task);
                    }
                }

                // Add completed tasks to the map
                completedTasks.put(milestoneId, completedTasksForMilestone);

                // Add uncompleted tasks to the map
                openTasks.put(milestoneId, newTasksForMilestone);
            }

            this.conversationService = RetrofitServiceFactory.getConversationService();
            this.currentUser = BondleApp.USER;
            // Falls back to the stored credentials when BondleApp.USER holds no user. The plan
            // lookup below then needs a user with a subscription plan.
            if ( this.currentUser == null ) {
                this.currentUser = BondleCredentialsManager.getUserDetails(context);
            }

            this.currentUserSubscriptionPlan = this.currentUser.getSubscriptionPlan().getPlanName();
        }

        @Override
        public int getGroupCount() {
            return milestones.size();
        }

        /**
         * Children come from the shown map. A milestone with no entry there, as after a filter()
         * with an unrecognised currentFilter, reports zero children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            List<Task> tasksInMilestone = tasks.get(milestones.get(groupPosition).getId());
            return tasksInMilestone != null ? tasksInMilestone.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return milestones.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<Task> tasksInMilestone = tasks.get(milestones.get(groupPosition).getId());
            return tasksInMilestone != null ? tasksInMilestone.get(childPosition) : null;
        }

        /**
         * Ids are positions and hasStableIds is false, so the list does not track rows by id
         * across data changes.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Header view, reused through the binding stored in the view's tag. A dummy milestone
         * shows a fixed header and no lock button. Any other milestone shows "M", its sequence, a
         * dash and its name, so sequence 2 named Design gives "M2 - Design". The lock icon has
         * three states, set from the dates: no start date, started without an end date, or both
         * dates present.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            final Milestone milestone = (Milestone) getGroup(groupPosition);

            ConversationDetailMilestoneHeaderBinding headerBinding;

            if (convertView == null) {
                headerBinding = ConversationDetailMilestoneHeaderBinding.inflate(LayoutInflater.from(context), parent, false);
                convertView = headerBinding.getRoot();
                convertView.setTag(headerBinding);
            } else {
                headerBinding = (ConversationDetailMilestoneHeaderBinding) convertView.getTag();
            }

            if ( layoutParams == null ) {
                layoutParams = headerBinding.milestoneLayout.getLayoutParams();
            }

            String header = "M" + milestone.getSequence() + " - " + milestone.getName();
            if ( milestone.getDummy() ) {
                headerBinding.milestoneLockButton.setVisibility(View.GONE);
                headerBinding.milestoneName.setText(R.string.no_milestone_header);
            } else {
                headerBinding.milestoneLockButton.setVisibility(View.VISIBLE);
                headerBinding.milestoneName.setText(header);
            }

            if (isExpanded) {
                headerBinding.milestoneExpandIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_black_24dp));
            } else {
                headerBinding.milestoneExpandIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_right_black_24dp));
            }

            // A focusable button inside a list row takes the row's clicks. Turning focus off lets
            // taps elsewhere on the header still expand or collapse the group.
            headerBinding.milestoneLockButton.setFocusable(false);
            if ( milestone.getStartDate() == null  ) {
                headerBinding.milestoneLockButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock_black_24dp));
            } else if ( milestone.getEndDate() == null  ) {
                headerBinding.milestoneLockButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock_open_black_24dp));
            } else {
                headerBinding.milestoneLockButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_icon_success));
            }

            // The button mirrors the icon. A milestone not yet started opens the start dialog, a
            // started one opens the complete dialog, and a completed one reopens the start dialog,
            // which then shows the completion date.
            headerBinding.milestoneLockButton.setOnClickListener(view -> {
                if ( milestone.getStartDate() == null  ) {
                    // Milestone hasn't started. Show start modal
                    startMilestone(milestone);
                } else if ( milestone.getEndDate() == null ) {
                    //Milestone has started. Show complete Modal
                    completeMilestone(milestone);
                } else {
                    //Milestone completed. Show re-start modal.
                    startMilestone(milestone);
                }
            });

            return convertView;
        }

        /**
         * Task row inside a milestone, reusing the binding from the view's tag. The title,
         * priority badge, assignee and due date open the detail-or-notes popup, while the notes
         * count and icon go straight to the notes screen. The checkbox is wired only when
         * canChangeTaskStatus allows it for this milestone.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final Milestone milestone = (Milestone) getGroup(groupPosition);
            final Task task = (Task) getChild(groupPosition, childPosition);
            final TaskListItemBinding taskBinding;

            if (convertView == null) {
                taskBinding = TaskListItemBinding.inflate(LayoutInflater.from(context), parent, false);
                convertView = taskBinding.getRoot();
                convertView.setTag(taskBinding);
            } else {
                taskBinding = (TaskListItemBinding) convertView.getTag();
            }
            
            taskBinding.taskTitle.setText(task.getTitle());
            
            taskBinding.taskTitle.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task, view));

            // Exactly one priority badge stays visible for LOW, MEDIUM, HIGH or URGENT, and any
            // other value hides all four. HIGH gets its brand style set again on each bind.
            switch ( task.getPriority() ) {

                case LOW:
                    taskBinding.taskPriorityLow.setVisibility(View.VISIBLE);
                    taskBinding.taskPriorityMedium.setVisibility(View.GONE);
                    taskBinding.taskPriorityHigh.setVisibility(View.GONE);
                    taskBinding.taskPriorityUrgent.setVisibility(View.GONE);
                    taskBinding.taskPriorityLow.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task, view));
                    break;
                case MEDIUM:
                    taskBinding.taskPriorityMedium.setVisibility(View.VISIBLE);
                    taskBinding.taskPriorityLow.setVisibility(View.GONE);
                    taskBinding.taskPriorityHigh.setVisibility(View.GONE);
                    taskBinding.taskPriorityUrgent.setVisibility(View.GONE);
                    taskBinding.taskPriorityMedium.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task, view));
                    break;
                case HIGH:
                    BondleBootstrapStyleHigh high = new BondleBootstrapStyleHigh(context);
                    taskBinding.taskPriorityHigh.setVisibility(View.VISIBLE);
                    taskBinding.taskPriorityHigh.setBootstrapBrand(high);
                    taskBinding.taskPriorityMedium.setVisibility(View.GONE);
                    taskBinding.taskPriorityLow.setVisibility(View.GONE);
                    taskBinding.taskPriorityUrgent.setVisibility(View.GONE);
                    taskBinding.taskPriorityHigh.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task, view));
                    break;
                case URGENT:
                    taskBinding.taskPriorityUrgent.setVisibility(View.VISIBLE);
                    taskBinding.taskPriorityLow.setVisibility(View.GONE);
                    taskBinding.taskPriorityMedium.setVisibility(View.GONE);
                    taskBinding.taskPriorityHigh.setVisibility(View.GONE);
                    taskBinding.taskPriorityUrgent.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task, view));
                    break;
                default:
                    taskBinding.taskPriorityUrgent.setVisibility(View.GONE);
                    taskBinding.taskPriorityLow.setVisibility(View.GONE);
                    taskBinding.taskPriorityMedium.setVisibility(View.GONE);
                    taskBinding.taskPriorityHigh.setVisibility(View.GONE);
            }

            // The listener is cleared before setChecked, so a recycled row's old listener cannot
            // fire and send a status change for the wrong task.
            taskBinding.circleCheckbox.setOnCheckedChangeListener(null);
            if ( task.getStatus().equals("COMPLETED") ) {
                taskBinding.circleCheckbox.setChecked(true,false);
                taskBinding.taskTitle.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                taskBinding.taskTitle.setPaintFlags(taskBinding.taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                taskBinding.circleCheckbox.setChecked(false,false);
                taskBinding.taskTitle.setTextColor(ContextCompat.getColor(context, R.color.textSecondary));
                taskBinding.taskTitle.setPaintFlags(taskBinding.taskTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

            // When status changes are not allowed, the listener stays null from the step above and
            // the checkbox is made unclickable. Its visibility is left as the recycled view had
            // it.
            if ( canChangeTaskStatus(milestone) ) {

                // The title styling changes at once, before the server answers. On success,
                // setupTasks refetches everything and rebuilds the adapter. A failed request
                // leaves the new styling and check state in place until the next refresh.
                taskBinding.circleCheckbox.setOnCheckedChangeListener((checkBox, isChecked) -> {

                    setProgressBarVisibility(View.VISIBLE);
                    ChangeTaskStatusRequest changeTaskStatusRequest = new ChangeTaskStatusRequest();
                    changeTaskStatusRequest.setTaskId(task.getId().toString());

                    if ( isChecked ) {
                        changeTaskStatusRequest.setTaskStatus("COMPLETED");
                        taskBinding.taskTitle.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                        taskBinding.taskTitle.setPaintFlags(taskBinding.taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        // Unticking sends REOPENED rather than OPEN; the constructor counts both
                        // as open, so the task lands in openTasks on the next refresh.
                        changeTaskStatusRequest.setTaskStatus("REOPENED");
                        taskBinding.taskTitle.setTextColor(ContextCompat.getColor(context, R.color.textSecondary));
                        taskBinding.taskTitle.setPaintFlags(taskBinding.taskTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    }

                    Call<Void> changeTaskStatus = conversationService.changeTaskStatus(task.getId().toString(), changeTaskStatusRequest);
                    changeTaskStatus.enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {

                            if ( isRemoving() || isDetached() || binding == null ) {
                                return;
                            }

                            if (response.isSuccessful()) {
                                setupTasks();
                                setProgressBarVisibility(View.GONE);
                            }
                            else {
                                try {
                                    handleError( response );
                                } catch (IOException ex) {
                                    showErrorMessage(getString(R.string.error_changing_task_status) + ex.getMessage());
                                } finally {
                                    setProgressBarVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {

                            if ( isRemoving() || isDetached() || binding == null ) {
                                return;
                            }

                            showErrorMessage(getString(R.string.failure_changing_task_status) + t.getMessage());
                            setProgressBarVisibility(View.GONE);
                        }
                    });
                });

                taskBinding.circleCheckbox.setVisibility(View.VISIBLE);
                taskBinding.circleCheckbox.setClickable(true);
            } else {
                taskBinding.circleCheckbox.setClickable(false);
            }

            // With an avatar URL, Glide loads the image. Otherwise a round TextDrawable shows the
            // name's initials, or a placeholder image and the unassigned label appear when there
            // is no assignee name.
            String assigneeAvatar = task.getAssigneeAvatar();
            if ( !TextUtils.isEmpty(assigneeAvatar) ) {
                taskBinding.taskAssignee.setVisibility(View.VISIBLE);
                taskBinding.taskAssigneeInitials.setVisibility(View.INVISIBLE);
                Glide.with(context).load(assigneeAvatar).into(taskBinding.taskAssignee);
                taskBinding.taskAssigneeName.setText(task.getAssigneeDisplayName());
            } else {

                taskBinding.taskAssignee.setVisibility(View.INVISIBLE);
                taskBinding.taskAssigneeInitials.setVisibility(View.VISIBLE);

                if ( task.getAssigneeDisplayName() != null ) {
                    // Initials are the first character of each space-separated part, with empty
                    // parts from double spaces skipped, then upper-cased: "ada  lovelace" gives
                    // "AL". The colour comes from ColorGenerator for the full display name.
                    String[] names = task.getAssigneeDisplayName().split(" ");
                    StringBuilder nameInitials = new StringBuilder();
                    for( String name : names ) {
                        if (!name.isEmpty()) nameInitials.append(name.charAt(0));
                    }

                    // generate a color for the assignee
                    ColorGenerator generatorLoggedInUserDetail = ColorGenerator.get( ConversationDetailTaskFragment.this.getContext() );
                    int color = generatorLoggedInUserDetail.getColor(task.getAssigneeDisplayName());

                    TextDrawable textDrawable = TextDrawable.builder()
                            .buildRound(nameInitials.toString().toUpperCase(), color );

                    String assignee = task.getAssigneeDisplayName();
                    taskBinding.taskAssigneeName.setText( assignee );
                    taskBinding.taskAssigneeInitials.setImageDrawable(textDrawable);
                } else {
                    taskBinding.taskAssigneeInitials.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gravatar));
                    taskBinding.taskAssigneeName.setText(getString(R.string.unassigned));
                }
            }

            taskBinding.taskAssigneeName.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task,view));
            taskBinding.taskAssignee.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task,view));
            taskBinding.taskAssigneeInitials.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task,view));
            taskBinding.taskNotesCount.setOnClickListener(view -> ConversationDetailTaskFragment.this.showTaskNotes(task));
            taskBinding.taskNotesIcon.setOnClickListener(view -> ConversationDetailTaskFragment.this.showTaskNotes(task));

            taskBinding.taskNotesCount.setText(String.format(Locale.getDefault(), "%d", task.getNotesCount()));

            // A due date already past is coloured red500, one before midnight at the start of the
            // day after tomorrow uses primary, and later dates use md_blue_500. With no due date,
            // a placeholder text is shown in dark gray.
            if ( task.getDueDate() == null ) {
                taskBinding.taskDueDate.setText(getString(R.string.no_due_date));
                taskBinding.taskDueDate.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
            } else {
                if (isNextActionExpired(task.getDueDate())) {
                    taskBinding.taskDueDate.setTextColor(ContextCompat.getColor(context, R.color.red500));
                } else if (isNextActionTomorrow(task.getDueDate())) {
                    taskBinding.taskDueDate.setTextColor(ContextCompat.getColor(context, R.color.primary));
                } else {
                    taskBinding.taskDueDate.setTextColor(ContextCompat.getColor(context, R.color.md_blue_500));
                }

                taskBinding.taskDueDate.setText(Utils.getDisplayDate(task.getDueDate()));
            }

            taskBinding.taskDueDate.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task,view));

            return convertView;
        }

        /**
         * Children are not selectable; taps are handled by the listeners set on each child view.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * A dummy milestone always allows status changes. Otherwise only a started milestone
         * without an end date allows them, and not-started or completed milestones return false.
         */
        private boolean canChangeTaskStatus( Milestone milestone ) {
            boolean updateTask = false;

            if ( milestone.getDummy() ) {
                updateTask = true;
            } else {
                if (milestone.getStartDate() == null) {
                    updateTask = false;
                } else if (milestone.getEndDate() == null) {
                    updateTask = true;
                }
            }

            return updateTask;
        }

        /**
         * Only a user who is both owner (Utils.isOwner) and on a pro plan gets the confirmation
         * dialog. A non-pro user gets the subscription dialog, and a pro non-owner gets an
         * information dialog. Both dialog variants call the same startMilestone endpoint and
         * differ only in title and toast: a completed milestone shows its end date.
         */
        private void startMilestone( final Milestone milestone ) {

            if ( Utils.isOwner(currentUser) && Utils.isProUser() ) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                if (milestone.getEndDate() != null ) {

                    // The restart title joins the completion label and the formatted end date with
                    // a single space.
                    SpannableString title = new SpannableString(context.getText(R.string.milestone_completed_on) + " " + Utils.getDisplayDate(milestone.getEndDate()));
                    alertDialogBuilder.setTitle(title);

                    SpannableString estimateMessage = new SpannableString(context.getText(R.string.start_milestone_message));
                    Linkify.addLinks(estimateMessage, Linkify.ALL);
                    alertDialogBuilder.setMessage(estimateMessage);

                    alertDialogBuilder.setPositiveButton(R.string.start_milestone_button, (dialog, id) -> {

                        setProgressBarVisibility(View.VISIBLE);

                        Call<Void> startMilestone = conversationService.startMilestone(conversationId, milestone.getId());
                        startMilestone.enqueue(new Callback<Void>() {

                            @Override
                            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                                if ( isRemoving() || isDetached() || binding == null ) {
                                    return;
                                }

                                // The success path only refetches. The progress bar is hidden
                                // later by the refresh's UI update, while the error paths hide it
                                // here.
                                if (response.isSuccessful()) {
                                    // The toast text is the milestone name followed directly by
                                    // the localized suffix, with no separator added.
                                    Toast.makeText(context, milestone.getName() + getString(R.string._has_started), Toast.LENGTH_SHORT).show();
                                    setupTasks();
                                } else {
                                    try {
                                        handleError(response);
                                    } catch (IOException ex) {
                                        showErrorMessage(getString(R.string.error_during_start_milestone) + ex.getMessage());
                                    } finally {
                                        setProgressBarVisibility(View.GONE);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                if ( isRemoving() || isDetached() || binding == null ) {
                                    return;
                                }

                                showErrorMessage(getString(R.string.failure_during_start_milestone) + t.getMessage());
                                setProgressBarVisibility(View.GONE);
                            }
                        });
                    });

                    alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> {
                        dialog.cancel();
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {

                    alertDialogBuilder.setTitle(getString(R.string.start_milestone));

                    SpannableString estimateMessage = new SpannableString(context.getText(R.string.start_milestone_message));
                    Linkify.addLinks(estimateMessage, Linkify.ALL);
                    alertDialogBuilder.setMessage(estimateMessage);

                    alertDialogBuilder.setPositiveButton(R.string.start_milestone_button, (dialog, id) -> {

                        setProgressBarVisibility(View.VISIBLE);

                        Call<Void> startMilestone = conversationService.startMilestone(conversationId, milestone.getId());
                        startMilestone.enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                                if ( isRemoving() || isDetached() || binding == null ) {
                                    return;
                                }

                                if (response.isSuccessful()) {
                                    setupTasks();
                                } else {
                                    try {
                                        handleError(response);
                                    } catch (IOException ex) {
                                        showErrorMessage(getString(R.string.error_during_start_milestone) + ex.getMessage());
                                    } finally {
                                        setProgressBarVisibility(View.GONE);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                if ( isRemoving() || isDetached() || binding == null ) {
                                    return;
                                }

                                showErrorMessage(getString(R.string.failure_during_start_milestone) + t.getMessage());
                                setProgressBarVisibility(View.GONE);
                            }
                        });
                    });

                    alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> {
                        dialog.cancel();
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            } else if ( !Utils.isProUser() ) {
                showSubscriptionDialog();
            } else {
                if (milestone.getEndDate() != null ) {
                    showAlertDialog(context.getText(R.string.milestone_completed_on) + " " + Utils.getDisplayDate(milestone.getEndDate()));
                } else {
                    showAlertDialog(context.getText(R.string.start_milestone_message_non_owner));
                }
            }
        }

        /**
         * Same permission split as startMilestone, with a single confirm dialog that calls
         * completeMilestone for this conversation and milestone. Success shows a toast and
         * refetches through setupTasks.
         */
        private void completeMilestone( final Milestone milestone ) {

            if ( Utils.isOwner(currentUser) && Utils.isProUser() ) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle(getString(R.string.complete_milestone));
                SpannableString estimateMessage = new SpannableString(context.getText(R.string.complete_milestone_message));
                Linkify.addLinks(estimateMessage, Linkify.ALL);
                alertDialogBuilder.setMessage(estimateMessage);

                alertDialogBuilder.setPositiveButton(R.string.complete_milestone_button, (dialog, id) -> {

                    setProgressBarVisibility(View.VISIBLE);

                    Call<Void> completeMilestone = conversationService.completeMilestone(conversationId, milestone.getId());
                    completeMilestone.enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {

                            if ( isRemoving() || isDetached() || binding == null ) {
                                return;
                            }

                            if (response.isSuccessful()) {
                                Toast.makeText(getContext(), milestone.getName() + getString(R.string._has_finished), Toast.LENGTH_SHORT).show();
                                setupTasks();
                            } else {
                                try {
                                    handleError(response);
                                } catch (IOException ex) {
                                    showErrorMessage(getString(R.string.error_during_start_milestone) + ex.getMessage());
                                } finally {
                                    setProgressBarVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                            if ( isRemoving() || isDetached() || binding == null ) {
                                return;
                            }

                            showErrorMessage(getString(R.string.failure_during_start_milestone) + t.getMessage());
                            setProgressBarVisibility(View.GONE);
                        }
                    });

                });

                alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> {
                    dialog.cancel();
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else if ( !Utils.isProUser() ) {
                showSubscriptionDialog();
            } else {
                showAlertDialog(context.getText(R.string.complete_milestone_message_non_owner));
            }
        }

        /**
         * Applies a search on top of currentFilter, starting by clearing the shown map. An empty
         * query restores the whole subset for the filter, and an unrecognised filter value leaves
         * the map empty. Otherwise each milestone in the subset gets an entry, possibly empty,
         * holding the tasks whose title, assignee name or description contains the query, ignoring
         * case.
         */
        void filter( String query ) {
            this.tasks.clear();
            Logger.d("Search query: " + query);
            if ( query.isEmpty() ) {
                switch ( currentFilter ) {
                    case "complete":
                        this.tasks.putAll(this.completedTasks);
                        break;
                    case "all":
                        this.tasks.putAll(this.originalTasks);
                        break;
                    case "open":
                        this.tasks.putAll(this.openTasks);
                        break;
                    default:
                        break;
                }

            } else {
                // Pattern.quote makes characters such as "." or "*" match literally in the title
                // search. The lower-cased query serves the assignee and description checks, which
                // lower-case those fields with the default locale too. Example: the query "Fix"
                // matches the title "fix login" through the pattern.
                Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
                query = query.toLowerCase(Locale.getDefault());

                switch ( currentFilter ) {
                    case "complete":
                        for (Map.Entry<String, List<Task>> entry : this.completedTasks.entrySet()) {
                            String milestoneId = entry.getKey();
                            List<Task> tasks = entry.getValue();
                            List<Task> matchingTasks = new ArrayList<>();

                            // Keep the tasks matching the query
                            for (Task task : tasks) {
                                if (pattern.matcher(task.getTitle()).find() ) {
                                    matchingTasks.add(task);
                                } else if ( task.getAssigneeDisplayName() != null && task.getAssigneeDisplayName().toLowerCase().contains(query)) {
                                    matchingTasks.add(task);
                                } else if ( task.getDescription() != null && task.getDescription().toLowerCase().contains(query) ) {
                                    matchingTasks.add(task);
                                }
                            }

                            // Add matching tasks to the map
                            this.tasks.put(milestoneId, matchingTasks);
                        }
                        break;
                    case "all":
                        for (Map.Entry<String, List<Task>> entry : this.originalTasks.entrySet()) {
                            String milestoneId = entry.getKey();
                            List<Task> tasks = entry.getValue();
                            List<Task> matchingTasks = new ArrayList<>();

                            // Keep the tasks matching the query
                            for (Task task : tasks) {
                                if (pattern.matcher(task.getTitle()).find() ) {
                                    matchingTasks.add(task);
                                } else if ( task.getAssigneeDisplayName() != null && task.getAssigneeDisplayName().toLowerCase().contains(query)) {
                                    matchingTasks.add(task);
                                } else if ( task.getDescription() != null && task.getDescription().toLowerCase().contains(query) ) {
                                    matchingTasks.add(task);
                                }
                            }

                            // Add matching tasks to the map
                            this.tasks.put(milestoneId, matchingTasks);
                        }
                        break;
                    case "open":
                        for (Map.Entry<String, List<Task>> entry : this.openTasks.entrySet()) {
                            String milestoneId = entry.getKey();
                            List<Task> tasks = entry.getValue();
                            List<Task> matchingTasks = new ArrayList<>();

                            // Keep the tasks matching the query
                            for (Task task : tasks) {
                                if (pattern.matcher(task.getTitle()).find() ) {
                                    matchingTasks.add(task);
                                } else if ( task.getAssigneeDisplayName() != null && task.getAssigneeDisplayName().toLowerCase().contains(query)) {
                                    matchingTasks.add(task);
                                } else if ( task.getDescription() != null && task.getDescription().toLowerCase().contains(query) ) {
                                    matchingTasks.add(task);
                                }
                            }

                            // Add matching tasks to the map
                            this.tasks.put(milestoneId, matchingTasks);
                        }
                        break;
                    default:
                        break;
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Switches to "all". It returns false, without notifying the list, only when there are no
         * milestones at all. Milestones with empty task lists still count, so it returns true for
         * them.
         */
        boolean viewAllTasks() {
            currentFilter = "all";
            this.tasks.clear();
            if ( !this.originalTasks.isEmpty() ) {
                this.tasks.putAll(originalTasks);
                notifyDataSetChanged();
                return true;
            } else {
                return false;
            }
        }

        /**
         * Switches to "open" and shows only OPEN and REOPENED tasks. It returns true when at least
         * one milestone has such a task. Otherwise the map stays empty, every group shows no
         * children, and false is returned. The list is notified in both cases.
         */
        boolean viewOpenTasks() {
            currentFilter = "open";
            this.tasks.clear();
            if ( hasAnyTask(this.openTasks) ) {
                this.tasks.putAll(this.openTasks);
                notifyDataSetChanged();
                return true;
            } else {
                notifyDataSetChanged();
                return false;
            }
        }

        /**
         * True as soon as any milestone's list is non-empty; an empty map gives false.
         */
        private boolean hasAnyTask( Map<String, List<Task>> tasksByMilestone ) {
            for (List<Task> milestoneTasks : tasksByMilestone.values()) {
                if ( !milestoneTasks.isEmpty() ) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Works like viewOpenTasks for COMPLETED tasks: it returns true when at least one exists
         * and notifies the list either way.
         */
        boolean viewCompletedTasks() {
            currentFilter = "complete";
            this.tasks.clear();
            if ( hasAnyTask(this.completedTasks) ) {
                this.tasks.putAll(this.completedTasks);
                notifyDataSetChanged();
                return true;
            } else {
                notifyDataSetChanged();
                return false;
            }
        }

        /**
         * The due date is in epoch milliseconds; callers check it for null first.
         */
        private boolean isNextActionExpired( Long d ) {
            DateTime actionDate = new DateTime(d);
            return actionDate.isBeforeNow();
        }

        /**
         * True for any date before midnight at the start of the day after tomorrow. Example:
         * called on Monday at 15:00, the cutoff is Wednesday at 00:00, so a Tuesday 23:00 date
         * counts and a Wednesday 09:00 date does not. Callers test isNextActionExpired first, so
         * past dates never reach this colour.
         */
        private boolean isNextActionTomorrow( Long d ) {
            DateTime actionDate = new DateTime(d);
            DateTime today = new DateTime();
            return actionDate.isBefore(today.plusDays(2).withMillisOfDay(0));
        }

    }

    /**
     * ArrayAdapter over a flat task list. allTasks is the very list passed in and also
     * ArrayAdapter's backing data, so clearing and refilling it changes getCount and getItem.
     * originalTasks, openTasks and completedTasks are separate lists built once in the constructor
     * and stay fixed until the fragment builds a new adapter.
     */
    public class TaskAdapter extends ArrayAdapter<Task> {

        private final List<Task> allTasks;
        private final List<Task> originalTasks;
        private final List<Task> completedTasks = new ArrayList<>();
        private final List<Task> openTasks = new ArrayList<>();
        private final ConversationService conversationService;
        /**
         * Takes the same values as in MilestoneAdapter: "open", "complete" or "all". The fragment
         * copies it from the old adapter to the new one on refresh.
         */
        private String currentFilter = "open";

        TaskAdapter(Context context, int resource, List<Task> tasks) {
            super(context, resource, tasks);

            this.allTasks = tasks;
            this.originalTasks = new ArrayList<>(this.allTasks);

            if ( currentFilter == null || currentFilter.isEmpty() ) {
                currentFilter = "open";
            }

            // Same status split as in MilestoneAdapter: COMPLETED into completedTasks, OPEN and
            // REOPENED into openTasks. A task with any other status appears only under "all".
            for (Task task : tasks) {
                if (task.getStatus().equals("COMPLETED")) {
                    completedTasks.add(task);
                }

                if ( task.getStatus().equals("OPEN") || task.getStatus().equals("REOPENED") ) {
                    openTasks.add(task);
                }
            }

            conversationService = RetrofitServiceFactory.getConversationService();
        }

        /**
         * Binds one task row, reusing the binding kept in the row's tag. Position indexes
         * allTasks, which is the backing list, so it matches getItem.
         */
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            final Task task = this.allTasks.get(position);
            final TaskListItemBinding taskListItemBinding;

            if (convertView == null) {
                taskListItemBinding = TaskListItemBinding.inflate( LayoutInflater.from( getContext() ), parent, false);
                convertView = taskListItemBinding.getRoot();
                convertView.setTag(taskListItemBinding);
            } else {
                taskListItemBinding = (TaskListItemBinding) convertView.getTag();
            }

            taskListItemBinding.taskTitle.setText(task.getTitle());
            taskListItemBinding.taskTitle.setOnClickListener( view -> ConversationDetailTaskFragment.this.viewTask(task, view));

            boolean isComplete = task.getStatus().equals("COMPLETED");

            // The old listener is removed before setChecked, so binding a recycled row does not
            // send a status change.
            taskListItemBinding.circleCheckbox.setOnCheckedChangeListener(null);
            taskListItemBinding.circleCheckbox.setChecked(isComplete);

            setTaskTitleComplete( taskListItemBinding, isComplete );

            taskListItemBinding.taskAttachmentCount.setText(String.format("%d", task.getAttachmentsCount()));

            // Unlike in the grouped adapter, this listener is installed on every row. The title is
            // restyled at once, and a successful request triggers setupTasks, which replaces this
            // adapter.
            taskListItemBinding.circleCheckbox.setOnCheckedChangeListener((checkBox, isChecked) -> {

                setProgressBarVisibility(View.VISIBLE);
                ChangeTaskStatusRequest changeTaskStatusRequest = new ChangeTaskStatusRequest();
                changeTaskStatusRequest.setTaskId(task.getId().toString());

                if ( isChecked ) {
                    changeTaskStatusRequest.setTaskStatus("COMPLETED");
                } else {
                    changeTaskStatusRequest.setTaskStatus("REOPENED");
                }

                setTaskTitleComplete( taskListItemBinding, isChecked );

                Call<Void> changeTaskStatus = conversationService.changeTaskStatus(task.getId().toString(), changeTaskStatusRequest);
                changeTaskStatus.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        if ( isRemoving() || isDetached() || binding == null ) {
                            return;
                        }

                        if (response.isSuccessful()) {
                            setupTasks();
                            setProgressBarVisibility(View.GONE);
                        }
                        else {
                            try {
                                handleError( response );
                            } catch (IOException ex) {
                                showErrorMessage(getString(R.string.error_changing_task_status) + ex.getMessage());
                            } finally {
                                setProgressBarVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        if ( isRemoving() || isDetached() || binding == null ) {
                            return;
                        }

                        showErrorMessage(getString(R.string.failure_changing_task_status) + t.getMessage());
                        setProgressBarVisibility(View.GONE);
                    }
                });
            });

            // The checkbox is clickable by default and then disabled when the host's conversation
            // is closed.
            taskListItemBinding.circleCheckbox.setVisibility(View.VISIBLE);
            taskListItemBinding.circleCheckbox.setClickable(true);

            Activity activity = ConversationDetailTaskFragment.this.getActivity();
            if (activity instanceof ConversationDetailActivity) {
                ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;

                if ( !conversationDetailActivity.conversation.getOpen() ) {
                    taskListItemBinding.circleCheckbox.setClickable(false);
                }
            }

            String assigneeAvatar = task.getAssigneeAvatar();
            if ( !TextUtils.isEmpty(assigneeAvatar) ) {
                taskListItemBinding.taskAssignee.setVisibility(View.VISIBLE);
                taskListItemBinding.taskAssigneeInitials.setVisibility(View.INVISIBLE);
                Glide.with(getContext()).load(assigneeAvatar).into(taskListItemBinding.taskAssignee);
                taskListItemBinding.taskAssigneeName.setText(task.getAssigneeDisplayName());
            } else {

                taskListItemBinding.taskAssignee.setVisibility(View.INVISIBLE);
                taskListItemBinding.taskAssigneeInitials.setVisibility(View.VISIBLE);

                if ( task.getAssigneeDisplayName() != null ) {
                    String[] names = task.getAssigneeDisplayName().split(" ");
                    StringBuilder nameInitials = new StringBuilder();
                    for( String name : names ) {
                        if (!name.isEmpty()) nameInitials.append(name.charAt(0));
                    }

                    // generate a color for the assignee
                    ColorGenerator generatorLoggedInUserDetail = ColorGenerator.get( activity );
                    int color = generatorLoggedInUserDetail.getColor(task.getAssigneeDisplayName());

                    TextDrawable textDrawable = TextDrawable.builder()
                            .buildRound(nameInitials.toString().toUpperCase(), color );

                    String assignee = task.getAssigneeDisplayName();
                    taskListItemBinding.taskAssigneeName.setText( assignee );
                    taskListItemBinding.taskAssigneeInitials.setImageDrawable(textDrawable);
                } else {
                    taskListItemBinding.taskAssigneeInitials.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.gravatar));
                    taskListItemBinding.taskAssigneeName.setText(getString(R.string.unassigned));
                }
            }

            taskListItemBinding.taskAssigneeName.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task,view));
            taskListItemBinding.taskAssignee.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task,view));
            taskListItemBinding.taskAssigneeInitials.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task,view));
            taskListItemBinding.taskNotesCount.setOnClickListener(view -> ConversationDetailTaskFragment.this.showTaskNotes(task));
            taskListItemBinding.taskNotesIcon.setOnClickListener(view -> ConversationDetailTaskFragment.this.showTaskNotes(task));

            taskListItemBinding.taskNotesCount.setText(String.format(Locale.getDefault(), "%d", task.getNotesCount()));

            // Same badge rule as the grouped rows: one badge for a known priority, none otherwise.
            switch ( task.getPriority() ) {

                case LOW:
                    taskListItemBinding.taskPriorityLow.setVisibility(View.VISIBLE);
                    taskListItemBinding.taskPriorityMedium.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityHigh.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityUrgent.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityLow.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task, view));
                    break;
                case MEDIUM:
                    taskListItemBinding.taskPriorityMedium.setVisibility(View.VISIBLE);
                    taskListItemBinding.taskPriorityLow.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityHigh.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityUrgent.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityMedium.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task, view));
                    break;
                case HIGH:
                    BondleBootstrapStyleHigh high = new BondleBootstrapStyleHigh(getContext());
                    taskListItemBinding.taskPriorityHigh.setVisibility(View.VISIBLE);
                    taskListItemBinding.taskPriorityHigh.setBootstrapBrand(high);
                    taskListItemBinding.taskPriorityMedium.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityLow.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityUrgent.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityHigh.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task, view));
                    break;
                case URGENT:
                    taskListItemBinding.taskPriorityUrgent.setVisibility(View.VISIBLE);
                    taskListItemBinding.taskPriorityLow.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityMedium.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityHigh.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityUrgent.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task, view));
                    break;
                default:
                    taskListItemBinding.taskPriorityUrgent.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityLow.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityMedium.setVisibility(View.GONE);
                    taskListItemBinding.taskPriorityHigh.setVisibility(View.GONE);
            }

            // Same colour rules as the grouped rows; isNextActionTomorrow here compares raw
            // milliseconds against the same cutoff.
            if ( task.getDueDate() == null ) {
                taskListItemBinding.taskDueDate.setText(getString(R.string.no_due_date));
                taskListItemBinding.taskDueDate.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
            } else {
                if (isNextActionExpired(task.getDueDate())) {
                    taskListItemBinding.taskDueDate.setTextColor(ContextCompat.getColor(getContext(), R.color.red500));
                } else if (isNextActionTomorrow(task.getDueDate())) {
                    taskListItemBinding.taskDueDate.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
                } else {
                    taskListItemBinding.taskDueDate.setTextColor(ContextCompat.getColor(getContext(), R.color.md_blue_500));
                }

                taskListItemBinding.taskDueDate.setText(Utils.getDisplayDate(task.getDueDate()));
            }

            taskListItemBinding.taskDueDate.setOnClickListener(view -> ConversationDetailTaskFragment.this.viewTask(task,view));

            return convertView;
        }

        /**
         * Changes only the strike-through bit and keeps the title's other paint flags. For
         * example, an anti-aliased title stays anti-aliased while strike-through is added or
         * removed.
         */
        private void setTaskTitleComplete( TaskListItemBinding taskListItemBinding, boolean isComplete ) {
            int paintFlags = taskListItemBinding.taskTitle.getPaintFlags();
            int textColor;
            if ( isComplete ) {
                paintFlags = paintFlags | Paint.STRIKE_THRU_TEXT_FLAG;
                textColor = ContextCompat.getColor(getContext(), R.color.dark_gray);
            } else {
                paintFlags = paintFlags & (~Paint.STRIKE_THRU_TEXT_FLAG);
                textColor = ContextCompat.getColor(getContext(), R.color.textSecondary);
            }

            taskListItemBinding.taskTitle.setTextColor(textColor);
            taskListItemBinding.taskTitle.setPaintFlags(paintFlags);
        }

        /**
         * Searches on top of currentFilter, starting by clearing the backing list. An empty query
         * refills it with the whole subset. Otherwise it gets the subset's tasks whose title,
         * assignee name or description contains the lower-cased query. An unrecognised filter
         * leaves the list empty. Titles here use plain contains, not a regex.
         */
        void filter( String query ) {
            this.allTasks.clear();
            Logger.d("Search query: " + query);
            if ( query.isEmpty() ) {
                switch (currentFilter) {
                    case "complete":
                        this.allTasks.addAll(this.completedTasks);
                        break;
                    case "all":
                        this.allTasks.addAll(this.originalTasks);
                        break;
                    case "open":
                        this.allTasks.addAll(this.openTasks);
                        break;
                    default:
                        break;
                }
            } else {
                query = query.toLowerCase(Locale.getDefault()); // the titles are compared in lower case
                switch ( currentFilter ) {
                    case "complete":
                        for ( Task task : completedTasks ) {
                            if (task.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                                this.allTasks.add(task);
                            } else if ( task.getAssigneeDisplayName() != null && task.getAssigneeDisplayName().toLowerCase().contains(query)) {
                                this.allTasks.add(task);
                            } else if ( task.getDescription() != null && task.getDescription().toLowerCase().contains(query) ) {
                                this.allTasks.add(task);
                            }
                        }
                        break;
                    case "all":
                        for ( Task task : originalTasks ) {
                            if (task.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                                this.allTasks.add(task);
                            } else if ( task.getAssigneeDisplayName() != null && task.getAssigneeDisplayName().toLowerCase().contains(query)) {
                                this.allTasks.add(task);
                            } else if ( task.getDescription() != null && task.getDescription().toLowerCase().contains(query) ) {
                                this.allTasks.add(task);
                            }
                        }
                        break;
                    case "open":
                        for ( Task task : openTasks ) {
                            if (task.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                                this.allTasks.add(task);
                            } else if ( task.getAssigneeDisplayName() != null && task.getAssigneeDisplayName().toLowerCase().contains(query)) {
                                this.allTasks.add(task);
                            } else if ( task.getDescription() != null && task.getDescription().toLowerCase().contains(query) ) {
                                this.allTasks.add(task);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Switches to "all". It returns false without notifying only when the adapter was built
         * from an empty list, in which case the list was already empty.
         */
        boolean viewAllTasks() {
            currentFilter = "all";
            this.allTasks.clear();
            if ( !this.originalTasks.isEmpty() ) {
                this.allTasks.addAll(this.originalTasks);
                notifyDataSetChanged();
                return true;
            } else {
                return false;
            }
        }

        /**
         * Switches to "open" and shows the OPEN and REOPENED tasks. It returns true only when
         * there are none, which callers take as the cue to show the empty view. Example: 2 open
         * and 3 completed tasks return false with two rows; no open tasks return true with no
         * rows.
         */
        boolean viewClosedTasks() {
            currentFilter = "open";
            this.allTasks.clear();
            if ( !this.openTasks.isEmpty() ) {
                this.allTasks.addAll(this.openTasks);
                notifyDataSetChanged();
                return false;
            } else {
                notifyDataSetChanged();
                return true;
            }
        }

        /**
         * Switches to "complete". It returns true when at least one COMPLETED task exists and
         * notifies the list either way.
         */
        boolean viewCompletedTasks() {
            currentFilter = "complete";
            this.allTasks.clear();
            if ( !this.completedTasks.isEmpty() ) {
                this.allTasks.addAll(this.completedTasks);
                notifyDataSetChanged();
                return true;
            } else {
                notifyDataSetChanged();
                return false;
            }
        }

        private boolean isNextActionExpired( Long d ) {
            DateTime actionDate = new DateTime(d);
            return actionDate.isBeforeNow();
        }

        /**
         * Compares epoch milliseconds against midnight at the start of the day after tomorrow. d
         * is unboxed, so callers must pass a non-null date.
         */
        private boolean isNextActionTomorrow( Long d ) {
            return DateTime.now().plusDays(2).withMillisOfDay(0).getMillis() > d;
        }
    }

    /**
     * Delegates to the host. Under any other host, or once detached, the message is dropped.
     */
    final void showErrorMessage( String message ) {
        Activity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            conversationDetailActivity.showErrorMessage(message);
        }
    }

    /**
     * Passes an unsuccessful response to the host's handleErrorResponse. An IOException from it
     * propagates to the caller, which reports it.
     */
    final void handleError(Response<?> response) throws IOException {
        Activity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            conversationDetailActivity.handleErrorResponse(response);
        }
    }

    /**
     * Shows the host's subscription plan dialog and does nothing under another host.
     */
    private void showSubscriptionDialog() {
        Activity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            conversationDetailActivity.showSubscriptionPlanDialog();
        }
    }

    /**
     * Message-only dialog whose links are made clickable by Linkify.ALL, with an OK button that
     * dismisses it. Nothing is shown without a context.
     */
    private void showAlertDialog( CharSequence message ) {
        Context context = getContext();
        if ( context != null ) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            SpannableString text = new SpannableString(message);
            Linkify.addLinks(text, Linkify.ALL);

            alertDialogBuilder.setMessage(text);
            alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, id) -> {
                dialog.cancel();
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Null-safe so it can be called from callbacks that finish after onDestroyView.
     */
    final void setProgressBarVisibility(int visibility) {
        if (binding == null) return;
        binding.progressBar.setVisibility(visibility);
    }

}
