/*
 * Message dialog fragment with a title, a message and up to three buttons. newInstance stores the
 * texts in the argument Bundle, and onCreateView reads them back and hides every view whose text
 * is null or empty. onAttach requires the host activity to be the DialogListener. A click
 * dismisses the dialog and reports the pressed button as one of Android's Dialog.BUTTON_*
 * constants.
 */
package it.dorronix.foody;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class AppDialog extends BaseDialogFragment implements View.OnClickListener {

    // INTERFACCIA ----------------------------------------------------------------------------
    public interface DialogListener {

        /**
         * which is Dialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, as mapped in
         * onClick.
         */
        void onDialogResult(AppDialog dialog, int which);
    }

    // Proprietà ------------------------------------------------------------------------------
    private DialogListener listener;

    // METODI PUBBLICI ------------------------------------------------------------------------
    @NonNull
    public static AppDialog newInstance(
            CharSequence title,
            CharSequence text,
            CharSequence positiveButtonText,
            CharSequence negativeButtonText,
            CharSequence neutralButtonText) {

        // The texts go into fragment arguments rather than fields, so they survive when Android
        // recreates the fragment. The keys must match those read in onCreateView.
        AppDialog dialog = new AppDialog();
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", text);
        args.putCharSequence("positiveButtonText", positiveButtonText);
        args.putCharSequence("negativeButtonText", negativeButtonText);
        args.putCharSequence("neutralButtonText", neutralButtonText);
        dialog.setArguments(args);
        return dialog;
    }

    // METODI OVERRIDE ---------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_dialog, container, false);
        // Assumes creation through newInstance, which always sets the arguments read below.
        Bundle args = getArguments();

        CharSequence title = args.getCharSequence("title");
        TextView titleView = (TextView) rootView.findViewById(R.id.title_view);
        titleView.setText(title);
        // TextUtils.isEmpty covers both null and zero-length text, so a null title hides the title
        // view.
        titleView.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);

        CharSequence message = args.getCharSequence("message");
        TextView messageView = (TextView) rootView.findViewById(R.id.message_view);
        messageView.setText(message);
        messageView.setVisibility(!TextUtils.isEmpty(message) ? View.VISIBLE : View.GONE);

        CharSequence positiveButtonText = args.getCharSequence("positiveButtonText");
        Button positiveButton = (Button) rootView.findViewById(R.id.positive_button);
        positiveButton.setText(positiveButtonText);
        positiveButton.setOnClickListener(this);
        // Null or empty text hides a button, so newInstance(title, message, "OK", null, null)
        // shows a single button.
        positiveButton.setVisibility(!TextUtils.isEmpty(positiveButtonText) ? View.VISIBLE : View.GONE);

        CharSequence negativeButtonText = args.getCharSequence("negativeButtonText");
        Button negativeButton = (Button) rootView.findViewById(R.id.negative_button);
        negativeButton.setText(negativeButtonText);
        negativeButton.setOnClickListener(this);
        negativeButton.setVisibility(!TextUtils.isEmpty(negativeButtonText) ? View.VISIBLE : View.GONE);

        CharSequence neutralButtonText = args.getCharSequence("neutralButtonText");
        Button neutralButton = (Button) rootView.findViewById(R.id.neutral_button);
        neutralButton.setText(neutralButtonText);
        neutralButton.setOnClickListener(this);
        neutralButton.setVisibility(!TextUtils.isEmpty(neutralButtonText) ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The listener is stored before super.onAttach. A host that is not a DialogListener gets a
        // ClassCastException at attach time, before any click.
        if(activity instanceof DialogListener)
            listener = (DialogListener) activity;
        else
            throw new ClassCastException("Activity must implement OnClickListener interface.");
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        // qualsiasi bottone venga cliccato verifico l'id
        // e passo i valori DialogInterface dei bottoni dell'AlertDialog di Android,
        // per maggiore generalità.
        dismiss();

        // Runs after dismiss, so the listener is called with the dialog already closing. Ids other
        // than the three buttons report nothing.
        switch(view.getId()) {
            case R.id.positive_button:
                listener.onDialogResult(this, Dialog.BUTTON_POSITIVE);
                break;
            case R.id.negative_button:
                listener.onDialogResult(this, Dialog.BUTTON_NEGATIVE);
                break;
            case R.id.neutral_button:
                listener.onDialogResult(this, Dialog.BUTTON_NEUTRAL);
                break;
        }
    }
}
