/*
 * Launches the main screen under Robolectric with a signed-in account, waits until the back end
 * has filled the store list, then writes the toolbar title and an indented text dump of the
 * content view to standard output. start pumps the main looper and sleeps in turn so back-end
 * replies can arrive, and print walks the view tree recursively, turning spinners, resource
 * images, text views and adapter rows into lines.
 */
package com.welvalia.tapper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvalia.tapper.ui.Cte;
import com.welvalia.tapper.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command runs this (not a test: surefire's default names leave it out). It
 * launches MainActivity under Robolectric, the app's host here, signed in with a sample account,
 * against the back end at the configured port, lets the first sync finish and prints the first screen, the store list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(Cte.NAME, "Ana García")
                .putExtra(Cte.EMAIL, "ana@example.com")
                .putExtra(Cte.PHOTO_URL, (String) null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // Up to 100 rounds of 100 ms simulated looper time plus 100 ms real sleep; it stops once
        // the list has an adapter with at least one row, and on timeout goes on silently.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Both syncs (stores and nearby-tapper) have answered by then.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        System.out.println("== " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        print(activity.findViewById(R.id.container), "");
    }

    private static void print(View view, String indent) {
        // Spinner is tested first because it is also an AdapterView; otherwise every option would
        // be listed instead of the selection.
        if (view instanceof Spinner) {
            System.out.println(indent + ((Spinner) view).getSelectedItem());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int resId = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // Only drawables created from a resource report a non-zero id; others print nothing.
            if (resId != 0) {
                System.out.println(indent + "[" + view.getResources().getResourceEntryName(resId) + "]");
            }
        } else if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) view;
            // Rows come from the adapter with no convert view, one level deeper under a dash, so
            // rows off screen are printed too.
            for (int i = 0; i < adapterView.getAdapter().getCount(); i++) {
                System.out.println(indent + "-");
                print(adapterView.getAdapter().getView(i, null, adapterView), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            // Plain containers keep the same indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
