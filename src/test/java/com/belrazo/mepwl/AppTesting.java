package com.belrazo.mepwl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.LoginHelper;
import com.belrazo.mepsdk.MepSdk;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.DayPickerView;
import com.wdullaer.materialdatetimepicker.date.MonthView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import standin.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests' link to the server stand-in: points the app at it and runs the main looper, where replies arrive, until
 * what a test waits for has happened (at most 10 s).
 */
public final class AppTesting {
    /**
     * Bounds the wall-clock time idleUntil may spend, not the Robolectric clock.
     */
    private static final long TIMEOUT_MS = 10000;

    private AppTesting() {
    }

    /** Sets the base-domain preference to the server and connects the SDK to it. */
    public static void pointAt(Server server) {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes before returning, so the SDK init below reads the new domain.
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("key_pref_app_base_domain", server.getAddress()).commit();
        // The context init runs before the address is given.
        MepSdk.init(context);
        MepSdk.init(server.getAddress(), null);
        // Connecting completes on the looper, so the wait makes the SDK usable on return.
        idleUntil(() -> CoreSession.getInstance().isConnected());
    }

    /** Installs a viewer: an app that views files of any type. */
    public static void addViewer() {
        ComponentName viewer = new ComponentName("com.viewer", "com.viewer.View");
        IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
        views.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // A fixed, well-formed type: the exception cannot happen and is rethrown unchecked.
            views.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        // IfNotPresent keeps a second call within a test from failing on the same component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, views);
    }

    /** Installs a browser: an app that views http and https links. */
    public static void addBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        // No data type is added, so links match on scheme alone.
        https.addDataScheme("https");
        https.addDataScheme("http");
        https.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, https);
    }

    /** Signs in through the SDK, as the app does after its login screen; fails on an error. */
    public static void logIn(String email, String password) {
        Result<Void> login = new Result<>();
        LoginHelper.loginWithEmail(null, email, password, true, login);
        // errorCode stays 0 when onCompleted was called, so 0 means the login succeeded.
        assertEquals(0, login.await().errorCode);
    }

    /** The next activity the app starts, once it has started one: the last one started (Robolectric stacks them). */
    public static Intent nextStarted() {
        // Peeking leaves the intent queued while waiting; getNextStartedActivity then removes it,
        // so each call uses up one start.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity the app starts, checked to be this screen and to be in the manifest. */
    public static Intent nextStarted(Class<?> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertNotNull(screen.getName() + " is not in the manifest",
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return intent;
    }

    /** Runs the main looper for this long. */
    public static void idle(long millis) {
        // Uses the real clock and does not move the looper's clock; at least one turn runs even
        // for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the main looper until the condition holds, moving the clock 50 ms a turn so that the app's delayed
     * steps run too; fails after 10 s.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            // Checked before each turn: a condition already true returns with no turn, and failure
            // comes only after more than 10 s.
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting on the main looper");
            }
            step();
            // Moves the Robolectric clock 50 ms and runs whatever became due, which a plain idle()
            // would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The pause lets threads delivering socket replies post them to the looper.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** A callback that keeps what it got; {@link #await()} waits for it. */
    public static class Result<T> implements ResultCallback<T> {
        /**
         * done is set on both paths, so await() also returns after an error; value stays null
         * then.
         */
        public boolean done;
        public T value;
        public int errorCode;

        @Override
        public void onCompleted(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            done = true;
        }

        public Result<T> await() {
            idleUntil(() -> done);
            return this;
        }
    }

    /** Picks the item of the list dialog shown last. */
    public static void pickInDialog(String item) {
        pickInDialog(ShadowAlertDialog.getLatestAlertDialog(), item);
    }

    /** Picks the item of this list dialog (an AlertDialog of the support library's form, or the framework's). */
    public static void pickInDialog(android.app.AlertDialog dialog, String item) {
        // getListView() can be null, so the list is looked up by its framework id instead.
        ListView list = dialog.getListView() != null ? dialog.getListView() : dialog.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by their string form, so any adapter item whose toString is the
            // label matches.
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("No " + item);
    }

    /** Taps the day in the date picker: its month is scrolled to, then the day's cell is touched. */
    public static void pickDay(DatePickerDialog picker, Calendar day) {
        View root = picker.getDialog().getWindow().getDecorView();
        DayPickerView months = find(root, DayPickerView.class, null);
        // Position counts months from the picker's start, e.g. minimum year 2020, start March (2),
        // day in May 2021 (4): (1)*12 + 4 - 2 = 14.
        months.setSelection((day.get(Calendar.YEAR) - picker.getMinYear()) * 12 + day.get(Calendar.MONTH)
                - picker.getStartDate().get(Calendar.MONTH));
        // Lets the list lay out the scrolled-to month before its cells are searched.
        shadowOf(Looper.getMainLooper()).idle();
        MonthView month = find(months, MonthView.class, day);
        // Scans a 4 px grid for the first point that maps to the day.
        for (int y = 0; y < month.getHeight(); y += 4) {
            for (int x = 0; x < month.getWidth(); x += 4) {
                if (month.getDayFromLocation(x, y) == day.get(Calendar.DAY_OF_MONTH)) {
                    long now = SystemClock.uptimeMillis();
                    // Down and up at the same point and time make a tap.
                    month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
            }
        }
        fail("No cell for " + day.getTime());
    }

    /** The view of this type in the tree (for a month view, the one of the day's month). */
    private static <T extends View> T find(View view, Class<T> type, Calendar day) {
        // A day is passed only when looking for a MonthView, which is what makes the cast valid;
        // months are Calendar's, counted from 0.
        if (type.isInstance(view) && (day == null || ((MonthView) view).getMonth() == day.get(Calendar.MONTH)
                && ((MonthView) view).getYear() == day.get(Calendar.YEAR))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
