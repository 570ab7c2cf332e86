/*
 * Base adapter that shows the rows of a database cursor through a view holder. newView inflates
 * the layout and stores the holder from createViewHolder in the view's tag. bindView takes that
 * holder back and lets it read the cursor's current row.
 */
package it.dorronix.foody;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public abstract class CursorItemAdapter<VH extends CursorItemAdapter.CursorViewHolder> extends CursorAdapter
{
    @LayoutRes
    private final int layoutResId;

    public CursorItemAdapter(@NonNull Context context, @LayoutRes int layoutResId, Cursor cursor)
    {
        // Passing false registers no content observer, so the list changes only when a new cursor
        // is supplied.
        super(context, cursor, false);
        this.layoutResId = layoutResId;
    }

    public CursorItemAdapter(@NonNull Context context, @LayoutRes int layoutResId)
    {
        this(context, layoutResId, null);
    }

    @NonNull
    protected abstract VH createViewHolder(View view);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View root = ViewUtils.inflateView(context, layoutResId);
        root.setTag(createViewHolder(root));
        return root;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The unchecked cast relies on newView having stored a VH in the tag of every view it
        // created.
        VH holder = (VH) view.getTag();
        holder.bindCursor(cursor);
    }

    public static abstract class CursorViewHolder
    {
        private final View itemView;

        public CursorViewHolder(@NonNull View view)
        {
            itemView = view;
        }

        protected abstract void bindCursor(Cursor cursor);
    }
}
