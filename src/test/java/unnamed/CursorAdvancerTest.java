/*
 * Checks that CursorAdvancer's shared instance, used as a StoreQueries.Function, moves a cursor
 * one row per call: it returns true for each of the two rows and false once past the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CursorAdvancerTest {

    @Test
    public void movesToEachRowThenReportsTheEnd() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        cursor.addRow(new Object[]{1});
        cursor.addRow(new Object[]{2});
        StoreQueries.Function next = CursorAdvancer.getInstance();
        assertEquals(true, next.apply(cursor));
        // The cursor starts before the first row, so the first call lands on the row whose _id is
        // 1.
        assertEquals(1, cursor.getInt(0));
        assertEquals(true, next.apply(cursor));
        assertEquals(false, next.apply(cursor));
        cursor.close();
    }
}
