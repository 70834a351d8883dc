// The stand-in phone: the host that the game runs on here. It boots Robolectric, launches the launcher
// activity (or the class named by -Dphone.start), and reads one command a line from standard input:
// open CLASS, tap ID [N], tap "TEXT" (a view shown with that text, for one with no id), type ID TEXT, down X Y, move X Y, up, back, screen, shot FILE, frames N, wait MS, quit.
// After each command it prints what is on the screen. It does the host's part (activity stack, results,
// touches, the GL thread's calls) and no more.
package phone;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Phone {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One running activity and the request code it was started for (-1: none). */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        /** The intent as its starter gave it, which the starter's result is matched with. */
        Intent requested;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private Activity gone;
    /** Toasts the screen has listed: a toast shows in the screen after it once. */
    private int toastsListed;
    private final Set<View> activityWindows = Collections.newSetFromMap(new WeakHashMap<>());
    private final Application app = RuntimeEnvironment.getApplication();
    private GLSurfaceView.Renderer surfaceRenderer;
    private float touchX, touchY;
    private PrintStream out = System.out;

    /** The device's ANDROID_ID, -Dphone.android.id (a device's own when unset), set before the app starts. */
    @BeforeClass
    public static void deviceId() {
        String id = System.getProperty("phone.android.id", "3f6a2c9e81d4b075");
        android.provider.Settings.Secure.putString(null, android.provider.Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void run() throws Exception {
        String start = System.getProperty("phone.start");
        start(start == null || start.isEmpty() ? null : start);
        out.println(screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            out.println("> " + line);
            out.println(command(line));
        }
        quit();
    }

    /**
     * Puts the phone on Wi-Fi, installs its share target (the app that takes a shared text) and launches
     * className, or the manifest's launcher activity.
     */
    public void start(String className) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ComponentName share = new ComponentName(app, ShareTarget.class.getName());
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        sends.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, sends);
        // -Dphone.frames=clock: the display's frames come only as the clock runs on (60 a second),
        // so an endless animation (the duel's end of match) doesn't keep the main looper busy
        if ("clock".equals(System.getProperty("phone.frames"))) {
            org.robolectric.shadows.ShadowChoreographer.setPaused(true);
            org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        }
        Intent intent;
        if (className != null) {
            intent = new Intent().setClassName(app, className);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
            intent.setClassName(app, info.activityInfo.name);
        }
        launch(intent, -1);
        settle();
    }

    /** Runs one command line and returns what the screen then shows, or the command's error. */
    public String command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String arg = words.length > 1 ? words[1] : null;
        switch (words[0]) {
            case "open":
                // a link (scheme://...) opens as the system opens a tapped link: a VIEW intent
                launch(arg.contains("://") ? new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(arg))
                        : new Intent().setClassName(app, arg), -1);
                break;
            case "tap": {
                View view = arg.startsWith("\"") ? findText(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')))
                        : findNth(arg, words.length > 2 ? Integer.parseInt(words[2]) : 1);
                if (view == null) {
                    return "no view shown with id " + arg;
                }
                while (view.isEnabled() && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (!view.isEnabled()) {
                    return arg + " is disabled: the tap does nothing";
                }
                view.performClick();
                break;
            }
            case "type": {
                View view = find(arg);
                if (!(view instanceof TextView)) {
                    return "no text field shown with id " + arg;
                }
                ((TextView) view).setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "down":
                touchX = Float.parseFloat(arg);
                touchY = Float.parseFloat(words[2]);
                touch(MotionEvent.ACTION_DOWN);
                break;
            case "move":
                touchX = Float.parseFloat(arg);
                touchY = Float.parseFloat(words[2]);
                touch(MotionEvent.ACTION_MOVE);
                break;
            case "up":
                touch(MotionEvent.ACTION_UP);
                break;
            case "back": {
                View root = topRoot();
                if (top() != null && root != top().getWindow().getDecorView()) {
                    root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                } else if (top() != null) {
                    top().onBackPressed();
                }
                break;
            }
            case "screen":
                break;
            case "shot":
                shot(arg);
                return "wrote " + arg;
            case "frames":
                frames(Integer.parseInt(arg));
                break;
            case "wait":
                waitFor(Long.parseLong(arg));
                break;
            default:
                return "unknown command: " + words[0];
        }
        settle();
        return screen();
    }

    public void quit() {
        while (!stack.isEmpty()) {
            Entry entry = stack.remove(stack.size() - 1);
            entry.controller.pause().stop().destroy();
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        Intent requested = intent;
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            // the chooser hands the intent it was given on to the app that takes it
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                out.println("no activity for " + intent);
                return;
            }
            intent = new Intent(intent).setClassName(app, info.activityInfo.name);
            component = intent.getComponent();
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (Exception ignored) {
            // not declared: a standard launch
        }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            finishFrom(0);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity().getClass() == type
                    && (clearTop || (i == stack.size() - 1 && launchMode == ActivityInfo.LAUNCH_SINGLE_TOP))) {
                finishFrom(i + 1);
                if (launchMode == ActivityInfo.LAUNCH_MULTIPLE && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                    // as a device does, a standard activity cleared to finishes too and is made anew
                    finishFrom(i);
                    break;
                }
                stack.get(i).controller.newIntent(intent);
                // as the system does, a stopped activity brought back to the front is restarted and resumed
                if (!stack.get(i).activity().isResumed()) {
                    stack.get(i).controller.restart().resume();
                }
                return;
            }
        }
        // an activity already stopped under a finished one that started this one stays stopped
        Entry below = stack.isEmpty() || !stack.get(stack.size() - 1).activity().isResumed() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.controller.pause();
        }
        stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), requestCode));
        stack.get(stack.size() - 1).requested = requested;
        activityWindows.add(top().getWindow().getDecorView());
        if (below != null) {
            below.controller.stop();
        }
    }

    /** Finishes the activities from place from up, as a cleared task or top does: none below is resumed. */
    private void finishFrom(int from) {
        while (stack.size() > from) {
            Entry entry = stack.remove(stack.size() - 1);
            entry.activity().finish();
            entry.controller.pause().stop().destroy();
            WindowManagerGlobal.getInstance().closeAll(entry.activity().getActivityToken(), null, null);
        }
    }

    /** Removes finished activities, handing a result to the activity below and resuming it. */
    private boolean popFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.activity().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            gone = entry.activity();
            entry.controller.pause().stop().destroy();
            // as the system does, the windows an activity leaves open (its dialogs) close with it
            WindowManagerGlobal.getInstance().closeAll(entry.activity().getActivityToken(), null, null);
            changed = true;
            if (wasTop && !stack.isEmpty()) {
                Entry below = stack.get(stack.size() - 1);
                if (entry.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(entry.activity());
                    shadowOf(below.activity()).receiveResult(entry.requested, shadow.getResultCode(), shadow.getResultIntent());
                }
                // as the system does, an activity that started another as it finished hands over to
                // that one, and the one below is not resumed in between
                if (!below.activity().isFinishing() && shadowOf(app).peekNextStartedActivity() == null) {
                    below.controller.restart().resume();
                }
            }
        }
        return changed;
    }

    /** Runs the main looper and background work until no activity starts or finishes. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            // background work posts to the main looper: run it until the looper stays quiet 250 ms
            for (int quiet = 0; quiet < 10; quiet++) {
                Thread.sleep(25);
                if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    quiet = 0;
                }
            }
            boolean changed = popFinished();
            Activity top = top();
            // a starter that finished as it started the next one (the last gone) still holds its record
            // (the records are the instrumentation's, shared by all activities)
            Activity starter = top != null ? top : gone;
            ShadowActivity.IntentForResult next = starter == null ? null : shadowOf(starter).getNextStartedActivityForResult();
            Intent plain = next == null ? shadowOf(app).getNextStartedActivity() : null;
            if (next != null) {
                Intent same = shadowOf(app).peekNextStartedActivity();
                if (same != null && same.filterEquals(next.intent)) {
                    shadowOf(app).getNextStartedActivity();
                }
                launch(next.intent, next.requestCode);
                changed = true;
            } else if (plain != null) {
                launch(plain, -1);
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    private void waitFor(long millis) throws Exception {
        for (long left = millis; left > 0; left -= 50) {
            long slice = Math.min(50, left);
            Thread.sleep(slice);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
        }
    }

    /** The window roots on screen, bottom first: the top activity's window and the dialogs over it. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity top = top();
        if (top == null) {
            return roots;
        }
        roots.add(top.getWindow().getDecorView());
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && !activityWindows.contains(root) && root.getVisibility() == View.VISIBLE) {
                roots.add(root);
            }
        }
        return roots;
    }

    /**
     * The windows a tap reaches, top first: as on a device, those over the first modal one (a dialog, the
     * activity) take only the taps on their own views, and a window that takes no touch (a toast) none.
     */
    private List<View> touchRoots() {
        List<View> roots = roots();
        List<View> reached = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) {
            ViewGroup.LayoutParams params = roots.get(i).getLayoutParams();
            int flags = params instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) params).flags : 0;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
                reached.add(roots.get(i));
                if ((flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) {
                    break;
                }
            }
        }
        return reached;
    }

    /** The modal window on top, which takes the keys and the touches (down, move, up). */
    private View topRoot() {
        List<View> roots = touchRoots();
        return roots.isEmpty() ? null : roots.get(roots.size() - 1);
    }

    private View find(String idName) {
        return findNth(idName, 1);
    }

    /** The shown view with that text in the windows a tap reaches, top first. */
    private View findText(String text) {
        for (View root : touchRoots()) {
            View view = withText(root, text);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The n-th shown view with that id name (from 1) in the windows a tap reaches, top first. */
    private View findNth(String idName, int n) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> found = new ArrayList<View>();
        for (View root : touchRoots()) {
            if (id != 0) {
                collect(root, id, found);
            }
        }
        return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
    }

    private void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private void touch(int action) {
        View root = topRoot();
        if (root == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, touchX, touchY, 0);
        if (top() != null && root == top().getWindow().getDecorView()) {
            top().dispatchTouchEvent(event);
        } else {
            root.dispatchTouchEvent(event);
        }
        event.recycle();
    }

    /** Lists the views shown: id name, class, text and whether enabled. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        Activity top = top();
        text.append("[").append(top == null ? "no activity" : top.getClass().getName()).append("]\n");
        for (View root : roots()) {
            list(root, text);
        }
        // a text toast is drawn by the system, in none of the app's windows
        if (ShadowToast.shownToastCount() > toastsListed) {
            toastsListed = ShadowToast.shownToastCount();
            text.append("toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        return text.toString();
    }

    private void list(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        String id = "-";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception unnamed) {
                id = "#" + view.getId();
            }
        }
        boolean leaf = !(view instanceof ViewGroup);
        if (view.getId() != View.NO_ID || view instanceof TextView || leaf) {
            text.append(id).append(' ').append(view.getClass().getSimpleName());
            if (view instanceof TextView) {
                text.append(" \"").append(((TextView) view).getText()).append('"');
            }
            text.append(view.isEnabled() ? "" : " disabled").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                list(group.getChildAt(i), text);
            }
        }
    }

    private void shot(String file) throws Exception {
        List<View> roots = roots();
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            if (root != base && at[0] == 0 && at[1] == 0) {
                at[0] = (base.getWidth() - root.getWidth()) / 2;
                at[1] = (base.getHeight() - root.getHeight()) / 2;
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** Calls the visible GLSurfaceView's renderer as the GL thread would, n frames of 16 ms. */
    private void frames(int n) throws Exception {
        GLSurfaceView surface = null;
        for (View root : roots()) {
            surface = surface != null ? surface : findSurface(root);
        }
        if (surface == null) {
            out.println("no GLSurfaceView shown");
            return;
        }
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(surface);
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false
                        : method.getReturnType().isPrimitive() && method.getReturnType() != void.class ? 0 : null);
        if (renderer != surfaceRenderer) {
            surfaceRenderer = renderer;
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, surface.getWidth(), surface.getHeight());
        }
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private GLSurfaceView findSurface(View view) {
        if (view instanceof GLSurfaceView && view.isShown()) {
            return (GLSurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GLSurfaceView found = findSurface(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
