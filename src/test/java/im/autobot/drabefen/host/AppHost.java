package im.autobot.drabefen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import im.autobot.drabefen.activity.MainActivity3;

/**
 * The host of the app here: runs MainActivity3 under Robolectric and takes the user's actions from
 * standard input, one a line, until the input ends:
 * <pre>
 *   tap ID[:N]      click the view with that id name (N: the N-th item of a list or grid)
 *   tap "TEXT"      click the view showing that text (a dialog button, say)
 *   press ID        long-press the view with that id name
 *   type ID TEXT    put TEXT into the text field with that id name
 *   say WORDS       say WORDS to the microphone
 *   push URL        open a push notification that carries URL
 *   crash WORDS     one of the app's threads fails with WORDS (the app ends)
 *   device EVENT    the dash cam the phone is joined to has EVENT: powerlost (xml, adas) or poweroff (xml, cgi)
 *   back            press the back button
 *   wait MS         let MS milliseconds pass
 *   show            print each visible text with its view's id name, and write a PNG of the window
 * </pre>
 * It is not a test (its name ends in neither Test nor Tests); the start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private int toastsShown;
    private int screens;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println("host: failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // frames come as time passes, so an animation takes its own time
        ShadowChoreographer.setPaused(true);
        // what the host holds for each part (the car's position, contacts, media, devices, servers)
        // -- head unit --
        HostApplication.setUp();

        // -- navigation --
        NaviHost.setUp();

        // -- music --
        MusicHost.setUpStart();

        // -- phone --
        PhoneHost.setUp();

        // -- settings --
        SettingsHost.start(RuntimeEnvironment.getApplication());

        // -- voice --
        VoiceHost.setUp();
        AssistantHost.setUp();

        // -- dash cam --
        DashCamHost.start();
        DashCamPhoneHost.start();

        activities.push(Robolectric.buildActivity(MainActivity3.class).create().start().resume().visible());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                act(line);
            } catch (RuntimeException e) {
                System.out.println("host: " + e);
            }
            settle(100);
        }
    }

    private void act(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "tap":
                tap(arg);
                break;
            case "type": {
                String[] idText = arg.split("\\s+", 2);
                ((EditText) find(idText[0])).setText(idText.length > 1 ? idText[1] : "");
                break;
            }
            case "say":
                VoiceHost.say(arg);
                break;
            case "push":
                HostApplication.push(arg);
                break;
            case "crash":
                HostApplication.crash(arg);
                break;
            case "press":
                find(arg).performLongClick();
                break;
            case "device":
                DashCamHost.event(arg);
                break;
            case "back":
                current().onBackPressed();
                break;
            case "wait":
                settle(Long.parseLong(arg));
                break;
            case "show":
                show();
                break;
            default:
                System.out.println("host: unknown action " + parts[0]);
        }
    }

    private Activity current() {
        return activities.peek().get();
    }

    /** Lets time pass on the main looper, in steps, giving background threads real time too. */
    private void settle(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            followIntents();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        // a toast may be shown again with a new text (ToastUtil keeps one)
        if (toast != null && ShadowToast.shownToastCount() != toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Starts the app's own activities as they are asked for; shows what goes to other apps. */
    private void followIntents() {
        while (!activities.isEmpty() && current().isFinishing()) {
            ActivityController<? extends Activity> done = activities.pop().pause().stop().destroy();
            // a result goes back to the activity that asked for it
            if (!activities.isEmpty() && shadowOf(done.get()).getResultIntent() != null) {
                shadowOf(current()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
                        shadowOf(done.get()).getResultIntent());
            }
            // the activity beneath comes back to the front
            if (!activities.isEmpty() && !current().isFinishing()) {
                activities.peek().resume();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    if (!activities.isEmpty()) {
                        activities.peek().pause();
                    }
                    activities.push(Robolectric.buildActivity(cls, intent).create().start().resume().visible());
                } catch (ClassNotFoundException e) {
                    System.out.println("host: no activity " + intent.getComponent());
                }
            } else if (!Gallery.pick(current(), intent) && !host.WeChat.receive(intent)) {
                System.out.println("host: intent to another app: " + intent + " " + intent.getExtras());
            }
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    private View find(String idName) {
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        View view = id == 0 ? null : shown(root(), id);
        if (view == null && id != 0) {
            view = root().findViewById(id);
        }
        if (view == null && id != 0) {
            view = shown(current().getWindow().getDecorView(), id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return view;
    }

    /** The last shown view with that id: panels stack in one container, the hidden ones too. */
    private static View shown(View view, int id) {
        View found = null;
        if (view.getVisibility() == View.VISIBLE) {
            found = view.getId() == id ? view : null;
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View child = shown(((ViewGroup) view).getChildAt(i), id);
                found = child != null ? child : found;
            }
        }
        return found;
    }

    private void tap(String arg) {
        if (arg.startsWith("\"")) {
            View view = findText(root(), arg.replace("\"", ""));
            if (view == null) {
                throw new IllegalArgumentException("no view shows " + arg);
            }
            view.performClick();
            return;
        }
        String[] idItem = arg.split(":");
        View view = find(idItem[0]);
        if (idItem.length == 1) {
            // a finger presses the view while it clicks (switches that only take touches check it)
            view.setPressed(true);
            view.performClick();
            view.setPressed(false);
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            int position = Integer.parseInt(idItem[1]);
            View item = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.findViewHolderForAdapterPosition(Integer.parseInt(idItem[1])).itemView.performClick();
        }
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show() throws Exception {
        System.out.println("screen: " + current().getClass().getSimpleName());
        print(current().getWindow().getDecorView(), "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
        View decor = current().getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            android.util.DisplayMetrics metrics = current().getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new android.graphics.Canvas(bitmap));
            File file = new File("target/screens/screen-" + (++screens) + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + file.getPath());
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? idName(view) : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (name != null ? name : "-") + ": " + ((TextView) view).getText());
        } else if (name != null && (view.isClickable() || view instanceof AbsListView)) {
            System.out.println(indent + "[" + name + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), view instanceof AbsListView || view instanceof RecyclerView
                        ? indent + "  " + i + ". " : indent);
            }
        }
    }

    private String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
