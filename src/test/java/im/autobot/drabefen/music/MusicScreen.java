package im.autobot.drabefen.music;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.host.MusicHost;

/** The main screen as a user sees it in the music tests: started past the splash, with these tracks on the device. */
class MusicScreen {
    final ActivityController<? extends MainActivity3> controller;
    final MainActivity3 activity;

    MusicScreen(String[][] tracks) throws Exception {
        this(MainActivity3.class, tracks);
    }

    MusicScreen(Class<? extends MainActivity3> type, String[][] tracks) throws Exception {
        MusicHost.setUp(tracks);
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(type).setup();
        activity = controller.get();
        idle(3200);
    }

    /** Lets time pass on the main looper, giving the loading threads and the server real time too. */
    void idle(long ms) throws InterruptedException {
        for (long done = 0; done < ms; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(3);
        }
    }

    View view(int id) {
        View view = shown(activity.getWindow().getDecorView(), id);
        if (view == null) {
            throw new AssertionError("not on the screen: " + activity.getResources().getResourceEntryName(id));
        }
        return view;
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void tap(int id) throws InterruptedException {
        view(id).performClick();
        idle(300);
    }

    /** Taps the n-th row of a list or grid. */
    void tap(int id, int n) throws InterruptedException {
        View list = view(id);
        if (list instanceof RecyclerView) {
            row((RecyclerView) list, n).performClick();
        } else {
            AdapterView<?> rows = (AdapterView<?>) list;
            rows.performItemClick(rows.getChildAt(n - rows.getFirstVisiblePosition()), n, rows.getItemIdAtPosition(n));
        }
        idle(300);
    }

    /** The text of view id in the n-th row of a list. */
    String rowText(int listId, int n, int id) {
        ViewGroup list = (ViewGroup) view(listId);
        View row = list instanceof RecyclerView ? row((RecyclerView) list, n) : list.getChildAt(n);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Row n of a grid, once the list has it (its data may still be on the way from a server). */
    private View row(RecyclerView list, int n) {
        for (int tries = 0; list.findViewHolderForAdapterPosition(n) == null && tries < 100; tries++) {
            try {
                idle(50);
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    int rows(int listId) {
        View list = view(listId);
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                : ((AdapterView<?>) list).getCount();
    }

    /** Opens the music menu, then its local music list. */
    void openLocalMusic() throws InterruptedException {
        tap(R.id.menu_music);
        tap(R.id.phoneBtn);
        idle(700);
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
