/*
 * Generic helpers that inflate a layout, or find a view or fragment by id, and cast the result to
 * whatever type the caller assigns it to. Because of erasure, a wrong type fails with
 * ClassCastException at the caller's assignment, not inside these methods.
 */
package it.dorronix.foody;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

public class ViewUtils
{
    public static <T extends View> T inflateView(@NonNull Context context, @LayoutRes int resId)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent, the root element's layout attributes are not applied to the inflated
        // view.
        return (T) inflater.inflate(resId, null, false);
    }

    public static <T extends View> T findView(@NonNull View view, @IdRes int resId)
    {
        return (T) view.findViewById(resId);
    }

    public static <T extends View> T findView(@NonNull Activity activity, @IdRes int resId)
    {
        return (T) activity.getWindow().getDecorView().findViewById(resId);
    }

    public static <T extends Fragment> T findFragment(@NonNull Activity activity, @IdRes int resId)
    {
        return (T) activity.getFragmentManager().findFragmentById(resId);
    }
}
