/*
 * Starts MainActivity under Robolectric with native drawing, pointed at a StandInServer, and waits
 * until the course list fills. It then prints each row's id, title and type, draws the whole
 * window into a bitmap and writes it as a PNG, failing if the list stayed empty.
 */
package com.apps.songqin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.apps.songqin.activity.MainActivity;
import com.apps.songqin.model.LessonModel;
import com.apps.songqin.util.Async;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/** Starts the app: MainActivity against the stand-in server; prints the course rows and saves target/app.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        // Points Async's requests at this server.
        Async.BASE_URL = server.url();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = null;
        // Polls for up to 20 s: each pass runs the main looper's pending tasks so posted answers
        // reach the list, then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 20000; (list == null || list.getCount() == 0) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.listView);
        }
        // The server is stopped before the check, so it shuts down whether or not the list filled.
        server.stop();
        if (list == null || list.getCount() == 0) throw new AssertionError("the course list stayed empty");
        System.out.println("课程列表 (" + server.url() + "):");
        for (int i = 0; i < list.getCount(); i++) {
            LessonModel.DataBean row = (LessonModel.DataBean) list.getItemAtPosition(i);
            System.out.println("  " + row.getId() + "  " + row.getTitle() + "  " + row.getType());
        }
        // Runs tasks posted since the last pass before the capture.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/app.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/app.png");
    }
}
