/*
 * Robolectric tests for renaming the headset from its details screen. The rename helper opens the
 * rename menu item and returns the first EditText. The IME done action commits a name to the
 * headset, and the cancel menu item leaves both the headset and the title unchanged. The test
 * checks the title, the serial row that returns afterwards, and the byte and character lengths of
 * the rename event. A second test checks that over-long and empty names are refused.
 */
package com.tortenor.headphones.devicemanagement.rename;

import static com.tortenor.headphones.devicemanagement.devicedetails.DetailsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.core.content.ContextCompat;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.headphones.R;
import com.tortenor.headphones.core.connecting.DiscoveryJobsTest.StoredHeadsetApplication;
import com.tortenor.headphones.devicemanagement.DashboardActivity;
import com.tortenor.stubs.headset.Headset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** J18: renaming the headset stand-in from its details screen, and the names the code refuses. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp", application = StoredHeadsetApplication.class)
public class RenameJobsTest {
    private final Headset headset = Headset.install();

    @Test
    public void j18RenameWritesTheNameAndTheDetailsTitleFollows() {
        DashboardActivity details = open(headset).get();
        EditText name = rename(details);
        // The field opens filled with the current name, which matches the screen title.
        assertEquals("Tortenor PX", name.getText().toString());
        assertEquals("Tortenor PX", title(details));
        assertTrue(tracked("rename"));

        name.setText("Desk");
        // The done action commits the name; 500 ms of looper time lets the write reach the headset
        // and the screen update.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(500);
        assertEquals("Desk", headset.getName());
        // "Desk" is 4 ASCII characters, which is 4 UTF-8 bytes.
        assertEquals(4, event("rename").getInt("byte_length"));
        assertTrue(shown(details).contains("Serial number"));
        assertEquals("Desk", title(details));

        // Cancel leaves the screen and the name as they were.
        rename(details).setText("Kitchen");
        // Cancel goes through the menu item, without any done action, so the typed name never
        // reaches the headset.
        shadowOf(details).clickMenuItem(R.id.dashboard_rename_cancel);
        idle(500);
        assertEquals("Desk", headset.getName());
        assertEquals("Desk", title(details));
        assertTrue(shown(details).contains("Serial number"));
    }

    @Test
    public void emptyNamesAndNamesOver28Utf8BytesAreRefused() {
        DashboardActivity details = open(headset).get();
        EditText name = rename(details);
        // A refused edit goes back to the last name accepted.
        name.setText("Tortenor PX on the desk, left");
        assertEquals("Tortenor PX", name.getText().toString());
        // Fifteen two-byte characters make 30 bytes, which is refused the same way.
        name.setText("ééééééééééééééé");
        assertEquals("Tortenor PX", name.getText().toString());

        // The clear button empties the field; on done, the empty name shows the error tint and the
        // headset keeps its name.
        details.findViewById(R.id.rename_entry_clear).performClick();
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(500);
        assertEquals("", name.getText().toString());
        assertEquals(ContextCompat.getColor(details, R.color.edit_text_error), name.getBackgroundTintList().getDefaultColor());
        assertEquals("Tortenor PX", headset.getName());

        // 14 two-byte characters are 28 bytes: taken.
        name.setText("éééééééééééééé");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(500);
        assertEquals("éééééééééééééé", headset.getName());
        assertEquals(28, event("rename").getInt("byte_length"));
        assertEquals(14, event("rename").getInt("character_length"));
    }

    /**
     * Opens the rename menu item and returns the first EditText in the view tree, which is the
     * name field.
     */
    private static EditText rename(DashboardActivity details) {
        shadowOf(details).clickMenuItem(R.id.dashboard_detail_menu_rename);
        idle(500);
        return first(details, EditText.class);
    }
}
