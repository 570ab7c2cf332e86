/*
 * Base for the app's dialogs: each uses the app dialog theme, is not cancellable, and when shown
 * first removes any earlier dialog that has the same tag.
 */
package it.dorronix.foody;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class BaseDialogFragment extends DialogFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
        setCancelable(false);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @NonNull String tag)
    {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        // Removing the old fragment under this tag stops repeated calls from stacking duplicate
        // dialogs.
        if(prev != null) ft.remove(prev);
        ft.addToBackStack(null);

        show(ft, tag);
    }
}
