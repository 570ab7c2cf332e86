/*
 * Lists the stored newsletters through a cursor loader with id 0 that queries FoodyDatabase. The
 * list reloads on swipe, on resume when a network is available, and after every change. Tapping an
 * item marks it read and opens the viewer. Checking items starts an action mode whose menu offers
 * delete-selected or clear-all, each behind a confirmation dialog. The dialog's tag routes the
 * answer back through onDialogResult. The adapter keeps its own selection set, copied from the
 * list's check state, and uses it to draw a selected, read or unread icon.
 */
package it.dorronix.foody;

import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class NewsletterActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AppDialog.DialogListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private TextView emptyView;
    private NewsletterAdapter adapter;
    /**
     * Non-null only while the contextual action mode is open. onItemLongClick checks it to avoid
     * starting a second mode.
     */
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsletter_activity);
        initViews();
        startLoader();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // restartLoader, not initLoader, so rows that changed while the activity was paused are
        // queried again. When offline, the list keeps whatever was loaded in onCreate.
        if (NetworkUtils.isConnected(this)) restartLoader();
        else showToast("Nessuna connessione di rete attiva.");
    }

    @Override
    protected void onDestroy() {
        // The action mode must finish before releaseAdapter, because onDestroyActionMode
        // dereferences adapter and releaseAdapter sets it to null.
        finishActionMode();
        destroyLoader();
        releaseAdapter();
        super.onDestroy();
    }

    @Override
    public void onDialogResult(AppDialog dialog, int which) {
        // Dialogs are told apart only by the tag strings passed in showDeleteDialog and
        // showClearDialog. Any other tag, or any button other than positive, does nothing.
        switch (dialog.getTag()) {
            case "delete_dialog":
                if (which == DialogInterface.BUTTON_POSITIVE) deleteChecked();
                break;
            case "clear_dialog":
                if (which == DialogInterface.BUTTON_POSITIVE) clearAll();
                break;
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Copies the ListView's check state into the adapter so getView can draw the selected
        // icon. The count itself comes from the ListView.
        if (checked) adapter.setSelected(position, true);
        else adapter.deselect(position);
        int selectedCount = listView.getCheckedItemCount();
        String subtitle;
        // Italian singular only for exactly one item: 1 gives "1 selezionato", while 0 or 2 gives
        // "0 selezionati" or "2 selezionati".
        if (selectedCount == 1) subtitle = selectedCount + " selezionato";
        else subtitle = selectedCount + " selezionati";
        mode.setSubtitle(subtitle);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.newsletter_menu, menu);
        mode.setTitle("Elementi");
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
        // Returning false reports that the menu was not changed, so the one inflated in
        // onCreateActionMode stays as it is.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                showDeleteDialog();
                res = true;
                break;
            case R.id.menu_clear:
                showClearDialog();
                res = true;
                break;
        }
        // Unknown item ids return false, leaving the click unconsumed.
        return res;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs both when the user closes the mode and through finishActionMode. Clearing the field
        // lets a later long press start a new mode.
        adapter.clearAll();
        actionMode = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AbstractCursorLoader(this) {

            @Override
            protected Cursor queryCursor() {
                // The query runs in the loader through AbstractCursorLoader's queryCursor. It
                // reads the database through the application context.
                return FoodyDatabase.getInstance(NewsletterActivity.this.getApplicationContext()).queryNewsletters();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        onCursorLoaded(loader, cursor);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // The empty view must be updated after the cursor swap, because it reads
        // listView.getCount(). This is also the only place the swipe spinner is turned off, so
        // every reload path ends here.
        adapter.changeCursor(cursor);
        updateEmptyView();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor when the loader resets, so the adapter no longer holds the one the
        // loader is discarding.
        adapter.changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list reloads and the viewer opens only when markNewsletterRead returns true;
        // otherwise the tap does nothing. The viewer gets no id and always shows the newsletter
        // page, so the id is used only to mark the row read.
        if (FoodyDatabase.getInstance(this).markNewsletterRead(id)) {
            restartLoader();
            if (NetworkUtils.isConnected(this)) openViewer();
            else showToast("Nessuna connessione di rete attiva.");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean res = false;
        // Starts a mode only if none is open. When one already exists, false leaves the long press
        // unconsumed.
        if (actionMode == null) {
            actionMode = startActionMode(this);
            res = true;
        }
        return res;
    }

    @Override
    public void onRefresh() {
        restartLoader();
    }

    private void initViews() {
        swipeRefreshLayout = ViewUtils.findView(this, R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView = ViewUtils.findView(this, R.id.newsletter_list);
        // In this choice mode, checking items drives the MultiChoiceModeListener callbacks
        // implemented by this activity.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setOnItemClickListener(this);
        listView.setMultiChoiceModeListener(this);
        listView.setOnItemLongClickListener(this);
        adapter = new NewsletterAdapter(this);
        listView.setAdapter(adapter);
        emptyView = ViewUtils.findView(this, R.id.empty_view);
    }

    private void updateEmptyView() {
        emptyView.setVisibility(listView.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void startLoader() {
        // initLoader, restartLoader and destroyLoader all use id 0. initLoader reuses an existing
        // loader, while restartLoader discards it and queries again.
        getLoaderManager().initLoader(0, null, this);
    }

    private void restartLoader() {
        getLoaderManager().restartLoader(0, null, this);
    }

    private void destroyLoader() {
        getLoaderManager().destroyLoader(0);
    }

    private void releaseAdapter() {
        // Guarded so a second call, or a call after onDestroy has already cleared the adapter,
        // does nothing.
        if (adapter != null) {
            adapter.changeCursor(null);
            adapter = null;
        }
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    private void openViewer() {
        startActivity(new Intent(this, NewsletterViewerActivity.class));
    }

    private void showDeleteDialog() {
        showMessageDialog("Attenzione",
                "Tutti gli elementi selezionati saranno eliminati. Sei sicuro di voler procedere?",
                "Elimina",
                "Annulla",
                "delete_dialog");
    }

    private void showClearDialog() {
        showMessageDialog("Attenzione",
                "La lista sta per essere svuotata. Sei sicuro di voler procedere?",
                "Svuota",
                "Annulla",
                "clear_dialog");
    }

    private void deleteChecked() {
        try {
            // getCheckedItemIds returns row ids, which the ListView gives only when the adapter
            // reports stable ids. Any exception from the delete or the reload is swallowed and no
            // message is shown.
            long[] ids = listView.getCheckedItemIds();
            FoodyDatabase.getInstance(this).deleteNewsletters(ids);
            restartLoader();
        } catch (Exception e) {
            // no op here
        }
    }

    private void clearAll() {
        try {
            // Like deleteChecked, but it removes every newsletter row regardless of checks;
            // failures are swallowed the same way.
            FoodyDatabase.getInstance(this).deleteAllNewsletters();
            restartLoader();
        } catch (Exception e) {
            // no op here
        }
    }

    private class NewsletterAdapter extends SelectableCursorAdapter<NewsletterAdapter.NewsletterViewHolder> {

        public NewsletterAdapter(Context context) {
            super(context, R.layout.newsletter_list_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView builds and binds the row. Selection is not part of the cursor, so the
            // icon is overridden here afterwards. isReaded reads getCursor() and relies on
            // super.getView having left it on this row.
            View view = super.getView(position, convertView, parent);
            if (view != null) {
                ImageView iconView = ViewUtils.findView(view, R.id.icon_view);
                if (isSelected(position)) {
                    iconView.setImageResource(R.drawable.ic_item_selected);
                } else {
                    iconView.setImageResource(FoodyDatabase.getInstance(NewsletterActivity.this.getApplicationContext()).isReaded(getCursor()) ?
                            R.drawable.ic_item_readed : R.drawable.ic_item_unreaded);
                }
            }
            return view;
        }

        @NonNull
        protected  NewsletterAdapter.NewsletterViewHolder createViewHolder(View view) {
            return new NewsletterAdapter.NewsletterViewHolder(view);
        }

        public class NewsletterViewHolder extends CursorItemAdapter.CursorViewHolder {

            private final ImageView iconView;
            private final TextView titleView;
            private final TextView messageView;
            private final TextView dateView;

            public NewsletterViewHolder(View view) {
                super(view);
                iconView = ViewUtils.findView(view, R.id.icon_view);
                titleView = ViewUtils.findView(view, R.id.title_view);
                messageView = ViewUtils.findView(view, R.id.message_view);
                dateView = ViewUtils.findView(view, R.id.date_view);
            }

            @Override
            public void bindCursor(Cursor cursor) {
                FoodyDatabase db = FoodyDatabase.getInstance(NewsletterActivity.this.getApplicationContext());
                messageView.setText(db.getMessageContent(cursor));
                dateView.setText(ValueUtils.formatDateTime(db.getDeliveryDate(cursor)));
                if (db.isReaded(cursor)) {
                    iconView.setImageResource(R.drawable.ic_item_readed);
                    titleView.setText(R.string.event);
                    titleView.setTypeface(null, Typeface.NORMAL);
                    messageView.setTypeface(null, Typeface.NORMAL);
                    dateView.setTypeface(null, Typeface.NORMAL);
                } else {
                    iconView.setImageResource(R.drawable.ic_item_unreaded);
                    titleView.setText(R.string.news);
                    titleView.setTypeface(null, Typeface.BOLD);
                    messageView.setTypeface(null, Typeface.BOLD);
                    dateView.setTypeface(null, Typeface.BOLD);
                }
            }
        }
    }
}
