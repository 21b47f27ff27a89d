/*
 * Starts the app through the launcher intent its manifest declares, checks that the action bar
 * shows the tabs Profiles, Rules, Locations, Protocol and More in that order, prints the text of
 * each profile row that has been laid out, and renders the whole window into a 480x800 PNG.
 */
package de.dravilix.perfectprofile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: the launcher activity named in the manifest, with GlobalData as the
 * application. Prints the tab titles and the rows of the first page and writes target/main-screen.png.
 * This is also the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void startsToMainScreenWithFiveTabs() throws Exception {
        // The launcher is looked up, not named, so the test follows whichever activity the
        // manifest marks as launcher; if none is declared, launch is null and the next line
        // throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // the tabs and the list exist; the cast needs an AppCompatActivity because
        // getSupportActionBar is used below.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        ActionBar bar = activity.getSupportActionBar();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            titles.add(String.valueOf(bar.getTabAt(i).getText()));
        }
        System.out.println("Tabs: " + titles);
        // Comparing the whole List.toString makes order count: a reordered, missing or renamed tab
        // fails here.
        assertEquals("[Profiles, Rules, Locations, Protocol, More]", titles.toString());

        RecyclerView list = activity.findViewById(R.id.profile_list);
        // Only rows the RecyclerView has laid out as child views are printed, not every item its
        // adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Row " + (i + 1) + ": " + texts(list.getChildAt(i)));
        }

        View root = activity.getWindow().getDecorView();
        // The decor view is measured with EXACTLY specs and laid out by hand at 480x800 so the
        // picture does not depend on the emulated screen; pixels are only real because of the
        // native graphics mode on the class.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target directory must already
        // exist or FileOutputStream throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Joins the text of every TextView in the subtree, depth first, each followed by a space; a
     * view that is neither a TextView nor a ViewGroup adds an empty string.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
