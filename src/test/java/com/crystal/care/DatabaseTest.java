/*
 * Checks that an image row written with insert_IMG reads back unchanged through GetData.
 */
package com.crystal.care;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An image row stored in IMG_List. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    @Test
    public void anImageRowIsReadBack() {
        // Update_DB sets up App.myDatabase for the test context, so it must run before the insert.
        App.Update_DB(RuntimeEnvironment.getApplication());
        App.myDatabase.insert_IMG("Payslip", "2026", "11", new byte[]{1, 2, 3});
        Cursor row = App.myDatabase.GetData("SELECT * FROM IMG_List");
        assertTrue(row.moveToNext());
        // Columns 1 to 4 hold the three strings in call order and then the bytes; column 0 is not
        // checked.
        assertEquals("Payslip", row.getString(1));
        assertEquals("2026", row.getString(2));
        assertEquals("11", row.getString(3));
        assertArrayEquals(new byte[]{1, 2, 3}, row.getBlob(4));
        row.close();
    }
}
