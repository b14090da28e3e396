package com.ralnozo.bondle.mydocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.ralnozo.bondle.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDriveJobsTest extends DriveRun {

    @Test
    public void myDrive() throws Exception {
        MyDocumentActivity drive = openMyDrive(signIn("my_drive"));
        ListView list = drive.findViewById(R.id.list);
        menu(drive, R.id.action_add_document_in_mydocuments);
        popup("Create folder");
        answer("Plans");
        waitFor("the new folder", () -> listed(list, "Plans"));
    }
}
