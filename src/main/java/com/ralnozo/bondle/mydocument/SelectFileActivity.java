/*
 * Lets the user browse a tree of folders fetched over Retrofit and pick one document, returning
 * its id and name to the caller. Listings come from the documents service, or from the file
 * service scoped to a conversation when a conversation id was passed in. Each load replaces the
 * current call, splits the response into folder and document lists, and rebuilds a sectioned
 * adapter. Tapping a folder pushes it on a parent stack and reloads, while back pops the stack.
 * Reloads also happen on every resume and on each WebSocketEvent received while the activity is
 * started.
 */
package com.ralnozo.bondle.mydocument;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.conversation.SectionListAdapter;
import com.ralnozo.bondle.databinding.ActivitySelectFileBinding;
import com.ralnozo.bondle.databinding.DocumentListItemBinding;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.service.MyDocumentsService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.Utils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An activity representing a list of Files.
 */

public class SelectFileActivity extends BaseAppCompatActivity {
  private ActivitySelectFileBinding binding;

  /**
   * Raw body of the last successful load. The folders and documents lists hold its non-archive
   * entries split by kind, and those two lists are what sorting and the adapter use.
   */
  private List<File> files = Collections.emptyList();
  private List<File> folders = Collections.emptyList();
  private List<File> documents = Collections.emptyList();
  String conversationId;
  /**
   * Id of the folder currently listed. Null means the top level, both for the service query and
   * for deciding whether the no-files message is shown.
   */
  private String folderId;
  /**
   * Set once a folder has been opened. onBackPressed uses it together with folderId to decide
   * between stepping up and finishing.
   */
  private boolean insideFolder;
  /**
   * True while the folder whose id is archive_folder is open.
   */
  boolean insideArchive;

  MyDocumentsService myDocumentsService;
  /**
   * Folders opened from the top level, with the most recent on top, so its size is the nesting
   * depth. Popping the last entry returns the screen to the top level.
   */
  private Deque<File> parentStack;
  SectionListAdapter sectionListAdapter;
  /**
   * The most recently started listing call. Callbacks from any other call are ignored, so only the
   * latest navigation step updates the screen.
   */
  private Call<List<File>> currentCall;

  /**
   * Toggled on each sort request and true after an ascending sort. The name flag and the date flag
   * toggle independently of each other.
   */
  boolean sortByNameAsc;
  boolean sortByDateAsc;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivitySelectFileBinding.inflate(getLayoutInflater());
    View view = binding.getRoot();
    setContentView(view);
    init();
    Intent intent = getIntent();
    // Read only here. onNewIntent resets the folder state but keeps this value.
    this.conversationId = intent.getStringExtra("conversation_id");

  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Returns navigation to the top level. init also replaces the parent stack, and the onResume
    // that follows reloads the listing.
    folderId = null;
    insideFolder = false;
    insideArchive = false;
    init();
    super.onNewIntent(intent);
  }


  /**
   * Shared by onCreate and onNewIntent. It creates a fresh parent stack, hides the secondary
   * toolbar and makes the main toolbar the action bar with the select-file title.
   */
  void init() {
    this.myDocumentsService = RetrofitServiceFactory.getMyDocumentsService();
    parentStack = new ArrayDeque<>();
    binding.toolbar2.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
    binding.toolbar2.setVisibility(View.GONE);
    setSupportActionBar(binding.toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(getString(R.string.select_file));
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (Utils.isOnline(SelectFileActivity.this)) {
      binding.noInternetTv.setVisibility(View.INVISIBLE);
    } else {
      binding.noInternetTv.setVisibility(View.VISIBLE);
    }
    // Reloads the current folder on every resume, whatever the connectivity check above found.
    setupDocuments(this);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The search menu is inflated only while the secondary toolbar, which is used inside folders,
    // is not shown.
    if(!binding.toolbar2.isShown()){
      getMenuInflater().inflate(R.menu.search_menu, menu);
    }
    Utils.setOverflowButtonColor(this, R.color.colorAccent);

    MenuItem item = menu.findItem(R.id.action_search);
    if (item != null) {
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
          // Called when SearchView is collapsing
          @Override
          public boolean onMenuItemActionCollapse(MenuItem item) {
            binding.toolbar.setBackgroundColor(ContextCompat.getColor(SelectFileActivity.this, R.color.md_white_1000));
            return true;
          }

          @Override
          public boolean onMenuItemActionExpand(MenuItem item) {
            return true; // Return true to expand action view
          }
        });

      } else {
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
          // Called when SearchView is collapsing
          @Override
          public boolean onMenuItemActionCollapse(MenuItem item) {
            binding.toolbar.setBackgroundColor(ContextCompat.getColor(SelectFileActivity.this, R.color.md_white_1000));
            return true;
          }

          @Override
          public boolean onMenuItemActionExpand(MenuItem item) {
            return true; // Return true to expand action view
          }
        });
      }
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int id = menuItem.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
    } else if (id == R.id.action_search) {
      binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
      // Get the SearchView and set the searchable configuration
      SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
      SearchView searchView = (SearchView) menuItem.getActionView();
      // Assumes current activity is the searchable activity
      searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
      // Both a submit and each text change filter the adapter with the lowercased text. Returning
      // false leaves the SearchView's default handling in place.
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
          if (sectionListAdapter != null) {
            sectionListAdapter.filter(query.toLowerCase(Locale.getDefault()));
          }
          return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
          if (sectionListAdapter != null) {
            sectionListAdapter.filter(newText.toLowerCase(Locale.getDefault()));
          }
          return false;
        }
      });
      searchView.setOnCloseListener(() -> {
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
        return false;
      });

      Utils.setSearchViewCursorColor(this, searchView);
    }

    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first event of a held back key is routed to onBackPressed, so back steps up one
    // folder instead of leaving the activity.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
      Logger.d("onKeyDown Called");
      onBackPressed();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered only between onStart and onStop, so WebSocketEvents reload the listing only while
    // the activity is visible.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(WebSocketEvent messageEvent) {
    setupDocuments(this);
  }

  @Override
  public void onBackPressed() {
    Logger.d("onBackPressed Called");
    if(insideFolder) {
      if (folderId != null) {
        if(parentStack.size() > 0) {
          if(parentStack.size() == 1){
            folderId = null;
            if (insideArchive) {
              insideArchive = false;
            }
            parentStack.pop();
            binding.toolbar2.setVisibility(View.GONE);
            setSupportActionBar(binding.toolbar);
          } else {
            parentStack.pop();
            if (parentStack.size() >= 1) {
              File file = parentStack.peek();
              if (file != null) {
                Logger.d("Current folder: " + file.getName());
                this.folderId = file.getId();
                setActionBarTitle(file.getName());
              }
            }
          }
          // Reloads after either kind of pop. The single-entry case lists the top level because
          // folderId is now null.
          setupDocuments(this);
        } else {
          insideFolder = false;
          insideArchive = false;
          binding.toolbar2.setVisibility(View.GONE);
          setSupportActionBar(binding.toolbar);
          finish();
        }
      } else {
        insideFolder = false;
        insideArchive = false;
        binding.toolbar2.setVisibility(View.GONE);
        setSupportActionBar(binding.toolbar);
        finish();
      }
    } else {
      finish();
    }
  }


  /**
   * Odd-numbered calls sort both lists by name, ignoring case. Even-numbered calls reverse the
   * lists in place, which gives descending order when they were last sorted ascending by name. The
   * adapter is then rebuilt from the lists.
   */
  public void sortByName() {
    sortByNameAsc = !sortByNameAsc;
    if (sortByNameAsc) {
      Logger.d("Sorting documents by name ASC");
      Collections.sort(folders, (f1, f2) -> f1.getName().compareToIgnoreCase(f2.getName()));
      Collections.sort(documents, (f1, f2) -> f1.getName().compareToIgnoreCase(f2.getName()));
    } else {
      Logger.d("Sorting documents by name DESC");
      Collections.reverse(folders);
      Collections.reverse(documents);
    }
    addFilesAndFoldersToView();
  }

  /**
   * Same toggling as sortByName, but compares last-modified dates. Odd-numbered calls sort
   * ascending, and the next call reverses the current order.
   */
  public void sortByDate() {
    sortByDateAsc = !sortByDateAsc;
    if (sortByDateAsc) {
      Logger.d("Sorting documents by date ASC");
      Collections.sort(folders, (f1, f2) -> f1.getLastModifiedDate().compareTo(f2.getLastModifiedDate()));
      Collections.sort(documents, (f1, f2) -> f1.getLastModifiedDate().compareTo(f2.getLastModifiedDate()));
    } else {
      Logger.d("Sorting documents by date DESC");
      Collections.reverse(folders);
      Collections.reverse(documents);
    }
    addFilesAndFoldersToView();
  }

  /**
   * Shows a popup anchored to the sort action view that dispatches to sortByName or sortByDate.
   */
  private void showSortOptions() {
    PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.action_sort_document));
    popupMenu.getMenuInflater().inflate(R.menu.sort_document_menu, popupMenu.getMenu());
    popupMenu.setOnMenuItemClickListener(item -> {
      if (item.getItemId() == R.id.sort_by_name) {
        sortByName();
      } else if (item.getItemId() == R.id.sort_by_date) {
        sortByDate();
      }
      return true;
    });
    popupMenu.show();
  }

  /**
   * Starts an asynchronous listing of folderId and keeps the progress bar visible until the
   * matching callback runs. Both callbacks compare their call with currentCall. If folder B is
   * opened before folder A's response arrives, A's response is dropped, and only B's response
   * updates the lists and hides the bar.
   */
  private void setupDocuments(Activity context) {
    binding.progressBar.setVisibility(View.VISIBLE);
    Callback<List<File>> callback = new Callback<List<File>>() {
      @Override
      public void onResponse(Call<List<File>> call, Response<List<File>> response) {
        if (call != currentCall) {
          return;
        }
        if (response.isSuccessful()) {
          onFilesSuccessfullyLoaded(response, context);
        } else {
          // A response that is not successful goes to Utils.handleError. Only an IOException
          // thrown from it is shown as a message.
          try {
            Utils.handleError(context, response);
          } catch (IOException ex) {
            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_fetching_all_my_documents) + ex.getMessage());
          }
        }
        binding.progressBar.setVisibility(View.GONE);
      }

      @Override
      public void onFailure(Call<List<File>> call, Throwable t) {
        if (call != currentCall) {
          return;
        }
        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_fetching_all_my_documents) + t.getMessage());
        binding.progressBar.setVisibility(View.GONE);
      }
    };
    // A conversation id from the launching intent switches the query to the file service for that
    // conversation.
    if (this.conversationId == null) {
      currentCall = myDocumentsService.findFilesAndFolders(folderId);
    } else {
      currentCall = RetrofitServiceFactory.getFileService().findFilesAndFoldersByConversationId(this.conversationId, folderId);
    }
    currentCall.enqueue(callback);
  }

  public void onFilesSuccessfullyLoaded(Response<List<File>> response, Activity context) {
    files = response.body();
    // A null body shows the no-documents empty state and leaves the previous lists and adapter
    // untouched.
    if (files == null) {
      binding.empty.setVisibility(View.VISIBLE);
      if (Build.VERSION.SDK_INT >= 24) {
        binding.emptyTextTitle.setText(Html.fromHtml(getString(R.string.my_documents_no_messages), Html.FROM_HTML_MODE_LEGACY));
      } else {
        binding.emptyTextTitle.setText(Html.fromHtml(getString(R.string.my_documents_no_messages)));
      }
      binding.emptyTextContent.setText(getString(R.string.my_documents_no_messages_content));
    } else {
      binding.empty.setVisibility(View.GONE);
      // Fresh lists on each load, so sorting never reorders the raw response. Archive entries are
      // left out, and the rest are split by isFolder.
      folders = new ArrayList<>();
      documents = new ArrayList<>();
      for (File file : files) {
        if (!file.isArchive()) {
          if (file.isFolder()) {
            folders.add(file);
            Logger.d("Found folder: " + file.getName());
          } else {
            documents.add(file);
          }
        }

      }
      addFilesAndFoldersToView();
    }

  }

  /**
   * Creates a new adapter on every load and sort, and sets the item click handling along with it.
   */
  public void addFilesAndFoldersToView() {
    sectionListAdapter = new SectionListAdapter() {
      @Override
      protected FolderItem createFolderItem(File file) {
        return new FolderItem(file) {
          @Override
          protected void setUpView(Context context, DocumentListItemBinding binding, File file) {
            // The archive folder row gets no extra setup here. Other folders show their
            // last-modified date, and one named Annotated Files gets the localized label.
            if (!file.getId().equals("archive_folder")) {
              binding.documentItemDetails.setText(Utils.getDisplayDate(file.getLastModifiedDate()));

              if (file.getName().equalsIgnoreCase("Annotated Files")) {
                binding.documentItemName.setText(getString(R.string._defualt, getString(R.string.annotated_files)));
              }
              if(!(insideArchive || file.getName().equalsIgnoreCase("Annotated Files"))) {
                binding.moreButton.setVisibility(View.GONE);
              } else {
                binding.moreButton.setVisibility(View.GONE);
              }
            }
          }
        };
      }

      @Override
      protected DocumentItem createDocumentItem(File file) {
        return new DocumentItem(file) {
          @Override
          protected void setUpView(Context context, DocumentListItemBinding binding, File file) {
            binding.moreButton.setVisibility(View.GONE);
          }
        };
      }
    };

    // Sections are added only when they are not empty, with folders first.
    if (!folders.isEmpty()) {
      sectionListAdapter.addSection(getString(R.string.folders_section_name), folders);
    }
    if (!documents.isEmpty()) {
      sectionListAdapter.addSection(getString(R.string.documents_section_name), documents);
    }

    binding.list.setOnItemClickListener((parent, view, position, id) -> {
      // Tapping a folder descends into it. Its id becomes folderId, it is pushed on the parent
      // stack, the secondary toolbar becomes the action bar titled with its name, and the listing
      // reloads.
      File file = sectionListAdapter.getItem(position).getFile();
      if (file != null) {
        if (file.isFolder()) {
          this.files = Collections.emptyList();
          this.folderId = file.getId();
          this.parentStack.push(file);
          insideFolder = true;
          binding.toolbar2.setVisibility(View.VISIBLE);
          setSupportActionBar(binding.toolbar2);
          setActionBarTitle(file.getName());

          binding.toolbar2.setTitle(file.getName());

          // Opening the folder with id archive_folder sets insideArchive, and opening any other
          // folder clears it.
          if (file.getId().equals("archive_folder")) {
            insideArchive = true;
            setupDocuments(this);
          } else {
            insideArchive = false;
            setupDocuments(this);
          }
        } else {
          // Tapping a document ends the activity with RESULT_OK and the extras fileIdKey and
          // fileNameKey.
          Intent intent = new Intent();
          intent.putExtra("fileIdKey", file.getId());
          intent.putExtra("fileNameKey", file.getName());
          setResult(BaseAppCompatActivity.RESULT_OK, intent);
          finish();
        }
      }

    });
    binding.list.setAdapter(sectionListAdapter);
    // The no-files message appears only at the top level. An empty subfolder shows an empty list
    // and hides the empty view.
    if (folders.isEmpty() && documents.isEmpty() && folderId == null) {
      binding.empty.setVisibility(View.VISIBLE);
      binding.emptyTextTitle.setText("");
      binding.emptyTextContent.setText(getString(R.string.no_files));
    } else {
      binding.empty.setVisibility(View.GONE);
    }
  }

  private void setActionBarTitle(CharSequence title) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(title);
    }
  }

}
