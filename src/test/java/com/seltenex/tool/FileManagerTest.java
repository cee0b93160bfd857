package com.seltenex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevo.tv.view.StartupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManagerTest extends AppTest {

    private ListView list;

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return names;
    }

    private void enter(String name) {
        int position = names().indexOf(name) + 1;
        list.performItemClick(null, position, position);
        host.run(50);
    }

    @Test
    public void browsesFoldersAndOpensFilesInTheirViewers() throws Exception {
        File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
        new File(documents, "old").mkdirs();
        new File(documents, "notes.txt").createNewFile();
        new File(documents, "clip.mp4").createNewFile();
        new File(documents, "LICENSE").createNewFile();
        MainActivity main = host.start(MainActivity.class, null);
        until(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
        host.press(KeyEvent.KEYCODE_MENU);
        host.dialog().findViewById(R.id.file_image).performClick();
        host.run(50);
        StartupActivity files = (StartupActivity) host.top();
        list = (ListView) ((android.view.ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0);

        enter("Documents/");
        assertEquals(List.of("old/", "clip.mp4", "LICENSE", "notes.txt"), names());
        enter("old/");
        assertEquals(List.of(), names());
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals(List.of("old/", "clip.mp4", "LICENSE", "notes.txt"), names());

        enter("notes.txt");
        assertEquals("text/plain", host.outside.get(0).getType());
        host.press(KeyEvent.KEYCODE_BACK);
        enter("clip.mp4");
        assertEquals("video/mp4", host.outside.get(1).getType());
        host.press(KeyEvent.KEYCODE_BACK);
        enter("LICENSE");
        assertNull(host.outside.get(2).getType());
        host.press(KeyEvent.KEYCODE_BACK);

        shadowOf(host.app).checkActivities(true);
        enter("notes.txt");
        assertEquals("No app opens notes.txt", ShadowToast.getTextOfLatestToast());
        host.press(KeyEvent.KEYCODE_BACK);
        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(files.isFinishing());
    }
}
