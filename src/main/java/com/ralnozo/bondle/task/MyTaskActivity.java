/*
 * Shows the current user's tasks in a list and lets them search, filter by status, sort and
 * complete them. setupTasks fetches either the tasks assigned to the user or those the user
 * created, chosen by showTaskCreatedByMe, and hands the result to addTasksToScreen, which keeps it
 * in tasks and builds a fresh MyTaskAdapter over a copy while carrying over the status filter. The
 * sort methods reorder tasks in place and rebuild the adapter the same way, and each fetch replays
 * the last sort picked. The adapter splits its tasks into open and completed lists, refills the
 * shown list from them for each filter or query, and sends status changes from row checkboxes,
 * refetching after each. Opening a task or its notes first resolves its conversation into
 * BondleApp.SELECTED_CONVERSATION, while web socket events, delivered between onStart and onStop,
 * trigger a reload.
 */
package com.ralnozo.bondle.task;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.conversation.BondleBootstrapStyleHigh;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import com.ralnozo.bondle.conversation.TaskNoteActivity;
import com.ralnozo.bondle.conversation.ViewTaskActivity;
import com.ralnozo.bondle.databinding.ActivityMyTaskBinding;
import com.ralnozo.bondle.databinding.MytaskListItemBinding;
import com.ralnozo.bondle.model.ChangeTaskStatusRequest;
import com.ralnozo.bondle.model.Page;
import com.ralnozo.bondle.model.Task;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.service.UserService;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.Utils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onCreate wires the views and restores saved settings but does not fetch; onResume does the first
 * fetch and repeats it on every return to the screen.
 */
public class MyTaskActivity extends com.ralnozo.bondle.common.BaseAppCompatActivity {
  /**
   * View binding inflated in onCreate; every handler and callback below reaches views through it,
   * so none of them may run before onCreate sets it.
   */
  ActivityMyTaskBinding binding;

  /**
   * The full set of loaded tasks, in the order last sorted. The sort methods reorder it in place;
   * the current adapter shows a copy, which search and the status filters clear and refill.
   */
  List<Task> tasks;
  /**
   * Used by setupTasks for both task queries; showTaskNotes and the adapter get their own
   * instances from the same factory.
   */
  ConversationService conversationService;
  /**
   * Adapter for the current list, replaced on every addTasksToScreen call; it stays null until the
   * first response arrives, which is why the search and filter handlers check it before use.
   */
  private MyTaskAdapter myTaskAdapter;
  /**
   * Chooses the query in setupTasks: true fetches tasks created by the user, false fetches tasks
   * assigned to the user. onCreate derives it from the saved taskSearchCondition, and both the
   * switch and the task filter popup change it.
   */
  private boolean showTaskCreatedByMe = false;
  /**
   * Direction flags, one per sort criterion, each flipped just before its sort runs, so the first
   * pick of a criterion sorts ascending (false becomes true) and the next pick sorts descending.
   * Replaying a sort after a fetch reads the flag without flipping it, so the direction holds
   * across reloads.
   */
  private boolean sortByNameAsc = false;
  private boolean sortByDateAsc = false;
  private boolean sortByConversationAsc = false;
  private boolean sortByLastModifiedDateAsc = false;

  /**
   * Last sort criterion picked: name, conversation, dueDate or modifiedDate, or empty for none.
   * setupTasks replays it after each successful fetch.
   */
  private String sortType = "";

  // 'myTaskSearchCondition' is used to store the search condition for my tasks
  private String myTaskSearchCondition;
  UserService userService;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityMyTaskBinding.inflate(LayoutInflater.from(this));

    setContentView(binding.getRoot());
    conversationService = RetrofitServiceFactory.getConversationService();
    userService = RetrofitServiceFactory.getUserService();

    binding.filterButton.setOnClickListener(this::showFilterMenu);

    // Starts empty so that showTaskFilterMenu, which clears this list, has a list to clear before
    // the first fetch answers.
    tasks = new ArrayList<>();

    // An empty result means there is no saved choice, so the code defaults to assigned-to-me and
    // saves it. A saved value other than assignedToMe, compared ignoring case, leaves the switch
    // off and selects the created-by-me query.
    String taskSearchCondition = Utils.getTaskSettings("taskSearchCondition", this);
    if (!taskSearchCondition.isEmpty()) {
      myTaskSearchCondition = taskSearchCondition;
      // The switch is set here, before its listener is attached below, so restoring it does not
      // start a fetch; the first fetch happens in onResume.
      binding.assignedToMeSwitch.setChecked(myTaskSearchCondition.equalsIgnoreCase("assignedToMe"));
      showTaskCreatedByMe = !binding.assignedToMeSwitch.isChecked();
    } else {
      myTaskSearchCondition = "assignedToMe";
      Utils.saveTaskSettings("taskSearchCondition", "assignedToMe", this);
    }

    // Only the button label is restored here. The match ignores case, so complete and OPEN in any
    // case pick their labels, and anything else, including no saved value, shows View all. The
    // adapter applies the saved filter itself, and addTasksToScreen resets this label once tasks
    // are shown.
    String taskStatusFilter = Utils.getTaskSettings("myTaskFilter", this);
    if (taskStatusFilter.equalsIgnoreCase("complete")) {
      binding.filterButton.setText(getString(R.string.completed));
    } else if (taskStatusFilter.equalsIgnoreCase("OPEN")) {
      binding.filterButton.setText(getString(R.string.open_plural));
    } else {
      binding.filterButton.setText(getString(R.string.view_all));
    }

    setSupportActionBar(binding.toolbar);

    // Each toggle saves the new condition and refetches at once, so the list is replaced with the
    // other query's results.
    binding.assignedToMeSwitch.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {
          if (isChecked) {
            myTaskSearchCondition = "assignedToMe";
          } else {
            myTaskSearchCondition = "createdByMe";
          }
          showTaskCreatedByMe = !isChecked;

          Utils.saveTaskSettings("taskSearchCondition", myTaskSearchCondition, this);
          setupTasks();
        });

    // The assinedToMe button offers the same assigned-or-created choice through a popup; see
    // showTaskFilterMenu.
    binding.assinedToMe.setOnClickListener(this::showTaskFilterMenu);

    binding.navigationView.setCheckedItem(R.id.my_tasks);

    // Bottom navigation clicks are routed to the shared app handler, and the tasks tab is marked
    // as selected.
    binding.bottomNavigation.setOnItemSelectedListener(
        item -> BondleApp.onBottomNavigationItemClickHandler(MyTaskActivity.this, item));
    binding.bottomNavigation.setSelectedItemId(R.id.tab_mytasks);
  }

  /**
   * Runs from onResume on every return to the screen, so the toolbar menu icon, the drawer header
   * and the item listener are set again each time. A drawer item click is passed to the shared
   * handler and then closes the drawer.
   */
  private void setUpDrawer() {
    binding.toolbar.setNavigationIcon(R.drawable.ic_baseline_menu_24);
    binding.toolbar.setNavigationOnClickListener(
        view -> binding.drawerLayout.openDrawer(GravityCompat.START));

    BondleApp.addHeaderToNavigationDrawer(binding.navigationView, this);

    binding.navigationView.setNavigationItemSelectedListener(
        item -> {
          BondleApp.onDrawerItemClickHandler(this, item);
          binding.drawerLayout.closeDrawer(Gravity.LEFT);
          return true;
        });
    binding.navigationView.setCheckedItem(R.id.my_tasks);
  }

  /**
   * Only the collapse listener is set here; the search view itself is configured when the search
   * action is selected in onOptionsItemSelected. Collapsing resets the toolbar to white, and
   * returning true from both callbacks lets the item expand and collapse.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.mytasks_menu, menu);
    MenuItem searchItem = menu.findItem(R.id.action_search);

    if (searchItem != null) {
      searchItem.setOnActionExpandListener(
          new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
              return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
              binding.toolbar.setBackgroundColor(
                  ContextCompat.getColor(MyTaskActivity.this, R.color.md_white_1000));
              return true;
            }
          });
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int itemId = menuItem.getItemId();
    // Home acts like back, which here also sends the user to the launcher; see onBackPressed.
    if (itemId == android.R.id.home) {
      onBackPressed();
    } else if (itemId == R.id.action_search) {
      binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
      SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
      SearchView searchView = (SearchView) menuItem.getActionView();
      searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
      searchView.setOnQueryTextListener(
          new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
              if (query != null) {
                if (myTaskAdapter != null) {
                  myTaskAdapter.filter(query.toLowerCase(Locale.getDefault()));
                }
              }
              // return considered whether the action was handled or not.
              return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
              // as the text is changed,we need to perform filter
              if (newText != null) {
                if (myTaskAdapter != null) {
                  myTaskAdapter.filter(newText.toLowerCase(Locale.getDefault()));
                }
              }
              return false;
            }
          });

      // Returning false keeps the SearchView's default close handling after the toolbar colour is
      // reset.
      searchView.setOnCloseListener(
          () -> {
            // restore the back ground color here
            binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
            return false;
          });

      Utils.setSearchViewCursorColor(this, searchView);
    } else if (itemId == R.id.action_sort) {
      showSortOptions();
    }
    return true;
  }

  /**
   * Anchors the sort popup to the toolbar's sort action when it is shown as a view. Otherwise it
   * anchors to the toolbar itself with END gravity, so the popup sits at the toolbar's end. Each
   * pick flips that criterion's direction flag, sorts, and records the criterion in sortType so
   * that later fetches repeat it.
   */
  void showSortOptions() {
    var appbarSort = findViewById(R.id.action_sort); // null when the sort action is not in the toolbar
    var anchor = appbarSort != null ? appbarSort : binding.toolbar;
    PopupMenu popup = new PopupMenu(this, anchor);
    popup.getMenuInflater().inflate(R.menu.sort_task_menu, popup.getMenu());
    if (appbarSort == null) {
      popup.setGravity(Gravity.END);
    }

    popup.setOnMenuItemClickListener(
        menuItem -> {
          if (menuItem.getItemId() == R.id.sortByName) {
            sortByNameAsc = !sortByNameAsc;
            sortByName();
            // set the sort type
            this.sortType = "name";
          } else if (menuItem.getItemId() == R.id.sortByConversation) {
            sortByConversationAsc = !sortByConversationAsc;
            sortByConversation();
            // set the sort type
            this.sortType = "conversation";
          } else if (menuItem.getItemId() == R.id.sortByDueDate) {
            sortByDateAsc = !sortByDateAsc;
            sortByDueData();
            // set the sort type
            this.sortType = "dueDate";
          } else if (menuItem.getItemId() == R.id.sortByLastModifiedDate) {
            sortByLastModifiedDateAsc = !sortByLastModifiedDateAsc;
            sortByModifiedDate();
            // set the sort type
            this.sortType = "modifiedDate";
          }

          return true;
        });
    popup.show();
  }

  /**
   * Orders tasks by last modified date, oldest first when sortByLastModifiedDateAsc is true and
   * newest first otherwise. Like the other sorts, it does nothing for a null or empty list.
   * Otherwise it rebuilds the adapter through addTasksToScreen, which keeps the status filter but
   * shows the list without any search query.
   */
  private void sortByModifiedDate() {
    if (this.tasks == null || this.tasks.isEmpty()) return;
    Collections.sort(
        this.tasks,
        (task1, task2) -> {
          if (sortByLastModifiedDateAsc) {
            return task1.getLastModifiedDate().compareTo(task2.getLastModifiedDate());
          } else {
            return task2.getLastModifiedDate().compareTo(task1.getLastModifiedDate());
          }
        });

    addTasksToScreen(this.tasks);
  }

  /**
   * Orders tasks by due date, with tasks lacking one placed first when ascending and last when
   * descending. Example: due dates 5, none, 3 become none, 3, 5 when ascending and 5, 3, none when
   * descending.
   */
  private void sortByDueData() {
    if (this.tasks == null || this.tasks.isEmpty()) return;

    Collections.sort(
        this.tasks,
        (task1, task2) -> {
          if (sortByDateAsc) {
            if (task1.getDueDate() == null && task2.getDueDate() == null) {
              return 0;
            } else if (task1.getDueDate() == null) {
              return -1;
            } else if (task2.getDueDate() == null) {
              return 1;
            } else {
              return task1.getDueDate().compareTo(task2.getDueDate());
            }
          } else {
            if (task1.getDueDate() == null && task2.getDueDate() == null) {
              return 0;
            } else if (task1.getDueDate() == null) {
              return 1;
            } else if (task2.getDueDate() == null) {
              return -1;
            } else {
              return task2.getDueDate().compareTo(task1.getDueDate());
            }
          }
        });
    addTasksToScreen(this.tasks);
  }

  /**
   * Orders tasks by conversation name in the direction set by sortByConversationAsc, ignoring
   * case. Example: beta, Alpha, gamma sort ascending to Alpha, beta, gamma.
   */
  private void sortByConversation() {
    if (this.tasks == null || this.tasks.isEmpty()) return;
    Collections.sort(
        this.tasks,
        (task1, task2) -> {
          if (sortByConversationAsc) {
            return task1
                .getConversationName()
                .compareToIgnoreCase(task2.getConversationName());
          } else {
            return task2
                .getConversationName()
                .compareToIgnoreCase(task1.getConversationName());
          }
        });
    addTasksToScreen(this.tasks);
  }

  /**
   * Orders tasks by title, ignoring case, in the direction set by sortByNameAsc; descending swaps
   * the operands rather than negating the result.
   */
  private void sortByName() {
    if (this.tasks == null || this.tasks.isEmpty()) return;

    Collections.sort(
        this.tasks,
        (task1, task2) -> {
          if (sortByNameAsc) {
            return task1.getTitle().compareToIgnoreCase(task2.getTitle());
          } else {
            return task2.getTitle().compareToIgnoreCase(task1.getTitle());
          }
        });
    addTasksToScreen(this.tasks);
  }

  void loadConversations() {}

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    Intent startMain = new Intent(Intent.ACTION_MAIN);
    startMain.addCategory(Intent.CATEGORY_HOME);
    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    startActivity(startMain);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (Utils.isOnline(this)) {
      binding.noInternetTv.setVisibility(View.INVISIBLE);
    } else {
      binding.noInternetTv.setVisibility(View.VISIBLE);
    }
    loadConversations();
    setupTasks();
    setUpDrawer();
  }

  @Override
  public void onStart() {
    // Registration is paired with onStop so that web socket events reach this screen only while it
    // is started. EventBus throws if the same subscriber is registered twice, so the pair must
    // stay balanced.
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Runs on the main thread so it may touch views. Any WebSocketEvent, whatever it carries,
   * refreshes the offline banner and refetches the whole list.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(WebSocketEvent event) {
    // handle web socket events here
    if (Utils.isOnline(this)) {
      binding.noInternetTv.setVisibility(View.INVISIBLE);
    } else {
      binding.noInternetTv.setVisibility(View.VISIBLE);
    }
    setupTasks();
  }

  /**
   * Sets the button label and asks the adapter to switch filter; the adapter methods also save the
   * choice under myTaskFilter. With no adapter yet, only the label changes and nothing is saved.
   * Switching filter refills the list from the adapter's buckets, so any search query in effect is
   * no longer applied.
   */
  void showFilterMenu(View view){
    PopupMenu popup = new PopupMenu(this, view);
    popup.getMenuInflater().inflate(R.menu.task_filter_menu, popup.getMenu());

    popup.setOnMenuItemClickListener(menuItem -> {
      if(menuItem.getItemId() == R.id.action_view_all) {
        binding.filterButton.setText(getString(R.string.view_all));
        if (myTaskAdapter != null) {
          myTaskAdapter.viewAllTasks();
        }

      } else if(menuItem.getItemId() == R.id.action_open_tasks) {
        binding.filterButton.setText(getString(R.string.open_plural));
        if (myTaskAdapter != null) {
          myTaskAdapter.viewOpenTasks();
        }
      }else if(menuItem.getItemId() == R.id.action_completed_tasks) {
        binding.filterButton.setText(getString(R.string.completed));
        if (myTaskAdapter != null) {
          myTaskAdapter.viewCompletedTasks();
        }
      }

      return true;
    });
    popup.show();

  }

  /**
   * Any item other than taskAssignedToMe selects the created-by-me query. The list is emptied and
   * shown empty right away, so the old query's tasks are not visible while the new fetch runs. The
   * choice is kept only in showTaskCreatedByMe; the switch and the saved taskSearchCondition are
   * left as they are.
   */
  void showTaskFilterMenu(View v) {
    PopupMenu popup = new PopupMenu(this, v);
    popup.getMenuInflater().inflate(R.menu.task_filters, popup.getMenu());

    popup.setOnMenuItemClickListener(
        menuItem -> {
          showTaskCreatedByMe = menuItem.getItemId() != R.id.taskAssignedToMe;
          tasks.clear();

          // This method will add empty list of the tasks to the screen using addTasksToScreen(tasks);
          // and notify list view
          addTasksToScreen(tasks);

          // Set the text of the button to Only my or Created By Me as appropriate
          binding.assinedToMe.setText(
              getString(showTaskCreatedByMe ? R.string.task_created_by_me : R.string.only_my_tasks));

          // Starts the fetch for the query just chosen.
          setupTasks();
          return true;
        });

    popup.show();
  }

  /**
   * Shows the progress bar and starts one asynchronous fetch: tasks created by the user arrive as
   * a plain list, and tasks assigned to the user arrive as a Page whose content is used. On
   * success, addTasksToScreen shows the list and hides the progress bar, then the last sort picked
   * is replayed, which rebuilds the adapter a second time. On an error status, Utils.handleError
   * reports it, an IOException is shown as a message, and the progress bar is hidden either way.
   */
  public void setupTasks() {
    binding.progressBar.setVisibility(View.VISIBLE);
    // If showTaskCreatedByMe is true, then I show task created by me, else I show all task assigned
    // to me
    if (showTaskCreatedByMe) {
      conversationService.findTasksCreatedByMePage().enqueue(new Callback<List<Task>>() {
        @Override
        public void onResponse(Call<List<Task>> call, Response<List<Task>> response) {
          if (response.isSuccessful()) {
            // addTasksToScreen turns a null body into an empty list, so the empty view shows.
            addTasksToScreen(response.body());
            if (sortType.contentEquals("name")) {
              sortByName();
            } else if (sortType.contentEquals("conversation")) {
              sortByConversation();
            } else if (sortType.contentEquals("dueDate")) {
              sortByDueData();
            } else if (sortType.contentEquals("modifiedDate")) {
              sortByModifiedDate();
            }
          } else {
            try {
              Utils.handleError(MyTaskActivity.this, response);
            } catch(IOException iExc) {
              Utils.showLongErrorMessage(
                  binding.coordinatorLayout,
                  getString(R.string.error_fetching_tasks) + iExc.getMessage());
            } finally {
              binding.progressBar.setVisibility(View.GONE);
            }
          }
        }
        @Override
        public void onFailure(Call<List<Task>> call, Throwable t) {
          // Network or conversion failures show the throwable's message after the fetch failure
          // text.
          Utils.showLongErrorMessage(
              binding.coordinatorLayout,
              getString(R.string.failure_fetching_tasks) + t.getMessage());
          binding.progressBar.setVisibility(View.GONE);
        }
      });
    } else {
      conversationService.findMyTasksByPage(null, 0, 10000000, "lastModifiedDate,DESC", "").enqueue(
          new Callback<Page<Task>> () {
            @Override
            public void onResponse(Call<Page<Task>> call, Response<Page<Task>> response) {
              if (response.isSuccessful()) {
                // Only a non-null page body is shown.
                if (response.body() != null) {
                  addTasksToScreen(response.body().getContent());
                  if (sortType.contentEquals("name")) {
                    sortByName();
                  } else if (sortType.contentEquals("conversation")) {
                    sortByConversation();
                  } else if (sortType.contentEquals("dueDate")) {
                    sortByDueData();
                  } else if (sortType.contentEquals("modifiedDate")) {
                    sortByModifiedDate();
                  }
                }
              } else {
                try {
                  Utils.handleError(MyTaskActivity.this, response);
                } catch (IOException iExc) {
                  Utils.showLongErrorMessage(
                      binding.coordinatorLayout,
                      getString(R.string.error_fetching_tasks) + iExc.getMessage());
                } finally {
                  binding.progressBar.setVisibility(View.GONE);
                }
              }
            }

            @Override
            public void onFailure(Call<Page<Task>> call, Throwable t) {
              Utils.showLongErrorMessage(
                  binding.coordinatorLayout,
                  getString(R.string.failure_fetching_tasks) + t.getMessage());
              binding.progressBar.setVisibility(View.GONE);
            }
          });
    }
  }

  /**
   * Makes the given list the new tasks and shows it through a fresh adapter; a null list becomes
   * an empty one. The adapter gets its own copy, so search and filters that clear and refill the
   * shown list never touch tasks. Sorting tasks changes nothing on screen until the next call
   * here.
   */
  public void addTasksToScreen(List<Task> tasks) {
    this.tasks = tasks != null ? tasks : new ArrayList<>();
    String currentFilter = null;
    if (this.tasks != null) {
      // keep the filter of the previous adapter
      if (myTaskAdapter != null) {
        // The outer class can read the adapter's private currentFilter. Keeping it makes the new
        // adapter show the same status filter as the one it replaces.
        currentFilter = myTaskAdapter.currentFilter;
      }

      myTaskAdapter = new MyTaskAdapter(this, R.layout.task_list_item, R.id.task_title, new ArrayList<>(this.tasks));

      if (currentFilter != null) {
        // Overrides the filter that the constructor loaded from the saved settings.
        myTaskAdapter.currentFilter = currentFilter;
      }

      binding.list.setAdapter(myTaskAdapter);

      // Set the click listener here to view the task
      binding.list.setOnItemClickListener(
          (adapterView, view, i, l) -> {
            if (i >= 0) {
              Task task = myTaskAdapter.getItem(i);
              myTaskAdapter.viewTask(task);
            }
          });
    }

    binding.progressBar.setVisibility(View.GONE);

    // An empty list shows the empty view and applies no filter.
    if (this.tasks.isEmpty()) {
      binding.empty.setVisibility(View.VISIBLE);
    } else {
      this.binding.empty.setVisibility(View.GONE);
      // No previous adapter means this is the first list since the screen was created, so the
      // filter the adapter loaded from the saved settings is applied and the button label is made
      // to match it. Only an exact open or complete picks those filters; any other value shows
      // all.
      if (currentFilter == null) {
        if (myTaskAdapter.currentFilter.equals("open")) {
          myTaskAdapter.viewOpenTasks();
          // set the filter button text
          binding.filterButton.setText(getString(R.string.open_plural));
        } else if (myTaskAdapter.currentFilter.equals("complete")) {
          myTaskAdapter.viewCompletedTasks();
          binding.filterButton.setText(getString(R.string.completed));
        } else {
          myTaskAdapter.viewAllTasks();
          // set the filter button text
          binding.filterButton.setText(getString(R.string.view_all));
        }
      } else {
        // A carried-over filter is reapplied without touching the label, which was already set for
        // it. Unknown values fall through the default label to all.
        switch (myTaskAdapter.currentFilter) {
          default:
          case "all":
            myTaskAdapter.viewAllTasks();
            break;

          case "open":
            myTaskAdapter.viewOpenTasks();
            break;

          case "complete":
            myTaskAdapter.viewCompletedTasks();
            break;
        }
      }
    }
  }

  /**
   * Opens TaskNoteActivity for the task once BondleApp.SELECTED_CONVERSATION is the task's
   * conversation. If the selected conversation matches, ignoring case, the notes open at once.
   * Otherwise it clears the selection and searches activeConversations; on a match it stores it
   * and calls itself, which then takes the first branch. If nothing matched, it fetches the
   * conversation by id and opens the notes once it arrives.
   */
  private void showTaskNotes(Task task) {
    if (BondleApp.SELECTED_CONVERSATION != null
        && BondleApp.SELECTED_CONVERSATION.getId().equalsIgnoreCase(task.getConversationId().toString())) {
      Intent intent = new Intent(this, TaskNoteActivity.class);
      BondleApp.SELECTED_TASK = task;
      startActivity(intent);
    } else {
      BondleApp.SELECTED_CONVERSATION = null;
      if (BondleApp.activeConversations != null && !BondleApp.activeConversations.isEmpty()) {
        for (UIConversation conversation : BondleApp.activeConversations) {
          if (task.getConversationId().toString().equals(conversation.getId())) {
            BondleApp.SELECTED_CONVERSATION = conversation;
            showTaskNotes(task);
            break;
          }
        }
      }

      if (BondleApp.SELECTED_CONVERSATION == null) {
        // Need to get the conversation object here
        binding.progressBar.setVisibility(View.VISIBLE);
        ConversationService conversationService =
            RetrofitServiceFactory.getConversationService();
        conversationService
            .findConversationById(task.getConversationId().toString())
            .enqueue(
                new Callback<UIConversation>() {
                  @Override
                  public void onResponse(
                      Call<UIConversation> call, Response<UIConversation> response) {

                    // The response can arrive after the user has left the screen, so starting an
                    // activity or touching views is skipped then.
                    if (isDestroyed() || isFinishing()) {
                      return;
                    }

                    if (response.isSuccessful()) {
                      BondleApp.SELECTED_CONVERSATION = response.body();
                      Intent intent = new Intent(MyTaskActivity.this, TaskNoteActivity.class);
                      BondleApp.SELECTED_TASK = task;
                      startActivity(intent);
                    } else {
                      try {
                        // This error path passes the coordinator layout to Utils.handleError,
                        // rather than the activity that setupTasks passes.
                        Utils.handleError(binding.coordinatorLayout, response);
                      } catch(IOException iExc) {
                        Utils.showLongErrorMessage(
                            binding.coordinatorLayout,
                            getString(R.string.error_when_fetching_all_conversations) + iExc.getMessage());
                      }
                    }
                    binding.progressBar.setVisibility(View.GONE);
                  }

                  @Override
                  public void onFailure(Call<UIConversation> call, Throwable t) {
                    binding.progressBar.setVisibility(View.GONE);
                    Utils.showLongErrorMessage(
                        binding.coordinatorLayout,
                        getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());
                    binding.progressBar.setVisibility(View.GONE);
                  }
                });
      }
    }
  }

  /**
   * Non-static inner class, so rows can start activities, read strings, and use the activity's
   * progress bar and setupTasks. The list passed in is the one ArrayAdapter shows; filter and the
   * view methods clear and refill it, then notify the list view.
   */
  public class MyTaskAdapter extends ArrayAdapter<Task> {
    /**
     * Buckets built once in the constructor from each task's status and never updated, so a status
     * change shows only after setupTasks replaces the adapter.
     */
    private final List<Task> openTasks = new ArrayList<>();
    private final List<Task> completedTasks = new ArrayList<>();
    /**
     * The same list object given to ArrayAdapter, so changing it changes what getItem and getView
     * see.
     */
    private final List<Task> myTasks;
    /**
     * Snapshot of all tasks, used for the all filter and for searching under it.
     */
    private final List<Task> originalTasks;
    /**
     * One of all, open or complete; the outer class reads and sets it when replacing the adapter.
     */
    private String currentFilter;
    private final ConversationService conversationService;
    /**
     * Id of the signed-in user as text, used to decide whether a row's checkbox can be used. It
     * stays null when no user is found, and then no id comparison matches.
     */
    private String currentUserId;

    MyTaskAdapter(
        @NonNull Context context, int resource, int textViewResourceId, @NonNull List<Task> objects) {
      super(context, resource, textViewResourceId, objects);
      myTasks = objects;
      originalTasks = new ArrayList<>(objects);

      // An empty saved filter defaults to open and is saved, so a first visit shows open tasks.
      String taskStatusFilter = Utils.getTaskSettings("myTaskFilter", context);
      if (!taskStatusFilter.isEmpty()) {
        this.currentFilter = taskStatusFilter;
      } else {
        this.currentFilter = "open";
        Utils.saveTaskSettings("myTaskFilter", "open", context);
      }

      // COMPLETED goes to completedTasks, OPEN and REOPENED go to openTasks, and any other status
      // goes to neither, so such a task appears only under all. Example: statuses OPEN, REOPENED,
      // COMPLETED and one other give two open tasks, one completed task and four in all.
      for (Task task : objects) {
        if (task.getStatus().equals("COMPLETED")) {
          completedTasks.add(task);
        }

        if (task.getStatus().equals("OPEN")
            || task.getStatus().equals("REOPENED")) {
          openTasks.add(task);
        }
      }
      conversationService = RetrofitServiceFactory.getConversationService();
      // Prefers the in-memory user and falls back to the stored credentials.
      User user = BondleApp.USER;
      if (user == null) {
        // get the user from the credentials manager
        user = BondleCredentialsManager.getUserDetails(context);
        if (user != null) {
          currentUserId = user.getId().toString();
        }
      } else {
        currentUserId = user.getId().toString();
      }
    }

    /**
     * Binds one row. Rows are recycled, so each piece of row state this method sets, such as badge
     * visibility, checkbox state and strike-through, is set for every task rather than only when
     * it differs from the layout.
     */
    @NonNull
    @Override
    public View getView(int i, @Nullable View view, @NonNull ViewGroup parent) {
      if (myTasks.isEmpty()) {
        return super.getView(i, view, parent);
      }
      final Task task = myTasks.get(i);

      MytaskListItemBinding itemBinding;

      // A recycled view carries its binding in its tag, set when it was inflated below, which
      // avoids looking up the child views again.
      if (view != null) {
        itemBinding = (MytaskListItemBinding) view.getTag();
      } else {
        itemBinding = MytaskListItemBinding.inflate(LayoutInflater.from(MyTaskActivity.this), parent,false);
        view = itemBinding.getRoot();
        view.setTag(itemBinding);
      }

      itemBinding.taskConversationName.setText(task.getConversationName());
      // Tapping the conversation name opens that conversation's detail screen, with action Tasks
      // and the conversation's id as conversation_id.
      itemBinding.taskConversationName.setOnClickListener(
          v -> {
            Intent intent = new Intent(MyTaskActivity.this, ConversationDetailActivity.class);
            intent.setAction("Tasks");
            intent.putExtra("conversation_id", task.getConversationId().toString());
            startActivity(intent);
          });

      itemBinding.taskAttachmentCount.setText(String.format("%d", task.getAttachmentsCount()));
      itemBinding.taskTitle.setText(task.getTitle());
      itemBinding.taskTitle.setOnClickListener(v -> viewTask(task));

      // Shows only the badge for the task's priority and makes it open the task; any other
      // priority hides all four badges.
      switch (task.getPriority()) {
        case LOW:
          itemBinding.taskPriorityLow.setVisibility(View.VISIBLE);
          itemBinding.taskPriorityMedium.setVisibility(View.GONE);
          itemBinding.taskPriorityHigh.setVisibility(View.GONE);
          itemBinding.taskPriorityUrgent.setVisibility(View.GONE);
          itemBinding.taskPriorityLow.setOnClickListener(v -> viewTask(task));
          break;
        case MEDIUM:
          itemBinding.taskPriorityMedium.setVisibility(View.VISIBLE);
          itemBinding.taskPriorityLow.setVisibility(View.GONE);
          itemBinding.taskPriorityHigh.setVisibility(View.GONE);
          itemBinding.taskPriorityUrgent.setVisibility(View.GONE);
          itemBinding.taskPriorityMedium.setOnClickListener(v -> viewTask(task));
          break;
        case URGENT:
          itemBinding.taskPriorityUrgent.setVisibility(View.VISIBLE);
          itemBinding.taskPriorityLow.setVisibility(View.GONE);
          itemBinding.taskPriorityMedium.setVisibility(View.GONE);
          itemBinding.taskPriorityHigh.setVisibility(View.GONE);
          itemBinding.taskPriorityUrgent.setOnClickListener(v -> viewTask(task));
          break;
        case HIGH:
          // High priority uses a custom Bootstrap brand object, created on each bind.
          BondleBootstrapStyleHigh highBrand = new BondleBootstrapStyleHigh(MyTaskActivity.this);
          itemBinding.taskPriorityHigh.setVisibility(View.VISIBLE);
          itemBinding.taskPriorityHigh.setBootstrapBrand(highBrand);
          itemBinding.taskPriorityMedium.setVisibility(View.GONE);
          itemBinding.taskPriorityLow.setVisibility(View.GONE);
          itemBinding.taskPriorityUrgent.setVisibility(View.GONE);
          itemBinding.taskPriorityHigh.setOnClickListener(v -> viewTask(task));
          break;
        default:
          itemBinding.taskPriorityUrgent.setVisibility(View.GONE);
          itemBinding.taskPriorityLow.setVisibility(View.GONE);
          itemBinding.taskPriorityMedium.setVisibility(View.GONE);
          itemBinding.taskPriorityHigh.setVisibility(View.GONE);
          break;
      }
      // This local binding shadows the activity field inside the checkbox listener. There, binding
      // means the row, while MyTaskActivity.this.binding reaches the screen.
      var binding = itemBinding;
      // The listener is removed before the checkbox is reset, so setting the state of a recycled
      // row does not fire a status change request for this task.
      itemBinding.circleCheckbox.setOnCheckedChangeListener(null);
      itemBinding.circleCheckbox.setChecked(false, false);
      // Clears only the strike-through bit by ANDing the flags with NOT STRIKE_THRU_TEXT_FLAG; the
      // completed branch sets it back with OR.
      itemBinding.taskTitle.setPaintFlags(itemBinding.taskTitle.getPaintFlags()&(~Paint.STRIKE_THRU_TEXT_FLAG));
      if (task.getStatus().equals("COMPLETED")) {
        itemBinding.circleCheckbox.setChecked(true, false);
        itemBinding.taskTitle.setTextColor(
            ContextCompat.getColor(getContext(), R.color.dark_gray));
        itemBinding.taskTitle.setPaintFlags(itemBinding.taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      }
      // A user toggle restyles the title at once, then asks the server to set COMPLETED when
      // checked or REOPENED when unchecked; unchecking never goes back to OPEN. On success,
      // setupTasks refetches and rebuilds the adapter, so the row's final look comes from the
      // server's data.
      itemBinding.circleCheckbox.setOnCheckedChangeListener(
          (checkBox, isChecked) -> {
            MyTaskActivity.this.binding.progressBar.setVisibility(View.VISIBLE);
            ChangeTaskStatusRequest changeTaskStatusRequest = new ChangeTaskStatusRequest();
            changeTaskStatusRequest.setTaskId(task.getId().toString());
            if (isChecked) {
              changeTaskStatusRequest.setTaskStatus("COMPLETED");
              binding.taskTitle.setTextColor(
                  ContextCompat.getColor(getContext(), R.color.dark_gray));
              binding.taskTitle.setPaintFlags(binding.taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
              changeTaskStatusRequest.setTaskStatus("REOPENED");
              binding.taskTitle.setTextColor(
                  ContextCompat.getColor(getContext(), R.color.textSecondary));
              binding.taskTitle.setPaintFlags(binding.taskTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

            conversationService
                .changeTaskStatus(task.getId().toString(), changeTaskStatusRequest)
                .enqueue(
                    new Callback<Void>() {
                      @Override
                      public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                          setupTasks();
                          MyTaskActivity.this.binding.progressBar.setVisibility(View.GONE);
                        } else {
                          try {
                            Utils.handleError(MyTaskActivity.this, response);
                          } catch(IOException iExc) {
                            Utils.showLongErrorMessage(
                                MyTaskActivity.this.binding.coordinatorLayout,
                                getString(R.string.error_changing_task_status) + iExc.getMessage());
                          } finally {
                            MyTaskActivity.this.binding.progressBar.setVisibility(View.GONE);
                          }
                        }
                      }

                      @Override
                      public void onFailure(Call<Void> call, Throwable t) {
                        Utils.showLongErrorMessage(
                            MyTaskActivity.this.binding.coordinatorLayout,
                            getString(R.string.failure_changing_task_status) + t.getMessage());
                        MyTaskActivity.this.binding.progressBar.setVisibility(View.GONE);
                      }
                    });
          });
      // Only the creator or the assignee may change the task status
      if (task.getCreator() == null) {
        // If the task is assigned to me, show the checkbox
        if (task.getAssignedUserId() != null && task.getAssignedUserId().toString().equals(currentUserId)) {
          itemBinding.circleCheckbox.setVisibility(View.VISIBLE);
          itemBinding.circleCheckbox.setClickable(true);
        } else {
          // Without the subscription feature, the check box is not clickable
          if (!Utils.hasMyDriveSubscriptionFeature()) {
            itemBinding.circleCheckbox.setClickable(false);
          }
        }
      } else {
        // When the task has a creator, the box is usable if either the creator's id or the
        // assigned user's id equals currentUserId, and it is marked not clickable otherwise.
        if (task.getCreator().getId().toString().equals(currentUserId) || task.getAssignedUserId().toString().equals(currentUserId)) {
          itemBinding.circleCheckbox.setVisibility(View.VISIBLE);
          itemBinding.circleCheckbox.setClickable(true);
        } else {
          itemBinding.circleCheckbox.setClickable(false);
        }
      }

      // Handle the notes count and the notes icon click
      itemBinding.taskNotesCount.setOnClickListener(v -> showTaskNotes(task));
      // Both the notes icon and the notes count open the notes through showTaskNotes.
      itemBinding.taskNotesIcon.setOnClickListener(v -> showTaskNotes(task));
      itemBinding.taskNotesCount.setText(String.valueOf(String.format(Locale.getDefault(), "%d", task.getNotesCount())));

      // Due dates are epoch milliseconds. A past due date shows red, a due date before the start
      // of the day after tomorrow shows the primary colour, later dates show blue, and a missing
      // due date shows gray text. The expired check must come first, because isNextActionTomorrow
      // is also true for any past date.
      Long dueDate = task.getDueDate();
      if (dueDate == null) {
        itemBinding.taskDueDate.setText(getString(R.string.no_due_date));
        itemBinding.taskDueDate.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
      } else {
        if (isNextActionExpired(dueDate)) {
          itemBinding.taskDueDate.setTextColor(ContextCompat.getColor(getContext(), R.color.red500));
        } else if (isNextActionTomorrow(dueDate)) {
          itemBinding.taskDueDate.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
        } else {
          itemBinding.taskDueDate.setTextColor(ContextCompat.getColor(getContext(), R.color.md_blue_500));
        }
        itemBinding.taskDueDate.setText(Utils.getDisplayDate(dueDate));
      }
      // Tapping the due date also opens the task.
      itemBinding.taskDueDate.setOnClickListener(v -> viewTask(task));

      return view;
    }

    /**
     * Uses the same conversation resolution as showTaskNotes, but ends by starting
     * ViewTaskActivity for a result with request code 20001 and BondleApp.SELECTED_TASK set to the
     * task. After a match in activeConversations, or after the fetch, it calls itself so that the
     * first branch opens the screen. Inside the adapter, binding refers to the activity's field.
     */
    private void viewTask(Task task) {
      if (BondleApp.SELECTED_CONVERSATION != null
          && BondleApp.SELECTED_CONVERSATION.getId().equalsIgnoreCase(task.getConversationId().toString())) {
        Intent intent = new Intent(MyTaskActivity.this, ViewTaskActivity.class);
        BondleApp.SELECTED_TASK = task;
        startActivityForResult(intent, 20001);
      } else {
        BondleApp.SELECTED_CONVERSATION = null;
        if (BondleApp.activeConversations != null && !BondleApp.activeConversations.isEmpty()) {
          for (UIConversation conversation : BondleApp.activeConversations) {
            if (task.getConversationId().toString().equals(conversation.getId())) {
              BondleApp.SELECTED_CONVERSATION = conversation;
              viewTask(task);
              break;
            }
          }
        }

        if (BondleApp.SELECTED_CONVERSATION == null) {
          // Need to get the conversation object here
          binding.progressBar.setVisibility(View.VISIBLE);
          ConversationService conversationService =
              RetrofitServiceFactory.getConversationService();
          conversationService
              .findConversationById(task.getConversationId().toString())
              .enqueue(
                  new Callback<UIConversation>() {
                    @Override
                    public void onResponse(
                        Call<UIConversation> call, Response<UIConversation> response) {
                      // Same lifecycle guard as in showTaskNotes: nothing runs once the screen is
                      // finishing or destroyed.
                      if (isDestroyed() || isFinishing()) {
                        return;
                      }

                      if (response.isSuccessful()) {
                        BondleApp.SELECTED_CONVERSATION = response.body();
                        viewTask(task);
                      } else {
                        try {
                          Utils.handleError(binding.coordinatorLayout, response);
                        } catch(IOException iExc) {
                          Utils.showLongErrorMessage(
                              binding.coordinatorLayout,
                              getString(R.string.error_when_fetching_all_conversations) + iExc.getMessage());
                        }
                      }
                      binding.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<UIConversation> call, Throwable t) {
                      binding.progressBar.setVisibility(View.GONE);
                      Utils.showLongErrorMessage(
                          binding.coordinatorLayout,
                          getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());
                      binding.progressBar.setVisibility(View.GONE);
                    }
                  });
        }
      }
    }

    /**
     * Filters the task based on the query text
     *
     * @param query text to filter
     */
    void filter(String query) {
      // Always starts from an empty shown list and refills it from the bucket for currentFilter,
      // keeping the bucket's order, which is the order of the list the adapter was built from. An
      // empty query restores the whole bucket. Otherwise a task stays when its lowercased title,
      // assignee name or description contains the query, which the caller has lowercased. The
      // else-if chain adds each task at most once, and a currentFilter outside the three values
      // leaves the list empty. Example: the query rep keeps Report, and also keeps Draft if its
      // description is Reply.
      myTasks.clear();

      Logger.d("MyTaskSearch", "Query: " + query);

      if (query.isEmpty()) {
        switch (this.currentFilter) {
          case "all":
            myTasks.addAll(originalTasks);
            break;
          case "open":
            myTasks.addAll(openTasks);
            break;
          case "complete":
            myTasks.addAll(completedTasks);
            break;
        }
      } else {
        switch (this.currentFilter) {
          case "all":
            for (Task task : originalTasks) {
              if (task.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                myTasks.add(task);
              } else if (task.getAssigneeDisplayName() != null
                  && task.getAssigneeDisplayName().toLowerCase().contains(query)) {
                myTasks.add(task);
              } else if (task.getDescription() != null
                  && task.getDescription().toLowerCase().contains(query)) {
                myTasks.add(task);
              }
            }
            break;
          case "open":
            for (Task task : openTasks) {
              if (task.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                myTasks.add(task);
              } else if (task.getAssigneeDisplayName() != null
                  && task.getAssigneeDisplayName().toLowerCase().contains(query)) {
                myTasks.add(task);
              } else if (task.getDescription() != null
                  && task.getDescription().toLowerCase().contains(query)) {
                myTasks.add(task);
              }
            }
            break;
          case "complete":
            for (Task task : completedTasks) {
              if (task.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                myTasks.add(task);
              } else if (task.getAssigneeDisplayName() != null
                  && task.getAssigneeDisplayName().toLowerCase().contains(query)) {
                myTasks.add(task);
              } else if (task.getDescription() != null
                  && task.getDescription().toLowerCase().contains(query)) {
                myTasks.add(task);
              }
            }
            break;
        }
      }

      notifyDataSetChanged();
    }

    /**
     * Each view method saves its filter under myTaskFilter, refills the shown list from its bucket
     * and notifies the list view; any search query in effect is dropped.
     */
    void viewAllTasks() {
      currentFilter = "all";
      Utils.saveTaskSettings("myTaskFilter", "all", getContext());
      myTasks.clear();
      myTasks.addAll(originalTasks);
      notifyDataSetChanged();
    }

    /**
     * Shows the OPEN and REOPENED tasks.
     */
    void viewOpenTasks() {
      currentFilter = "open";
      Utils.saveTaskSettings("myTaskFilter", "open", getContext());
      myTasks.clear();
      if (!openTasks.isEmpty()) {
        myTasks.addAll(openTasks);
      }
      notifyDataSetChanged();
    }

    /**
     * Shows the COMPLETED tasks.
     */
    void viewCompletedTasks() {
      currentFilter = "complete";
      Utils.saveTaskSettings("myTaskFilter", "complete", getContext());

      myTasks.clear();
      if (!completedTasks.isEmpty()) {
        myTasks.addAll(completedTasks);
      }
      notifyDataSetChanged();
    }

    /**
     * True when the due instant is earlier than the current time.
     */
    private boolean isNextActionExpired(Long dueDate) {
      DateTime nextActionDate = new DateTime(dueDate);

      return nextActionDate.isBeforeNow();
    }

    /**
     * The cut-off is midnight at the start of the day after tomorrow, in the default time zone.
     * Example: at Tuesday 15:00 the cut-off is Thursday 00:00, so a due time of Wednesday 23:00
     * counts, as does any earlier time including past ones, while Thursday 09:00 does not.
     */
    private boolean isNextActionTomorrow(Long dueDate) {
      DateTime nextActionDate = new DateTime(dueDate);
      DateTime today = new DateTime();

      return nextActionDate.isBefore(today.plusDays(2).withMillisOfDay(0));
    }
  }
}
