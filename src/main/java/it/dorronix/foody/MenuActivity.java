/*
 * Lists either reservations or menus from FoodyDatabase. The mode is chosen once in onCreate from
 * whether the stored email is allowed, and every later query, row binding, open and delete follows
 * it. A single loader queries the database; reloadData restarts it after each change, and
 * onLoadFinished hands the cursor to the adapter, updates the empty view and stops the spinner. A
 * long press starts a contextual action mode whose checked rows feed delete, and the confirmations
 * come back through onDialogResult by tag.
 */
package it.dorronix.foody;

import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class MenuActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener, AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AppDialog.DialogListener {
    /**
     * The only loader id; init, restart and destroy all address this one loader.
     */
    private static final int LOADER_ID = 1;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private ListView listView;
    private MenuItemAdapter adapter;
    /**
     * Fixed at creation, so a login change while this screen is open does not switch modes.
     */
    private boolean isReservationMode;
    /**
     * Non-null while the contextual mode is showing; it keeps a second mode from being started.
     */
    private ActionMode actionMode;

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        showCursor(loader, (Cursor) cursor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);
        // The mode must be set before the loader starts, because the query reads it.
        isReservationMode = User.isAllowedEmail(UserPrefs.getInstance(this).getEmail());
        initViews(); // inizializzare prima del loader!
        initLoader();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtils.isConnected(this)) {
            // Reloading on resume shows read flags and deletions that changed while another screen
            // was in front.
            reloadData();
        } else {
            showToast("Nessuna connessione di rete attiva.");
        }
    }

    @Override
    protected void onDestroy() {
        // The action mode finishes first because its onDestroyActionMode callback uses the
        // adapter, which releaseAdapter then sets to null.
        finishActionMode();
        destroyLoader();
        releaseAdapter();
        super.onDestroy();
    }

    @Override
    public void onDialogResult(AppDialog fragment, int which) {
        // These tags must match the ones passed to showMessageDialog in confirmDelete and
        // confirmClear.
        switch (fragment.getTag()) {
            case "delete_dialog":
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    deleteSelected();
                }
                break;
            case "clear_dialog":
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    clearAll();
                }
                break;
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The adapter keeps its own selection set, which getView uses to draw the tick; the ids
        // for deleting come from the ListView instead.
        if (checked) {
            adapter.setSelected(position, true);
        } else {
            adapter.deselect(position);
        }
        int selectCount = listView.getCheckedItemCount();
        // Example: one checked item gives "1 selezionato", while zero or two give the plural form.
        if (selectCount == 1) {
            mode.setSubtitle(selectCount + " selezionato");
        } else {
            mode.setSubtitle(selectCount + " selezionati");
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_menu, menu);
        mode.setTitle("Elementi");
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
        // false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                confirmDelete();
                return true;
            case R.id.menu_clear:
                confirmClear();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears the adapter's selection however the mode ends: back button, finish or an action.
        adapter.clearAll();
        // Resetting the field lets the next long press start a new mode.
        actionMode = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AbstractCursorLoader(this) {
            @Override
            protected Cursor queryCursor() {
                FoodyDatabase database = FoodyDatabase.getInstance(getApplicationContext());
                // isReservationMode is read on each query, so both list modes share the one
                // loader.
                return isReservationMode ? database.queryReservations() : database.queryMenus();
            }
        };
    }

    public void showCursor(Loader<Cursor> loader, Cursor cursor) {
        adapter.changeCursor(cursor);
        updateEmptyView();
        // The swipe spinner is stopped whether or not a swipe started this load.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor when the loader resets, so the adapter stops using a cursor the loader
        // may close.
        adapter.changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is the database key; the item opens only when marking it read returns true,
        // so a false result does nothing.
        FoodyDatabase dbAdapter = FoodyDatabase.getInstance(this);
        if (isReservationMode) {
            if (dbAdapter.markReservationRead(id)) {
                // Reloading redraws the row as read, with the plain icon and normal text.
                reloadData();
                if (NetworkUtils.isConnected(this)) {
                    openReservationResponse(id);
                } else {
                    showToast("Nessuna connessione di rete attiva.");
                }
            }
        } else {
            if (dbAdapter.markMenuRead(id)) {
                reloadData();
                if (NetworkUtils.isConnected(this)) {
                    openMenuViewer(id);
                } else {
                    showToast("Nessuna connessione di rete attiva.");
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode != null) {
            return false;
        }
        // startActionMode can return null, in which case the field stays null and the next long
        // press tries again.
        actionMode = startActionMode(this);
        return true;
    }

    @Override
    public void onRefresh() {
        reloadData();
    }

    private void initViews() {
        refreshLayout = ViewUtils.findView(this, R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listView = ViewUtils.findView(this, R.id.menu_list);
        // MULTIPLE_MODAL makes checking items call the MultiChoiceModeListener methods of this
        // class.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setOnItemClickListener(this);
        listView.setMultiChoiceModeListener(this);
        listView.setOnItemLongClickListener(this);
        adapter = new MenuItemAdapter(this);
        listView.setAdapter(adapter);
        // The empty view is toggled by updateEmptyView rather than through ListView.setEmptyView.
        emptyView = ViewUtils.findView(this, R.id.empty_view);
    }

    private void updateEmptyView() {
        // Counts rows after the cursor swap, so showCursor must call it after changeCursor.
        emptyView.setVisibility(listView.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initLoader() {
        // initLoader reuses an existing loader with this id, while restartLoader in reloadData
        // always discards it and queries again.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    private void reloadData() {
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    private void destroyLoader() {
        getLoaderManager().destroyLoader(LOADER_ID);
    }

    private void releaseAdapter() {
        // The null guard covers a second call, because the field is cleared afterwards.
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

    private void openReservationResponse(long id) {
        startActivity(new Intent(this, ReservationResponseActivity.class).putExtra("push_request", id));
    }

    private void openMenuViewer(long id) {
        // Only the long id is sent under push_menu; MenuViewerActivity first looks for a
        // Parcelable under that key and then falls back to this id.
        startActivity(new Intent(this, MenuViewerActivity.class).putExtra("push_menu", id));
    }

    private void confirmDelete() {
        showMessageDialog("Attenzione", "Tutti gli elementi selezionati saranno eliminati. Sei sicuro di voler procedere?", "Elimina", "Annulla", "delete_dialog");
    }

    private void confirmClear() {
        showMessageDialog("Attenzione", "La lista sta per essere svuotata. Sei sicuro di voler procedere?", "Svuota", "Annulla", "clear_dialog");
    }

    private void deleteSelected() {
        try {
            // The ids come from the ListView's checked state, not from the adapter's selection
            // set.
            long[] checkedIds = listView.getCheckedItemIds();
            if (isReservationMode) {
                FoodyDatabase.getInstance(this).deleteReservations(checkedIds);
            } else {
                FoodyDatabase.getInstance(this).deleteMenus(checkedIds);
            }
            reloadData();
        } catch (Exception e) {
        }
    }

    private void clearAll() {
        try {
            if (isReservationMode) {
                FoodyDatabase.getInstance(this).deleteAllReservations();
            } else {
                FoodyDatabase.getInstance(this).deleteAllMenus();
            }
            reloadData();
        } catch (Exception e) {
        }
    }

    /**
     * Cursor adapter over menu_list_item that also tracks selection, so a row can show a selection
     * tick in place of its read icon.
     */
    private class MenuItemAdapter extends SelectableCursorAdapter<MenuItemAdapter.ItemViewHolder> {

        public MenuItemAdapter(Context context) {
            super(context, R.layout.menu_list_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView binds the row through the view holder first; the icon is then
            // overwritten, so the tick wins over the icon set in bindCursor.
            View view = super.getView(position, convertView, parent);
            if (view != null) {
                ImageView imageView = ViewUtils.findView(view, R.id.icon_view);
                if (isSelected(position)) {
                    imageView.setImageResource(R.drawable.ic_item_selected);
                } else {
                    FoodyDatabase dbAdapter = FoodyDatabase.getInstance(getApplicationContext());
                    // Relies on super.getView having moved the cursor to this position before it
                    // returns.
                    imageView.setImageResource(dbAdapter.isReaded(getCursor()) ? R.drawable.ic_item_readed : R.drawable.ic_item_unreaded);
                }
            }
            return view;
        }

        @NonNull
        @Override
        protected ItemViewHolder createViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        /**
         * Finds the four row views once, when a row view is created.
         */
        public class ItemViewHolder extends CursorItemAdapter.CursorViewHolder {
            private final ImageView icon;
            private final TextView title;
            private final TextView message;
            private final TextView date;

            public ItemViewHolder(View view) {
                super(view);
                icon = ViewUtils.findView(view, R.id.icon_view);
                title = ViewUtils.findView(view, R.id.title_view);
                message = ViewUtils.findView(view, R.id.message_view);
                date = ViewUtils.findView(view, R.id.date_view);
            }

            @Override
            public void bindCursor(Cursor cursor) {
                FoodyDatabase dbAdapter = FoodyDatabase.getInstance(getApplicationContext());
                Resources resources = getResources();
                // Reservation rows show the sender, the published menu in the message and the
                // delivery date; menu rows show the owner, the publication date in the message and
                // the delivery date.
                if (isReservationMode) {
                    String dateDelivery = ValueUtils.formatDateTime(dbAdapter.getDeliveryDate(cursor));
                    String menu = dbAdapter.getPublishedMenu(cursor);
                    String senderName = dbAdapter.getSenderName(cursor);
                    String indicator = resources.getString(R.string.reservation_message, menu);
                    title.setText(senderName);
                    message.setText(indicator);
                    date.setText(dateDelivery);
                    // Unread rows are bold, and the typeface is set in both branches because
                    // recycled rows keep the previous style.
                    if (dbAdapter.isReaded(cursor)) {
                        icon.setImageResource(R.drawable.ic_item_readed);
                        title.setTypeface(null, Typeface.NORMAL);
                        message.setTypeface(null, Typeface.NORMAL);
                        date.setTypeface(null, Typeface.NORMAL);
                    } else {
                        icon.setImageResource(R.drawable.ic_item_unreaded);
                        title.setTypeface(null, Typeface.BOLD);
                        message.setTypeface(null, Typeface.BOLD);
                        date.setTypeface(null, Typeface.BOLD);
                    }
                } else {
                    String dateDelivery = ValueUtils.formatDateTime(dbAdapter.getDeliveryDate(cursor));
                    String datePublication = ValueUtils.formatDateTime(dbAdapter.getPublicationDate(cursor));
                    String senderName = dbAdapter.getOwnerName(cursor);
                    String indicator = resources.getString(R.string.menu_message, datePublication);
                    title.setText(senderName);
                    message.setText(indicator);
                    date.setText(dateDelivery);
                    if (dbAdapter.isReaded(cursor)) {
                        icon.setImageResource(R.drawable.ic_item_readed);
                        title.setTypeface(null, Typeface.NORMAL);
                        message.setTypeface(null, Typeface.NORMAL);
                        date.setTypeface(null, Typeface.NORMAL);
                    } else {
                        icon.setImageResource(R.drawable.ic_item_unreaded);
                        title.setTypeface(null, Typeface.BOLD);
                        message.setTypeface(null, Typeface.BOLD);
                        date.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
        }
    }
}
