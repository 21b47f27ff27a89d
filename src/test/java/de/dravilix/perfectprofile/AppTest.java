package de.dravilix.perfectprofile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;

import de.dravilix.perfectprofile.global.GlobalData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Base of the app's tests: the device gets an ANDROID_ID (a real device always has one, DeviceKey reads
 * it) before GlobalData, the application, is created.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTest {

    protected GlobalData app;

    @Before
    public void createApp() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "3f2a9c1e7b6d4a50");
        app = (GlobalData) RuntimeEnvironment.getApplication();
    }

    /** Runs what the main thread has queued (the looper is paused). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a card's menu with its overflow button, rebuilds the screen as a rotation does, and hands
     * the menu's answer (the entry picked) to the rebuilt screen, which it returns.
     */
    static <T extends Activity> T answerMenuAfterRebuild(ActivityController<T> screen, View overflow, int entry) {
        overflow.performClick();
        int menu = shadowOf(screen.get()).getNextStartedActivityForResult().requestCode;
        T rebuilt = screen.recreate().get();
        idle();
        shadowOf(rebuilt).callOnActivityResult(menu, Activity.RESULT_OK, new Intent().putExtra("EXTRA_SELECTED", entry));
        idle();
        return rebuilt;
    }

    /** The intent as the other side gets it: the system copies it through a Parcel. */
    static Intent sent(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
