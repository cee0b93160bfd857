package com.seltenex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.seltenex.tool.wedgit.AlertDialog_Update;

import org.junit.Test;

import java.io.File;

public class UpdateTest extends AppTest {

    private MainActivity launch() {
        MainActivity main = host.start(MainActivity.class, null);
        host.run(1500);
        return main;
    }

    @Test
    public void newerVersionOffersItsNotesAndInstallsTheDownload() throws Exception {
        StubServer.version(2);
        launch();
        until(() -> host.dialog() != null);
        AlertDialog_Update dialog = (AlertDialog_Update) host.dialog();
        assertEquals("1.first\n2.second", text(dialog.getWindow().getDecorView(), R.id.update_detail));

        dialog.findViewById(R.id.update_button).performClick();
        until(() -> !host.outside.isEmpty());
        Intent install = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File("stubs/server/update/tool-update.apk").length(), apk.length());
    }

    @Test
    public void cancelOnlyCloses() throws Exception {
        StubServer.version(2);
        launch();
        until(() -> host.dialog() != null);
        View cancel = host.dialog().findViewById(R.id.cancel_button);
        cancel.performClick();
        host.run(500);
        assertNull(host.dialog());
        assertTrue(host.outside.isEmpty());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        StubServer.version(1);
        launch();
        assertNull(host.dialog());
    }
}
