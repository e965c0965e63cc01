/*
 * Checks BackupRestoreActivity's database backup and restore buttons, which go through DBUtils. A
 * backup writes one copy named with the date and time and shows a success toast. Restoring lists
 * the copies in a dialog, and confirming brings the database back to its backed-up contents. With
 * no copies, or a missing one, only a toast is shown.
 */
package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.util.DBUtils;
import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreActivityTest {

    /**
     * Returns -1 when no sport summary is stored, otherwise the steps of the first summary
     * returned.
     */
    private static int storedSteps(BackupRestoreActivity activity) {
        return SportDao.selectSportSummary(Database.getDb(activity), 0).isEmpty() ? -1
                : SportDao.selectSportSummary(Database.getDb(activity), 0).get(0).getSteps();
    }

    @Test
    public void backupWritesADatedCopyThatRestoreBringsBack() {
        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        SportDao.insertSportSummaries(Database.getDb(activity),
                Collections.singletonList(new SportSummary("2026-01-02", 1200, 50f, 900f)));
        // Backs up while the day holds 1200 steps.
        activity.findViewById(R.id.backup_layout).performClick();
        assertEquals(activity.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
        File[] copies = new File(DBUtils.getInstance(activity).getSDCardPath()).listFiles();
        assertEquals(1, copies.length);
        // The copy's name is a date, four digits and a six-digit time, joined by hyphens.
        assertTrue(copies[0].getName().matches("[0-3]\\d-[01]\\d-\\d{4}-\\d{6}"));

        // Changes the data after the backup, so that a restore can be seen to take effect.
        SportDao.insertSportSummaries(Database.getDb(activity),
                Collections.singletonList(new SportSummary("2026-01-02", 9999, 50f, 900f)));
        assertEquals(9999, storedSteps(activity));

        activity.findViewById(R.id.restore_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listview_restore);
        // The dialog lists exactly one copy, the one just written, by its file name.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(copies[0].getName(), list.getAdapter().getItem(0));
        // Confirming the dialog restores the listed copy. The idle runs the work that this posts
        // to the main looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
        // The database is back to the 1200 steps it held when the backup was made.
        assertEquals(1200, storedSteps(activity));
    }

    @Test
    public void restoreWithoutCopiesSaysSo() {
        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        activity.findViewById(R.id.restore_layout).performClick();
        // Without any copies, the button shows a toast instead of opening a dialog.
        assertEquals(activity.getString(R.string.not_restore_date), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void restoringAMissingCopyFails() {
        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        // A name that has no copy on the card.
        DBUtils.getInstance(activity).dataRestore("01-01-2020-000000");
        assertEquals(activity.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
        // A failed restore leaves the live database open.
        assertTrue(Database.getDb(activity).isOpen());
    }
}
