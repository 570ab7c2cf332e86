/*
 * Common parent for the app's activities. It hides the action bar's up arrow each time a layout is
 * set and sends the home button to the declared parent activity. It plays slide animations on
 * startActivity, startActivityForResult and finish. It also gives subclasses helpers for toasts, a
 * 24-hour time picker, a progress dialog and message dialogs. Dialog results arrive through an
 * empty hook that subclasses override, telling dialogs apart by their tag.
 */
package it.dorronix.foody;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

public class BaseActivity extends AppCompatActivity implements AppDialog.DialogListener
{
    /**
     * Shared by all instances and guarded by locking on itself, so each font file is read from
     * assets at most once per process.
     */
    private static final SimpleArrayMap<CharSequence, Typeface> typefaceCache = new SimpleArrayMap<>();

    @Override
    public void setContentView(@LayoutRes int layoutResId)
    {
        super.setContentView(layoutResId);
        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null) supportActionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            // Resolves the parent declared for this activity. The clear-top flag then brings an
            // existing parent to the front and closes the screens above it, instead of stacking a
            // new copy.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(this, upIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        // The animation is set right after the start call, so the new screen slides in from the
        // right while this one leaves to the left.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_left);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Plays the reverse pair, so closing slides back the other way.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_right);
    }

    /**
     * Empty by default. Subclasses override it and branch on the dialog's tag, which the tagged
     * showMessageDialog overloads let callers choose.
     */
    @Override
    public void onDialogResult(AppDialog dialog, int which)
    {

    }

    protected Typeface loadTypeface(@NonNull CharSequence filename)
    {
        synchronized(typefaceCache)
        {
            Typeface typeface;
            if(!typefaceCache.containsKey(filename))
            {
                // The filename is relative to the assets fonts folder: "x.ttf" reads
                // "fonts/x.ttf".
                typeface = Typeface.createFromAsset(getAssets(), "fonts/" + filename);
                typefaceCache.put(filename, typeface);
            }
            else typeface = typefaceCache.get(filename);
            return typeface;
        }
    }

    protected Toast showToast(CharSequence text)
    {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    protected TimePickerDialog showTimePicker(TimePickerDialog.OnTimeSetListener callback)
    {
        ItalianDates now = new ItalianDates();
        // The picker opens at the current hour and minute taken from ItalianDates, and the true
        // argument selects 24-hour mode.
        TimePickerDialog timePicker = TimePickerDialog.newInstance(callback, now.getHour(), now.getMinute(), true);
        timePicker.show(getFragmentManager(), "time_dialog");
        return timePicker;
    }

    protected ProgressDialogFragment showProgressDialog(CharSequence title, CharSequence message)
    {
        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(title, message);
        progressDialog.show(getFragmentManager(), "progress_dialog");
        return progressDialog;
    }

    protected AppDialog showMessageDialog(CharSequence title, CharSequence message, CharSequence positive)
    {
        AppDialog messageDialog = AppDialog.newInstance(title, message, positive, null, null);
        messageDialog.show(getFragmentManager(), "message_dialog");
        return messageDialog;
    }

    protected AppDialog showMessageDialog(CharSequence title, CharSequence message, CharSequence positive, String tag)
    {
        AppDialog messageDialog = AppDialog.newInstance(title, message, positive, null, null);
        messageDialog.show(getFragmentManager(), tag);
        return messageDialog;
    }

    protected AppDialog showMessageDialog(CharSequence title, CharSequence message, CharSequence positive, CharSequence negative, String tag)
    {
        AppDialog messageDialog = AppDialog.newInstance(title, message, positive, negative, null);
        messageDialog.show(getFragmentManager(), tag);
        return messageDialog;
    }
}
