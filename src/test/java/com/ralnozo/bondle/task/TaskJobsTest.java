package com.ralnozo.bondle.task;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.ListView;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import com.ralnozo.bondle.conversation.ConversationDetailTaskFragment;
import com.ralnozo.bondle.model.Priority;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest extends TaskRun {

    @Test
    public void job36_conversationTaskList() throws Exception {
        ConversationDetailActivity detail = openConversation(signIn(null));
        addTask("Write the plan", null, Priority.HIGH);
        addTask("Book a room", "COMPLETED", Priority.LOW);
        addTask("Call the printer", null, Priority.MEDIUM);
        ConversationDetailTaskFragment f = tasksTab(detail);
        ListView list = f.getView().findViewById(R.id.tasksListView);
        assertEquals(List.of("Write the plan", "Call the printer"), titles(list));

        f.getView().findViewById(R.id.filter_button).performClick();
        clickPopup("View all");
        assertEquals(3, titles(list).size());
        assertEquals("View all", ((Button) f.getView().findViewById(R.id.filter_button)).getText().toString());
    }
}
