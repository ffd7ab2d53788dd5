package me.welretor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.welretor.activity.MainTabActivity;
import me.welretor.stub.ApiServerStub;
import me.welretor.ui.PreferencesFragment;

import static org.junit.Assert.assertTrue;

/**
 * The start: from the launcher through the splash and the encryption setup to the main screen
 * with the settings. Also the README's start command: it prints the texts the main screen shows
 * and writes a picture of it to target/main-screen.png (drawn with -Drobolectric.graphicsMode=NATIVE).
 * The screen is tall enough for every setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1300dp")
public class StartAppTest {

    private ApiServerStub server;

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.startApiServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherLeadsToSettingsOnMainScreen() throws Exception {
        MainTabActivity main = AppLauncher.launchUntil(MainTabActivity.class);
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof PreferencesFragment);

        View root = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Main screen shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertTrue(texts.toString(), texts.contains("Version 8.3.0"));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
