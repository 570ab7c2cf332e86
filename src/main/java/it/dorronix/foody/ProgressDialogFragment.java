/*
 * A non-cancellable dialog built from the progress layout, with a title and a message. newInstance
 * stores both texts in the arguments bundle so they survive the fragment being re-created.
 * onCreateView reads them back and hides each text view whose value is null or empty.
 */
package it.dorronix.foody;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ProgressDialogFragment extends BaseDialogFragment
{
    @NonNull
    public static ProgressDialogFragment newInstance(CharSequence title, CharSequence message)
    {
        ProgressDialogFragment fragment = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.progress_dialog, container, false);

        Bundle bundle = getArguments();
        CharSequence title = bundle.getCharSequence("title");

        TextView titleView = (TextView) root.findViewById(R.id.title_view);
        titleView.setText(title);
        // Hiding the view instead of leaving it blank means a dialog without a title keeps no
        // space for one. The message check below is the same test written the other way round.
        titleView.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE: View.GONE);

        CharSequence message = bundle.getCharSequence("message");

        TextView textView = (TextView) root.findViewById(R.id.message_view);
        textView.setText(message);
        textView.setVisibility(TextUtils.isEmpty(message) ? View.GONE: View.VISIBLE);

        return root;
    }
}
