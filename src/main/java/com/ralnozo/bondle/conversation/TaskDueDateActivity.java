package com.ralnozo.bondle.conversation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.databinding.ActivityTaskDueDateBinding;
import com.ralnozo.bondle.databinding.ContentTaskDueDateBinding;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Picks a due date and its time zone. Saving returns RESULT_OK with dueDateKey (noon of the picked
 * day, "yyyy-MM-dd'T'12:00:00ZZ"), timeZoneKey, dueDateTimeKey (millis) and displayableDueDateKey;
 * the delete button returns the result code 20010, which clears the date. Extras dueDateTimeKey and
 * timeZoneKey preset the picker.
 */
public class TaskDueDateActivity extends BaseAppCompatActivity {
    public static final int RESULT_CLEAR_DATE = 20010;
    private ContentTaskDueDateBinding content;
    private TimeZone timeZone = TimeZone.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTaskDueDateBinding binding = ActivityTaskDueDateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // content_task_due_date is included without an id; its ConstraintLayout root is the
        // picker's parent.
        content = ContentTaskDueDateBinding.bind((View) binding.getRoot().findViewById(R.id.next_action_date_picker).getParent());
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        if (intent.getStringExtra("timeZoneKey") != null) {
            timeZone = TimeZone.getTimeZone(intent.getStringExtra("timeZoneKey"));
        }
        if (intent.hasExtra("dueDateTimeKey")) {
            DateTime dueDate = new DateTime(intent.getLongExtra("dueDateTimeKey", 0), DateTimeZone.forTimeZone(timeZone));
            content.nextActionDatePicker.updateDate(dueDate.getYear(), dueDate.getMonthOfYear() - 1, dueDate.getDayOfMonth());
        }
        content.setTimezoneButton.setText(timeZone.getID());
        content.setTimezoneButton.setOnClickListener(v -> showTimeZones());
        content.deleteDateButton.setOnClickListener(v -> {
            setResult(RESULT_CLEAR_DATE);
            finish();
        });
    }

    private void showTimeZones() {
        String[] ids = TimeZone.getAvailableIDs();
        new AlertDialog.Builder(this)
                .setItems(ids, (dialog, which) -> {
                    timeZone = TimeZone.getTimeZone(ids[which]);
                    content.setTimezoneButton.setText(ids[which]);
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_task_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            saveDueDate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    void saveDueDate() {
        DateTime dueDate = new DateTime(content.nextActionDatePicker.getYear(), content.nextActionDatePicker.getMonth() + 1,
                content.nextActionDatePicker.getDayOfMonth(), 12, 0, DateTimeZone.forTimeZone(timeZone));
        Intent result = new Intent();
        result.putExtra("dueDateKey", DateTimeFormat.forPattern("yyyy-MM-dd'T'12:00:00ZZ").print(dueDate));
        result.putExtra("timeZoneKey", timeZone.getID());
        result.putExtra("dueDateTimeKey", dueDate.getMillis());
        result.putExtra("displayableDueDateKey", DateTimeFormat.forPattern("MMM dd, yyyy").print(dueDate));
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
