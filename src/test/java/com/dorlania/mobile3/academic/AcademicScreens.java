package com.dorlania.mobile3.academic;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Term;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.MonthDay;
import java.time.ZoneOffset;
import java.util.Arrays;

/**
 * What the academic screens' tests do as the user and the system: read the texts a screen shows,
 * tap list rows, start the activity an intent names, answer the permission dialog, type a search.
 */
public final class AcademicScreens {
    public static final ZoneOffset CAMPUS = ZoneOffset.ofHours(8);

    private AcademicScreens() {
    }

    /** The shown text view reading exactly text under root, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup && root.isShown()) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until root shows text, and returns the view showing it. */
    public static TextView shows(View root, String text) {
        AppFixture.waitFor(() -> find(root, text) != null);
        return find(root, text);
    }

    /** The list row (child of a RecyclerView) holding the view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Taps the list row that shows text, once it shows. */
    public static void tapRow(View root, String text) {
        row(shows(root, text)).performClick();
        AppFixture.waitFor(() -> true);
    }

    /** The text of the view with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next activity any screen started, or null. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the next started intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext() throws ClassNotFoundException {
        Intent intent = started();
        assertNotNull("an activity was started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Answers the permission dialog the activity opened last as the user does: the system hands
     * the answer back through the activity's result (and records a grant).
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        Intent request = null;
        for (Intent intent = started(); intent != null; intent = started()) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) request = intent;
        }
        assertNotNull("permissions were asked for", request);
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        AppFixture.waitFor(() -> true);
    }

    /** Types the query into the search screen's search box. */
    public static void typeSearch(Activity search, String query) {
        SearchView searchView = (SearchView) shadowOf(search).getOptionsMenu()
                .findItem(R.id.menu_search).getActionView();
        ((TextView) searchView.findViewById(R.id.search_src_text)).setText(query);
    }

    /**
     * The term running today in the stand-in's calendar: autumn from 1 September, winter from 16
     * November, spring from 15 February, summer from 1 May; its long term when asked.
     */
    public static Term currentTerm(boolean shortTerm) {
        MonthDay today = MonthDay.now(CAMPUS);
        Term term = today.isBefore(MonthDay.of(2, 15)) ? Term.WINTER
                : today.isBefore(MonthDay.of(5, 1)) ? Term.SPRING
                : today.isBefore(MonthDay.of(9, 1)) ? Term.SUMMER
                : today.isBefore(MonthDay.of(11, 16)) ? Term.FALL : Term.WINTER;
        return shortTerm ? term : term.toLongTerm();
    }

    /** The undergraduate's calculus course of the running half (same teacher, times and rooms). */
    public static String calculus() {
        return currentTerm(false) == Term.FALL_WINTER ? "Calculus I" : "Calculus II";
    }
}
