/*
 * Adapts a list of Client objects to rows of the client_list_item layout. Each row's holder looks
 * up its name and e-mail views once, and bind then fills them from the Client at the row's
 * position.
 */
package it.dorronix.foody;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a client search: name and e-mail. getItem gives the Client of a row.
 */
public class ClientListAdapter extends ItemListAdapter<ClientListAdapter.ClientViewHolder, Client> {

    public ClientListAdapter(@NonNull Context context, @NonNull List<Client> clients) {
        super(context, clients, R.layout.client_list_item);
    }

    /**
     * Called with a row view built from the layout given to the base constructor, so the ids
     * looked up below must exist in that layout.
     */
    @Override
    protected ClientViewHolder createViewHolder(View view) {
        return new ClientViewHolder(view);
    }

    public class ClientViewHolder extends ItemViewHolder {

        private final TextView nameView;
        private final TextView emailView;

        public ClientViewHolder(@NonNull View view) {
            super(view);
            nameView = ViewUtils.findView(view, R.id.name_view);
            emailView = ViewUtils.findView(view, R.id.email_view);
        }

        /**
         * Reads the Client through getItem each time, so a row that is reused for another position
         * shows that position's client.
         */
        @Override
        protected void bind(int position) {
            Client client = getItem(position);
            nameView.setText(client.getName());
            emailView.setText(client.getEmail());
        }
    }
}
