/*
 * Uses the SettingsTestBase helpers to open setting rows and read views. It checks the About page
 * version, that tapping a help row reveals its more_tech_layout, and that confirming the
 * clear-cache dialog deletes a file placed in the cache directory.
 */
package im.autobot.drabefen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.autobot.drabefen.R;

/** About shows the version, help rows expand, the cache is cleared. */
@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest extends SettingsTestBase {

    @Test
    public void aboutHelpAndClearCache() throws Exception {
        openSetting(5);
        assertEquals("V1.0", text(R.id.about_version));
        tap(R.id.backBtn);

        tapRow(R.id.listView_setting, 2);
        // A ListView builds its row views only during layout, so getChildAt(1) needs this first.
        layOut();
        ListView help = (ListView) find(R.id.listView_help_guide);
        View row = help.getChildAt(1);
        assertEquals(View.GONE, row.findViewById(R.id.more_tech_layout).getVisibility());
        // The row is clicked at position 1 with id 1, and the same row view is then checked again.
        help.performItemClick(row, 1, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.more_tech_layout).getVisibility());
        tap(R.id.backBtn);

        // The file is created first so its deletion can be seen; createNewFile returns true only
        // if the file did not exist yet.
        File cached = new File(activity.getCacheDir(), "cover.jpg");
        assertTrue(cached.createNewFile());
        tapRow(R.id.listView_setting, 6);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(cached.exists());
    }
}
