package com.ralnozo.bondle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.ralnozo.bondle.conversation.ConversationActivity;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, with Robolectric as the host: the replacement backend on this machine, the app created as Android creates
 * it, the launcher activity, sign-up on the sign-in screen, then the screen the app shows. Writes target/start.png and
 * target/start.txt (the activity on top). Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppRun {
    @Test
    public void start() throws Exception {
        Activity top = signUpAndOpen(ConversationActivity.class);
        waitFor("the conversation list", () -> ((androidx.recyclerview.widget.RecyclerView) top.findViewById(R.id.list)).getChildCount() > 0);
        View root = top.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter("target/start.txt")) {
            out.println(top.getClass().getName());
        }
    }
}
