package com.talviren.ixnetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talviren.ixnetix.mall.NumericKeyboard;
import com.talviren.ixnetix.me.MeNumericKeyboard;
import com.talviren.ixnetix.server.BackendServer;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start command (README, "Starting the app"): Robolectric does the device's part for a person at a
 * terminal. tools/start.sh runs it through main(); its name keeps it out of the normal test run.
 */
public class StartApp extends AppTest {

    /** An activity on the back stack, with the intent and request code (-1: none) it was started with. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final IntentForResult start;
        boolean stopped;
        Entry(ActivityController<? extends Activity> c, IntentForResult s) { controller = c; start = s; }
        Activity activity() { return controller.get(); }
    }

    /** A command that cannot be done; its message is all the user needs. */
    private static final class Say extends RuntimeException {
        Say(String message) { super(message); }
    }

    private static final String PERMISSION_NAMES = PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
    private final Deque<Entry> stack = new ArrayDeque<>();
    private final List<View> shown = new ArrayList<>();
    private final Set<SurfaceHolder> surfaces = new HashSet<>(); // the camera previews given their surface
    private Context app;
    private Activity first;
    private int toastsShown;
    private Intent asked; // the system's permission request, answered by grant
    private Activity askedBy;
    private long clock = System.currentTimeMillis();
    private BackendServer server;
    private IntentForResult outside; // the last request to an app outside this one (WeChat, QQ)
    private Activity outsideFrom;

    public static void main(String[] args) {
        Result r = new JUnitCore().run(StartApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("(the process has ended)"))); // quit, or the app's System.exit
        server = startBackend();
        prepareDevice();
        System.out.println("backend at " + server.getBaseUrl());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        launch(new IntentForResult(main.setClassName(app, launchers.get(0).activityInfo.name), -1));
        first = stack.peek().activity();
        settleAndShow();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; ; ) {
            System.out.print("> ");
            line = in.readLine();
            if (System.console() == null) System.out.println(line == null ? "" : line); // a transcript when piped
            if (line == null || line.trim().equals("quit")) break;
            String[] w = line.trim().split("\\s+", 2);
            String rest = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "tap": touch(find(rest)); break;
                    case "hold": hold(find(rest)); break;
                    case "enter": enter(find(rest)); break;
                    case "type": type(rest); break;
                    case "back": back(); break;
                    case "grant": grant(); break;
                    case "wechat": wechat(rest); break;
                    case "qq": qq(rest); break;
                    case "pick": pick(); break;
                    case "show": case "": break;
                    default: throw new Say("commands: tap <id|text|class> [n], hold <id|text|class> [n], type <id> <text>, enter <id>, back, grant, wechat [name], qq <name>, pick, show, quit");
                }
                settleAndShow();
            } catch (Say say) {
                System.out.println("! " + say.getMessage());
            } catch (Throwable t) {
                System.out.print("! the app threw: ");
                t.printStackTrace(System.out);
            }
        }
        server.stop();
    }

    private void launch(IntentForResult start) throws ClassNotFoundException {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(start.intent.getAction())) { // the system's dialog
            asked = start.intent;
            askedBy = stack.peek().activity();
            String[] names = asked.getStringArrayExtra(PERMISSION_NAMES);
            if (Arrays.stream(names).allMatch(n -> app.checkSelfPermission(n) == PackageManager.PERMISSION_GRANTED)) grant();
            else System.out.println("permission asked: " + Arrays.toString(names) + " (grant)");
            return;
        }
        ResolveInfo ri = app.getPackageManager().resolveActivity(start.intent, 0);
        if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
            outside = start;
            outsideFrom = stack.peek().activity();
            String who = toWechatPay(start.intent) ? " (WeChat Pay, a billing stand-in that answers unpaid: wechat)"
                    : toWechat(start.intent) ? " (WeChat; when it asks its user to sign in: wechat <name>)"
                    : Tencent.QQ_PACKAGE.equals(start.intent.getPackage()) ? " (QQ; to sign in as a QQ user: qq <name>)"
                    : start.requestCode >= 0 ? " (the device's picker, camera or crop screen: pick)" : "";
            System.out.println("(an activity outside the app was asked for: " + start.intent + ")" + who);
            return;
        }
        Entry below = stack.peek();
        boolean leave = below != null && !below.activity().isFinishing();
        if (leave) below.controller.pause();
        Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
        System.out.println("-> " + cls.getSimpleName());
        stack.push(new Entry(Robolectric.buildActivity(cls, start.intent), start));
        stack.peek().controller.setup();
        if (leave) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** Starts what the app asked to start and takes off the stack what it finished, until neither is left. */
    private void follow() throws ClassNotFoundException {
        for (boolean changed = true; changed; ) {
            List<IntentForResult> started = new ArrayList<>();
            for (IntentForResult r; (r = shadowOf(first).getNextStartedActivityForResult()) != null; ) started.add(0, r);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            changed = !started.isEmpty();
            for (IntentForResult r : started) launch(r);
            for (Entry e : new ArrayList<>(stack)) {
                if (!e.activity().isFinishing()) continue;
                boolean top = e == stack.peek();
                stack.remove(e);
                if (!e.stopped) e.controller.pause();
                Entry below = stack.peek();
                if (top && below != null) {
                    if (e.start.requestCode >= 0) {
                        shadowOf(below.activity()).receiveResult(e.start.intent, shadowOf(e.activity()).getResultCode(),
                                shadowOf(e.activity()).getResultIntent());
                    }
                    below.controller.restart().resume();
                    below.stopped = false;
                }
                if (!e.stopped) e.controller.stop();
                e.controller.destroy();
                changed = true;
            }
        }
    }

    /** Runs the main looper on the real clock until the screen has held still a moment (5 s at most). */
    private void settleAndShow() throws Exception {
        String last = null;
        for (long end = System.currentTimeMillis() + 5000, since = 0; ; Thread.sleep(20)) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
            clock = now;
            follow();
            if (!stack.isEmpty()) giveSurfaces(stack.peek().activity().getWindow().getDecorView(), surfaces);
            String s = screen();
            if (now > end || (s.equals(last) && now - since >= 600)) break;
            if (!s.equals(last)) {
                last = s;
                since = now;
            }
        }
        if (ShadowToast.shownToastCount() != toastsShown) System.out.println("toast: " + ShadowToast.getTextOfLatestToast()); // the app reuses one Toast
        toastsShown = ShadowToast.shownToastCount();
        System.out.print(last);
    }

    /** The dialog over the top activity, if one shows: then it is the window the user sees. */
    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context c = dialogs.get(i).getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (dialogs.get(i).isShowing() && (!(c instanceof Activity) || c == stack.peek().activity())) return dialogs.get(i);
        }
        return null;
    }

    /** A popup window over the top activity, if one shows. */
    private PopupWindow topPopup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p == null || !p.isShowing() || p.getContentView() == null) return null;
        Context c = p.getContentView().getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c == stack.peek().activity() ? p : null;
    }

    private String screen() {
        shown.clear();
        if (stack.isEmpty()) return "== (no activity: the app has ended)\n";
        Dialog d = topDialog();
        PopupWindow p = d == null ? topPopup() : null;
        StringBuilder sb = new StringBuilder("== " + stack.peek().activity().getClass().getSimpleName()
                + (d != null ? ", a dialog:\n" : p != null ? ", a popup:\n" : "\n"));
        dump(d != null ? d.getWindow().getDecorView() : p != null ? p.getContentView() : stack.peek().activity().getWindow().getDecorView(), 0, sb);
        return sb.toString();
    }

    /** Lists each shown view that has an id, a text, a description or takes taps, numbered and indented. */
    private void dump(View v, int depth, StringBuilder sb) {
        if (!v.isShown()) return;
        String id = idName(v), text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (text.isEmpty() && v instanceof EditText && ((EditText) v).getHint() != null) text = "hint: " + ((EditText) v).getHint();
        if (id != null || !text.isEmpty() || v.getContentDescription() != null || v.isClickable()) {
            shown.add(v);
            sb.append(String.format("%3d ", shown.size())).append("  ".repeat(depth++))
                    .append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (!text.isEmpty()) sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
            if (v.getContentDescription() != null) sb.append(" desc=\"").append(v.getContentDescription()).append('"');
            if (v instanceof Checkable && ((Checkable) v).isChecked()) sb.append(" (checked)");
            sb.append(v.isEnabled() ? "\n" : " (disabled)\n");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth, sb);
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        if (v.getId() >>> 24 == 0) return "#" + v.getId(); // set in code, not a resource
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    /** The shown view whose id name, text, description or class is `what`; "what n" picks the n-th of several. */
    private View find(String what) {
        List<View> hits = matches(what);
        int n = 0, space = what.lastIndexOf(' ');
        if (hits.isEmpty() && space > 0 && what.substring(space + 1).matches("\\d+")) {
            n = Integer.parseInt(what.substring(space + 1));
            hits = matches(what.substring(0, space));
        }
        if (hits.size() > 1 && n == 0) System.out.println("(" + hits.size() + " match; the first is used, add a number for another)");
        if (Math.max(n, 1) > hits.size()) throw new Say("not on the screen: " + what);
        return hits.get(Math.max(n, 1) - 1);
    }

    private List<View> matches(String what) {
        List<View> hits = new ArrayList<>();
        for (View v : shown) {
            if (what.equals(idName(v)) || what.equals(v.getClass().getSimpleName()) || (v.getContentDescription() != null && what.contentEquals(v.getContentDescription()))
                    || (v instanceof TextView && what.equals(((TextView) v).getText().toString()))) hits.add(v);
        }
        return hits;
    }

    /** A tap lands on the view or its nearest ancestor that takes taps, as a finger would. */
    private void touch(View target) {
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (v.isClickable()) {
                if (!v.isEnabled()) throw new Say("the view is disabled");
                v.performClick();
                return;
            }
        }
        throw new Say("nothing there takes a tap");
    }

    /** A long press lands on the view or its nearest ancestor that takes one; a list's row goes to the list. */
    private void hold(View target) {
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView && ((AdapterView<?>) v.getParent()).getOnItemLongClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (v.isLongClickable()) {
                if (!v.isEnabled()) throw new Say("the view is disabled");
                v.performLongClick();
                return;
            }
        }
        throw new Say("nothing there takes a long press");
    }

    /**
     * The soft keyboard's action key on a text field: the field's IME action (search, done...). A
     * field with no listener for it gets the Enter key's down and up, as TextView hands them on.
     */
    private void enter(View v) {
        if (!(v instanceof EditText)) throw new Say("not a text field");
        focus(v);
        int action = ((EditText) v).getImeOptions() & EditorInfo.IME_MASK_ACTION;
        ((EditText) v).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
    }

    private void type(String rest) {
        String[] w = rest.split(" ", 2);
        View v = find(w[0]);
        if ((v instanceof NumericKeyboard || v instanceof MeNumericKeyboard) && w.length > 1 && w[1].matches("\\d+")) { // the pay password's number pad
            pressDigits(v, w[1]);
            return;
        }
        if (!(v instanceof EditText)) throw new Say(w[0] + " is not a text field");
        focus(v);
        ((EditText) v).setText(w.length > 1 ? w[1] : "");
        ((EditText) v).setSelection(((EditText) v).length());
    }

    /** The field takes the focus, as a tap into it would; in the activity's window, the activity reports it as its focus. */
    private void focus(View v) {
        v.requestFocus();
        if (v.getRootView() == stack.peek().activity().getWindow().getDecorView()) shadowOf(stack.peek().activity()).setCurrentFocus(v);
    }

    private void back() {
        if (stack.isEmpty()) throw new Say("the app has ended");
        if (topDialog() != null) topDialog().onBackPressed();
        else if (topPopup() != null) topPopup().dismiss();
        else stack.peek().activity().onBackPressed();
    }

    private static boolean toWechat(Intent intent) {
        return intent.getComponent() != null && WECHAT.equals(intent.getComponent().getPackageName());
    }

    private static boolean toWechatPay(Intent intent) {
        return toWechat(intent) && WECHAT_PAY.equals(intent.getComponent().getClassName());
    }

    /**
     * Answers as the WeChat app does when its user agrees to the app's sign-in request; a payment
     * request gets WeChat Pay's stand-in answer, unpaid.
     */
    private void wechat(String name) {
        if (outside == null || !toWechat(outside.intent)) throw new Say("WeChat was asked for nothing");
        if (toWechatPay(outside.intent)) {
            outside = null;
            wechatPayAnswer(null, false);
            return;
        }
        if (name.isEmpty()) throw new Say("wechat <name>: the WeChat user who signs in");
        outside = null;
        wechatSignInAnswer(server, name); // WeChat starts the app's WXEntryActivity, which follow() brings up
    }

    /** Answers as the QQ app does when its user agrees to the app's login request. */
    private void qq(String name) throws Exception {
        if (outside == null || !Tencent.ACTION_LOGIN.equals(outside.intent.getAction())) throw new Say("QQ was asked for no login");
        if (name.isEmpty()) throw new Say("qq <name>: the QQ user who logs in");
        IntentForResult asked = outside;
        outside = null;
        shadowOf(outsideFrom).receiveResult(asked.intent, Activity.RESULT_OK, qqSignInAnswer(name));
    }

    /**
     * Answers the device's gallery, camera or crop screen, as its user would: with a small video where
     * a video was asked for, else a small picture; written where the app named an output, else a new file.
     */
    private void pick() throws Exception {
        if (outside == null || outside.requestCode < 0 || toWechat(outside.intent)
                || Tencent.QQ_PACKAGE.equals(outside.intent.getPackage())) throw new Say("no picker or camera is asked for");
        IntentForResult asked = outside;
        outside = null;
        Intent want = Intent.ACTION_CHOOSER.equals(asked.intent.getAction()) ? asked.intent.getParcelableExtra(Intent.EXTRA_INTENT) : asked.intent;
        boolean video = MediaStore.ACTION_VIDEO_CAPTURE.equals(want.getAction()) || String.valueOf(want.getType()).startsWith("video/");
        boolean named = want.hasExtra(MediaStore.EXTRA_OUTPUT);
        File file = named ? output(want) : new File(app.getExternalCacheDir(), "picked-" + System.currentTimeMillis() + (video ? ".mp4" : ".png"));
        if (video) {
            video(file);
        } else {
            Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(0x2E, 0x86, 0xC1));
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        shadowOf(outsideFrom).receiveResult(asked.intent, Activity.RESULT_OK, named ? null : new Intent().setData(Uri.fromFile(file)));
    }

    /** Answers as the system's permission dialog does: with the result of the activity it started. */
    private void grant() {
        if (asked == null) throw new Say("no permission is asked for");
        String[] names = asked.getStringArrayExtra(PERMISSION_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        Intent request = asked;
        asked = null;
        shadowOf(askedBy).receiveResult(request, Activity.RESULT_OK, answer);
    }
}
