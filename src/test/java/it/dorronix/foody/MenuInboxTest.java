/*
 * Holds touch helpers that NewsletterTest also imports, plus one test of the menu inbox. That test
 * expects two seeded menus shown newest first, a tap that marks one as read and opens the viewer,
 * deletion through the action mode (cancelled, then confirmed), pull-to-refresh picking up a new
 * row, and clear-all leaving the empty view. longPress, action and tap idle the main looper after
 * acting, so lists and dialogs are up to date before the next check.
 */
package it.dorronix.foody;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuInboxTest extends FoodyTestCase {

    static void touch(View view, int action, float x, float y) {
        // The down time and the event time are the same uptime reading; the last argument is the
        // meta state.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void longPress(ListView list, int position) {
        View row = list.getChildAt(position);
        // The touch point is the row's centre in the list's coordinates, because a child's top is
        // measured from its parent.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Holding 200 ms past the long-press timeout lets the pending long-press callback fire
        // before the up event.
        shadowOf(list.getContext().getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        touch(list, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Pulls down; Robolectric draws no frames, so the listener is called as the spinner's end would. */
    static void swipeDown(SwipeRefreshLayout layout) throws Exception {
        touch(layout, MotionEvent.ACTION_DOWN, 100, 10);
        // The moves go y = 30, 50 … 390 in 20 px steps, and the up at 400 makes a 390 px pull from
        // the down at 10, enough to start refreshing.
        for (int y = 30; y <= 400; y += 20) touch(layout, MotionEvent.ACTION_MOVE, 100, y);
        touch(layout, MotionEvent.ACTION_UP, 100, 400);
        assertTrue(layout.isRefreshing());
        // The private mListener is fetched by reflection so onRefresh can be called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Clicks the action mode's item with that title. */
    static void action(Activity activity, String title) {
        ArrayList<View> found = new ArrayList<>();
        // Views are matched by their visible text and the first match is clicked, so the title has
        // to be unique on screen.
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    static void tap(ListView list, int position) {
        // The id comes from the adapter, so a listener that reads the id gets the real row id.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    @Test
    public void menusNewestFirstReadDeleteClearRefresh() throws Exception {
        UserPrefs.getInstance(app).setLogged(true).setEmail("mario.rossi@mail.example").setName("Mario Rossi");
        FoodyDatabase db = FoodyDatabase.getInstance(app);
        db.insertMenu(new Menu("Trattoria Il Portico", "restaurant1@mail.example", "id=1", 1000L, 2000L, false));
        // This menu has the larger time values and is expected at the top of the list.
        db.insertMenu(new Menu("Osteria del Borgo", "restaurant2@mail.example", "id=2", 3000L, 4000L, false));
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.course_menu_view).performClick();
        MenuActivity menus = start(MenuActivity.class, shadowOf(home).getNextStartedActivity());
        ListView list = menus.findViewById(R.id.menu_list);
        waitFor(() -> list.getCount() == 2);
        // One more idle before the row texts are read.
        idle();
        assertTrue(texts(list).matches("(?s)Osteria del Borgo\nMenu pubblicato il .*\nTrattoria Il Portico\n.*"));

        tap(list, 0);
        Intent viewer = shadowOf(menus).getNextStartedActivity();
        assertEquals(MenuViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer intent carries the menu's database id under "push_menu". Reading the row back
        // checks both the read flag and which menu was opened.
        Menu read = db.getMenu(viewer.getLongExtra("push_menu", 0));
        assertTrue(read.isRead() && read.getUrlParams().equals("id=2"));

        // A long press on row 1, the older menu, starts the action mode. After the cancel, the
        // mode's "Elimina" is used again without a new long press.
        longPress(list, 1);
        action(menus, "Elimina");
        clickDialog(menus, "delete_dialog", R.id.negative_button);
        waitFor(() -> list.getCount() == 2);
        action(menus, "Elimina");
        clickDialog(menus, "delete_dialog", R.id.positive_button);
        waitFor(() -> list.getCount() == 1);
        idle();
        assertTrue(texts(list).startsWith("Osteria del Borgo\n"));

        db.insertMenu(new Menu("Pizzeria Da Gino", "restaurant3@mail.example", "id=3", 5000L, 6000L, false));
        SwipeRefreshLayout layout = menus.findViewById(R.id.swipe_refresh_layout);
        // The third menu was inserted straight into the database, so it only shows up after the
        // refresh, bringing the list back to 2.
        swipeDown(layout);
        waitFor(() -> list.getCount() == 2 && !layout.isRefreshing());

        longPress(list, 0);
        action(menus, "Svuota");
        clickDialog(menus, "clear_dialog", R.id.positive_button);
        waitFor(() -> list.getCount() == 0);
        assertEquals(View.VISIBLE, menus.findViewById(R.id.empty_view).getVisibility());
    }
}
