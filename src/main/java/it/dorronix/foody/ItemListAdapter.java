/*
 * Base list adapter over a list of items that reuses row views through a holder kept in each
 * view's tag. getView inflates the layout only when no recycled view is passed in, then asks the
 * holder to bind the requested position in either case. Subclasses supply the holder and read
 * their item by position.
 */
package it.dorronix.foody;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemListAdapter<VH extends ItemListAdapter.ItemViewHolder, T> extends BaseAdapter
{
    /**
     * The caller's list is stored, not copied, so the caller's later edits appear after
     * notifyDataSetChanged.
     */
    private final List<T> items;

    @LayoutRes
    private final int layoutResId;

    private final LayoutInflater inflater;

    public ItemListAdapter(@NonNull Context context, @NonNull List<T> list, @LayoutRes int layoutResId)
    {
        items = list;
        this.layoutResId = layoutResId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an item's id changes whenever items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public T getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemViewHolder holder;
        View view = convertView;
        if(view == null)
        {
            view = inflater.inflate(layoutResId, null, false);
            holder = createViewHolder(view);
            view.setTag(holder);
        }
        else holder = (ItemViewHolder) view.getTag();

        holder.bind(position);

        return view;
    }

    protected abstract VH createViewHolder(View view);

    public static abstract class ItemViewHolder
    {
        private final View itemView;

        public ItemViewHolder(@NonNull View view)
        {
            itemView = view;
        }

        protected abstract void bind(int position);
    }
}
