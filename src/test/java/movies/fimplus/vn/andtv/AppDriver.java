package movies.fimplus.vn.andtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendServer;
import movies.fimplus.vn.andtv.activity.DetailsActivity;
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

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

    /** Recreates the current activity from its saved state, as the system does after a configuration change. */
    public Activity recreate() {
        return top().recreate().get();
    }

    /** The current activity's window, as the screen shows it. */
    public View decor() {
        return current().getWindow().getDecorView();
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

    /** The texts of every showing dialog too, after the screen's. */
    public String dialogs() {
        StringBuilder out = new StringBuilder(screen());
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.getWindow() != null) {
                out.append("-- dialog\n");
                texts(d.getWindow().getDecorView(), out);
            }
        return out.toString();
    }

    /** The texts of the newest showing dialog that has any. */
    public String dialogText() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            StringBuilder out = new StringBuilder();
            if (shown.get(i).isShowing() && shown.get(i).getWindow() != null) texts(shown.get(i).getWindow().getDecorView(), out);
            if (out.length() > 0) return out.toString();
        }
        return "";
    }

    // ---------------------------------------------------------------- what the tests do on the screens

    public static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** From launch: waits for home and closes its popup. */
    public void home() {
        launch();
        run(8000);
        dismissPopup();
    }

    /** Closes the popup home shows when it comes. */
    public void dismissPopup() {
        run(1000);
        Dialog popup = ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) popup.dismiss();
    }

    /** Opens a title's details screen, as its card does. */
    public Activity details(String id) {
        Activity a = start(intent(DetailsActivity.class).putExtra("data", id));
        run(4000);
        return a;
    }

    public SFUtils sf() {
        return new SFUtils(RuntimeEnvironment.getApplication());
    }

    /** Signs the account in (password 123456) through the app's AccountManager. */
    public void signIn(String phone) {
        new AccountManager(current(), null).loginUser(phone, "123456");
        run(3000);
        if (!sf().isLogin()) throw new AssertionError("not signed in as " + phone + "\n" + screen());
    }

    /** From the sign-in/register dialog: phone and password on the on-screen keyboard; the success message closes by itself. */
    public void signInOnScreens(String phone, String password) {
        click(R.id.btn_login);
        type(phone);
        click(R.id.btn_login);
        type(password);
        click(R.id.btn_login);
        run(5000);
    }

    /** Records the signed-in account's progress on a title, as the player does. */
    public void watched(String id, int seconds, int duration) {
        try {
            ServiceUtils.createUBSService(current()).addProgressMovie(id, seconds, duration).execute();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run until the condition holds, as replies come on real network threads (at most 20 s). */
    public void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) run(100);
    }

    /** Runs until the screen shows the text; fails if it never does. */
    public void waitFor(String text) {
        until(() -> screen().contains(text));
        assertShows(text);
    }

    /** Runs until the newest dialog shows the text; fails if it never does. */
    public void waitForDialog(String text) {
        until(() -> dialogText().contains(text));
        assertIn(dialogText(), text);
    }

    public void assertShows(String... texts) {
        assertIn(screen(), texts);
    }

    public static void assertIn(String shown, String... texts) {
        for (String text : texts)
            if (!shown.contains(text)) throw new AssertionError("expected \"" + text + "\" in\n" + shown);
    }

    /** The roots a user sees, top first: the showing dialogs, newest first, then the current activity. */
    public List<View> roots() {
        List<View> out = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).getWindow() != null) out.add(shown.get(i).getWindow().getDecorView());
        if (current() != null) out.add(decor());
        return out;
    }

    /** The view with the id in the newest showing dialog that has it, else in the current activity. */
    public View view(int id) {
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no view " + id + "\n" + dialogs());
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Clicks a view as the remote's OK does (focus, then click) and lets the app run a moment. */
    public void click(View v) {
        v.requestFocus();
        if (!v.performClick()) throw new AssertionError("nothing handles the click\n" + screen());
        run(300);
    }

    /** Fills the text field with the id, in the top root that has it. */
    public void setText(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Clicks the view with the id in the top root that has it. */
    public void click(int id) {
        click(view(id));
    }

    /** Focuses and clicks the clickable view showing the text (or its clickable parent), top root first. */
    public void click(String text) {
        for (View root : roots()) {
            View v = find(root, text);
            if (v == null) continue;
            View c = v;
            while (c != null && !c.isClickable()) c = c.getParent() instanceof View ? (View) c.getParent() : null;
            View target = c != null ? c : v;
            target.requestFocus();
            target.performClick();
            return;
        }
        throw new AssertionError(text + " not on screen\n" + dialogs());
    }

    /** Presses the on-screen keyboard's keys of the top root that has them. */
    public void type(String text) {
        for (char c : text.toCharArray()) key(String.valueOf(c)).performClick();
        run(300);
    }

    /** The visible keyboard key labelled so, top root first. */
    public Button key(String label) {
        for (View root : roots()) {
            Button key = find(root, Button.class, true, b -> label.contentEquals(b.getText()));
            if (key != null) return key;
        }
        throw new AssertionError("no key " + label + "\n" + dialogs());
    }

    /** The first view of the type below v, v included. */
    public static <T extends View> T find(View v, Class<T> type) {
        return find(v, type, false, t -> true);
    }

    /** The first visible text view below v whose text, trimmed, is the text. */
    public static TextView find(View v, String text) {
        return find(v, TextView.class, true, t -> text.equals(t.getText().toString().trim()));
    }

    private static <T extends View> T find(View v, Class<T> type, boolean visible, Predicate<T> match) {
        if (v == null || visible && v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v) && match.test(type.cast(v))) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, visible, match);
                if (found != null) return found;
            }
        return null;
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
