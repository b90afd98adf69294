package com.elvanix.shreemahavirexpress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.TrackingService;

/** Starts an empty tracking-service replacement for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {
    /**
     * Replaced before each test and stopped after it, so no test sees another's rows.
     */
    protected TrackingService service;

    @Before
    public void startService() throws Exception {
        // A test with another graphics mode runs in its own sandbox, with its own copy of H2's driver.
        org.h2.Driver.load();
        service = new TrackingService(0, false);
        service.useAsProxy();
    }

    @After
    public void stopService() throws Exception {
        // Stopping here lets the next test's service start empty.
        service.stop();
    }

    /** The first column of the query's first row. */
    protected String value(String sql) throws Exception {
        // The result of next() is not checked, so a query with no row makes getString fail instead
        // of giving null.
        try (ResultSet rs = service.connection().createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getString(1);
        }
    }

    /**
     * Arguments bind to the placeholders in order from position 1, so their count must match the
     * statement's placeholders.
     */
    protected void sql(String sql, Object... args) throws Exception {
        try (PreparedStatement ps = service.connection().prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each of the 500 rounds moves the looper clock 20 ms, so 500 × 20 ms = 10 s. The
        // condition is first checked after the first round.
        for (int i = 0; i < 500; i++) {
            // Lets the main looper's clock run on, so that posted frames (layout, spinner selections) run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            // idleFor only moves the looper's clock, so this real pause gives worker threads time
            // to reply.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Runs only the tasks already due and leaves the looper's clock where it is.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field and gives it focus, as a user's typing would. */
    protected static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        field.requestFocus();
        // The cast needs the field's context to be the Activity itself.
        shadowOf((Activity) field.getContext()).setCurrentFocus(field);
        field.setText(text);
    }

    /** Opens the activity's drawer and taps the row of the given menu item, as a user would. */
    protected static void drawer(Activity activity, int drawerId, int navigationId, int itemId) {
        ((DrawerLayout) activity.findViewById(drawerId)).openDrawer(GravityCompat.START);
        NavigationView navigation = activity.findViewById(navigationId);
        // Drawer rows are matched by title. If two items share a title, the first row is clicked.
        String title = navigation.getMenu().findItem(itemId).getTitle().toString();
        // Child 0 is taken as the list of rows, and each row must be a TextView, or the casts
        // fail.
        ViewGroup rows = (ViewGroup) navigation.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(title)) {
                rows.getChildAt(i).performClick();
                // Lets the work posted by the click run before the caller goes on.
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** Sets the session as sign-in does for the designation, with its user row, and opens its drawer activity. */
    protected <T extends Activity> T signedIn(Class<T> drawerActivity, String designation, int entryId, int centerId,
                                              int reference, String pattern) throws Exception {
        // MERGE updates a user row that is already there, so signing in the same entry twice in
        // one test does not fail. A center of 0 is stored as NULL.
        sql("MERGE INTO users (entry_id, login_id, password, designation, center_id, reference, access_pattern)"
                + " VALUES (?, ?, 'secret1', ?, ?, ?, ?)", entryId, "user" + entryId, designation, centerId == 0 ? null : centerId, reference, pattern);
        // The session is filled before the activity is created, so the activity finds it set when
        // it starts.
        AppCommon session = (AppCommon) RuntimeEnvironment.getApplication();
        session.setIntEntryId(entryId);
        session.setIntCenterId(centerId);
        session.setStrUserName("user" + entryId);
        session.setStrPassword("secret1");
        session.setIntReference(reference);
        session.setStrDesignation(designation);
        session.setStrAccessPattern(pattern);
        session.setWeightFlag(false);
        session.setAmountFlag(false);
        T activity = Robolectric.setupActivity(drawerActivity);
        idle();
        return activity;
    }

    /** The rows of a table as "cell|cell|..." lines, blank spacer cells left out. */
    protected static java.util.List<String> rows(TableLayout table) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                String cell = ((TextView) row.getChildAt(c)).getText().toString().trim();
                // A blank cell adds nothing, so "A", " ", "B" gives "A|B". A row that is all blank
                // still adds an empty line, so line indexes match row indexes.
                if (!cell.isEmpty()) line.append(line.length() == 0 ? "" : "|").append(cell);
            }
            out.add(line.toString());
        }
        return out;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Hides a table from the service: each call that reads it fails, and its reply holds no result. */
    protected void hide(String table) throws Exception {
        // The table name goes straight into the SQL. Hiding the same table twice fails, because
        // the first rename already moved it.
        sql("ALTER TABLE " + table + " RENAME TO " + table + "_hidden");
    }

    protected void unhide(String table) throws Exception {
        sql("ALTER TABLE " + table + "_hidden RENAME TO " + table);
    }

    /** Waits until no progress dialog of a live activity is showing, that is until the screen's calls have come back. */
    protected static void answered() throws InterruptedException {
        // At least one dialog must have been shown, so the wait cannot pass before the call
        // starts. Dialogs of destroyed activities are ignored, so a dialog left by a rotated-away
        // screen does not block.
        waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty() && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && !((Activity) ((android.content.ContextWrapper) d.getContext()).getBaseContext()).isDestroyed()));
    }

    /**
     * Starts a call while the service is held back and rotates the activity before the reply, so that the
     * screen that asked is gone when it comes; no worker may then crash, and no progress dialog stay up.
     */
    protected void rotateWhileLoading(Activity activity, Runnable start) throws Exception {
        // Synchronized because the handler runs on the worker threads that crash.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Threads are listed before the call, so only the threads it starts are joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try {
            // The call and the rotation both run while this thread holds the service's monitor.
            synchronized (service) {
                start.run();
                idle();
                activity.recreate();
                idle();
            }
            for (Thread worker : Thread.getAllStackTraces().keySet()) {
                // "Thread-" is Java's default name for an unnamed thread. Each such worker gets up
                // to 10 s to finish.
                if (!before.contains(worker) && worker.getName().startsWith("Thread-")) worker.join(10000);
            }
            // Runs what the workers posted back to the main looper before their crashes are
            // checked.
            idle();
        } finally {
            // Restored even when the block throws, so later tests keep the normal handler.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Compared to an empty list, so a failure prints the exceptions that were caught.
        Assert.assertEquals(Collections.emptyList(), crashes);
        // The recreated screen may start its own call, and this waits until that call has come
        // back too.
        answered();
    }

    /** Rotates the activity while the screen's call is held back: its progress dialog must close with the old screen. */
    protected void rotateClosesTheDialog(Activity activity, Runnable start) throws Exception {
        synchronized (service) {
            start.run();
            idle();
            // Taken before the rotation, so this is the old screen's dialog.
            android.app.Dialog loading = ShadowDialog.getLatestDialog();
            activity.recreate();
            idle();
            // Checked while the monitor is still held, so only the rotation, not a reply, can have
            // closed it.
            Assert.assertFalse(loading.isShowing());
        }
        answered();
    }

    /** Presses the button with the table hidden from the service, then readable, then hidden again: the report's rows each time. */
    protected List<List<String>> hiddenShownHidden(Activity activity, String hidden, int buttonId, int tableId) throws Exception {
        TableLayout table = activity.findViewById(tableId);
        List<List<String>> out = new ArrayList<List<String>>();
        for (int step = 0; step < 3; step++) {
            // Steps 0 and 2 hide the table and step 1 reads it normally. Each hide is undone
            // before the next step.
            if (step != 1) hide(hidden);
            activity.findViewById(buttonId).performClick();
            answered();
            if (step != 1) unhide(hidden);
            out.add(rows(table));
        }
        return out;
    }

    /** Taps the first cell of the table's first row under its header. */
    protected static void clickFirstRow(Activity activity, int tableId) {
        ((ViewGroup) ((TableLayout) activity.findViewById(tableId)).getChildAt(1)).getChildAt(0).performClick();
        idle();
    }
}
