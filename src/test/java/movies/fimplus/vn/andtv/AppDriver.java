package movies.fimplus.vn.andtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Runs the app under Robolectric as the device would: starts the backend stand-in once per JVM,
 * launches activities, follows the activities they start, and lets simulated time and the
 * network threads run.
 */
public final class AppDriver {

    private static BackendServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** Starts the backend stand-in on a free port and points the app's base URLs at it. */
    public static synchronized BackendServer backend() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("backend.url", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    public AppDriver() {
        backend();
    }

    /** The launcher activity the manifest names, started as the TV's launcher would. */
    public Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) top().pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Lets the app run for the given simulated time, following started and finished activities. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
            while (!stack.isEmpty() && top().get().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) top().start().resume();
            }
        }
    }

    /** The visible texts of the current activity and its latest dialog, and the focused view. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        if (activity != null) {
            out.append("activity: ").append(activity.getClass().getSimpleName()).append('\n');
            texts(activity.getWindow().getDecorView(), out);
            View focus = activity.getCurrentFocus();
            out.append("focus: ").append(describe(focus)).append('\n');
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.append("dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
            out.append("dialog focus: ").append(describe(dialog.getCurrentFocus())).append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  ").append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    private static String describe(View view) {
        if (view == null) return "none";
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                name += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // a view id made in code has no resource name
            }
        }
        if (view instanceof TextView) name += " \"" + ((TextView) view).getText() + "\"";
        return name;
    }
}
