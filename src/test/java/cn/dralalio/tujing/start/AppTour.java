/*
 * Drives the app end to end under Robolectric the way a user would: it starts the stub server,
 * builds the manifest's launcher activity, and from then on takes each intent the app queued and
 * builds that activity itself, since Robolectric only records started activities. Every opened
 * screen goes through show, which lets the looper run for 1.5 s, prints the visible texts and
 * those of showing dialogs owned by that screen, and writes a PNG named from the shared counter
 * shot. settle pumps the main looper until a condition holds, so network answers and finish calls
 * land before the next step reads them. visit wraps side trips so that one failing screen only
 * prints an error.
 */
package cn.dralalio.tujing.start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.dralalio.tujing.TestServer;
import com.tourjing.huangmei.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.UserApi;

/**
 * The program's start: the stub server, then the app from the manifest's launcher activity with the manifest's
 * Application. Lets the splash pass and follows each activity that opens, doing what a user would where a screen
 * waits for input; prints each screen's visible texts and writes its picture to target/tour/NN_Name.png.
 * Run: mvn -B test -Dtest=AppTour
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppTour {

    private final File dir = new File("target/tour");
    /**
     * Incremented before use, so the first picture is 01_…; a fresh test instance starts it at
     * zero.
     */
    private int shot;

    @Test
    public void tour() throws Exception {
        System.out.println("stub server: " + TestServer.start());
        dir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        StartTest.host();
        // getLaunchIntentForPackage names the launcher activity; open runs its lifecycle and makes
        // it picture 01.
        Activity a = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Moves the main looper's clock two seconds ahead so that posts the splash delayed by up
        // to that long run, queueing the activity follow picks up.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        a = follow();                                               // the guide (first run)
        click(a, "立即体验");
        Activity login2 = follow();                                 // log in with an SMS code
        type(login2, R.id.reg_phone_et_phone1, "13900000001");
        login2.findViewById(R.id.reg_verify_btn_resend1).performClick();
        // lastCode stays null until the stub server has recorded a code for this number, so the
        // code is read only after this wait.
        settle(() -> UserApi.lastCode("13900000001") != null);
        type(login2, R.id.reg_verify_et_verifycode1, UserApi.lastCode("13900000001")); // the code the SMS brought
        login2.findViewById(R.id.login).performClick();
        // The login screen finishing is the sign that the login answer arrived; only then is the
        // next started activity taken.
        settle(() -> login2.isFinishing());
        Activity home2 = follow();
        home2.findViewById(R.id.home_title_btn_left).performClick();
        Activity setting2 = follow();                               // the profile
        visit(() -> click(setting2, "昵称"));
        visit(() -> home2.findViewById(R.id.home_title_btn_right).performClick());
        for (String button : new String[]{"景区导航", "AI管家", "VR实时监控", "扫二维码"}) {
            visit(() -> click(home2, button));
        }
        // The logout confirmation is the latest dialog, and its ensure button accepts it.
        click(setting2, "退出登录");                                  // log out, then in by password
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        // peek does not consume the intent, so follow still finds it afterwards.
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity again = follow();
        click(again, "使用密码登录");
        Activity login = follow();
        type(login, R.id.login_et_account, "13800000001");
        type(login, R.id.login_et_pwd, "tujing123");
        login.findViewById(R.id.login).performClick();
        settle(() -> login.isFinishing());
        Activity home = follow();                                   // the three tabs
        // Tabs switch inside the same activity, so nothing is started and show is called directly
        // with a note instead of follow.
        home.findViewById(R.id.buttom_shop).performClick();
        show(home, "shop tab");
        home.findViewById(R.id.buttom_setting).performClick();
        show(home, "mine tab");
        home.findViewById(R.id.about).performClick();
        follow();
    }

    /** Does the step, shows the activity it opens, then leaves it (back to the screen the step was on). */
    private void visit(Runnable step) {
        // Catches Throwable, so an AssertionError from follow or a failed click prints with "!!"
        // and the tour goes on.
        try {
            step.run();
            // Finishing and then idling lets the finish be processed before the next step clicks
            // on the screen below.
            follow().finish();
            shadowOf(getMainLooper()).idle();
        } catch (Throwable e) {
            System.out.println("   !! " + e);
        }
    }

    private Activity open(Intent intent) throws Exception {
        // Needs an explicit intent: without a component, getComponent returns null and this
        // throws.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the window visible; passing the intent keeps
        // its extras.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        show(a, null);
        return a;
    }

    /** Opens the activity the app started last. */
    private Activity follow() throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // opened only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity opened");
        }
        return open(next);
    }

    private void show(Activity a, String note) throws Exception {
        long shown = System.currentTimeMillis();
        // A time condition makes settle pump the looper for about 1.5 s, well under its 10 s cap.
        settle(() -> System.currentTimeMillis() - shown > 1500);
        // The third screen of class HomeActivity, for example, is named "03_HomeActivity".
        String name = String.format("%02d_%s", ++shot, a.getClass().getSimpleName());
        System.out.println("\n== " + name + (note == null ? "" : " (" + note + ")"));
        View root = a.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("   " + String.join(" | ", texts));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getOwnerActivity() == a) {
                List<String> dt = new ArrayList<>();
                texts(d.getWindow().getDecorView(), dt);
                System.out.println("   dialog: " + String.join(" | ", dt));
            }
        }
        // Needs a laid-out root; createBitmap throws on zero width or height. The NATIVE graphics
        // mode makes draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void texts(View v, List<String> into) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees add
        // nothing.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty EditText gives its hint in brackets, e.g. hint "Phone" gives "[Phone]";
            // buttons are TextViews, so their labels are listed too.
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "[" + ((EditText) v).getHint() + "]";
            }
            if (t.length() > 0) {
                // Newlines are flattened so that each text stays one segment of the " | " line.
                into.add(t.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /**
     * setText sends no key events; an id that is not an EditText throws ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, String text) {
        StartTest.click(a, text);
    }

    /** Runs the main looper (network answers meanwhile) until the condition holds, for 10 s at most; 1.5 s for none. */
    private static void settle(java.util.function.BooleanSupplier until) {
        // Wall-clock deadline; the condition is checked before each pass, so one already true
        // costs only the final idle.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !until.getAsBoolean()) {
            shadowOf(getMainLooper()).idle();
            try {
                // The 20 ms sleep gives background threads, such as the stub server's answers,
                // real time between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without restoring the interrupt flag.
                return;
            }
        }
        // Runs even after a timeout, so callbacks posted by a late answer are processed; settle
        // itself never fails, and the caller's next step shows it.
        shadowOf(getMainLooper()).idle();
    }
}
