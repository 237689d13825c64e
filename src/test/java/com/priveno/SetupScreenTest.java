/*
 * Starts the setup activity under two screen-size qualifiers and checks its views. At 320x480 dp
 * the useonlybigscreen_id hint is shown and both buttons react; at 720x1280 dp the hint is gone.
 * The activate button must start an activity with the input method settings action. The select
 * button must stay silent while the input method service exists, and show the
 * not_possible_im_picker toast once that service is removed from the shadow context.
 */
package com.priveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.solnora.ime.zangwen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

/**
 * The setup screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {
    /**
     * Runs the activity through create, start and resume with setup(), so each test gets a fresh,
     * laid-out window.
     */
    private static Activity start() {
        return Robolectric.buildActivity(UyghurMainWindow.class).setup().get();
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void smallScreenShowsHintAndButtonsAct() {
        Activity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.useonlybigscreen_id).getVisibility());

        activity.findViewById(R.id.uyghur_activate_btn_id).performClick();
        // Reads the intent the click queued on the application's shadow. If no activity was
        // started this is null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, intent.getAction());

        activity.findViewById(R.id.uyghur_select_btn_id).performClick();
        assertNull(ShadowToast.getLatestToast());
        ShadowContextImpl context = Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
        // Removing the service changes what the next click of the same button does: it must now
        // produce the toast.
        context.removeSystemService(Context.INPUT_METHOD_SERVICE);
        activity.findViewById(R.id.uyghur_select_btn_id).performClick();
        assertEquals(activity.getString(R.string.not_possible_im_picker), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp-mdpi")
    public void largeScreenHidesHint() {
        assertEquals(View.GONE, start().findViewById(R.id.useonlybigscreen_id).getVisibility());
    }
}
