/*
 * Loads a Cursor on a background thread for subclasses that supply the query, keeps the latest
 * one, and hands it to the loader framework. Each loaded cursor gets a content observer, so a data
 * change triggers a new load. Replaced, cancelled and reset cursors are closed here, so callers
 * must not close delivered cursors themselves.
 */
package it.dorronix.foody;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

public abstract class AbstractCursorLoader extends AsyncTaskLoader<Cursor> {
    /**
     * Shared by every cursor this loader loads; a change notification on any of them forces a
     * reload.
     */
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;

    public AbstractCursorLoader(@NonNull Context context) {
        super(context);
    }

    public Cursor loadCursor() {
        Cursor cursor = queryCursor();

        if (cursor != null) {
            // Calling getCount makes the query actually run here, on the background thread, rather
            // than later on the thread that reads the cursor.
            cursor.getCount();
            cursor.registerContentObserver(observer);
        }

        return cursor;
    }

    protected abstract Cursor queryCursor();

    @Override
    public void deliverResult(Cursor data) {
        setCursor(data);
    }

    @Override
    public Cursor loadInBackground() {
        return loadCursor();
    }

    @Override
    public void onCanceled(Cursor data) {
        closeCursor(data);
    }

    public void setCursor(Cursor newCursor) {
        if (isReset()) {
            if (newCursor != null) {
                newCursor.close();
            }
        } else {
            Cursor oldCursor = this.cursor;

            this.cursor = newCursor;

            if (isStarted()) {
                super.deliverResult(newCursor);
            }

            // Closing only when the old cursor differs from the new one avoids closing the cursor
            // that was just delivered.
            if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
    }

    @Override
    protected void onStartLoading() {
        if (this.cursor != null) {
            setCursor(this.cursor);
        }

        if (takeContentChanged() || this.cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public void closeCursor(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }

        onContentChanged();
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        cursor = null;
    }
}
