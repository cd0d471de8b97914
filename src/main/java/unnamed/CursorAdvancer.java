/*
 * Stateless function that moves a Cursor to its next row and returns boxed true, or false once it
 * is past the last row.
 */
package unnamed;

import android.database.Cursor;

public final class CursorAdvancer implements StoreQueries.Function {

  public static final CursorAdvancer INSTANCE = new CursorAdvancer();

  public static StoreQueries.Function getInstance() {
    return INSTANCE;
  }

  public Object apply(Object cursor) {
    return ((Cursor) cursor).moveToNext();
  }
}
