package com.solsara.box.kunshi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qitong.ckpbx.R;
import com.solsara.box.kunshi.act.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): the PBX stand-in and the app as Android starts it, the application
 * class and the manifest's launcher activity through their real lifecycle. Prints the texts the screen
 * shows and writes a PNG of it under app/target/. With -Dstart.user and -Dstart.password it logs in on
 * the form and does the same for the screen that follows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        idle();
        show(screen);
        String user = System.getProperty("start.user");
        if (user != null && screen instanceof LoginActivity) {
            final LoginActivity login = (LoginActivity) screen;
            setField(login, 1, user);
            setField(login, 2, System.getProperty("start.password", ""));
            login.findViewById(R.id.bottunShapeView).performClick();
            waitFor("the login's outcome", () -> login.isFinishing()
                    || ShadowToast.getTextOfLatestToast() != null);
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get());
            }
        }
    }

    /** Types into the n-th input row of the login form (0 is the hidden server address). */
    private static void setField(LoginActivity login, int row, String text) {
        ViewGroup rows = (ViewGroup) login.findViewById(R.id.loginLin);
        ((TextView) rows.getChildAt(row).findViewById(R.id.ed_content)).setText(text);
    }

    private static void show(Activity screen) throws Exception {
        idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
