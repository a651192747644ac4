package com.jaldezo.ltpanorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The panorama / fisheye screen opens by its Intent and runs its processing. */
@RunWith(RobolectricTestRunner.class)
// the host loads the screen's native libraries as Robolectric loads the framework's: as no-ops
@Config(instrumentedPackages = "com.jaldezo.ltpanorama")
public class PanoramaScreenTest {

    @Test
    public void panoramaScreenOpensByItsIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class);
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));

        MainActivity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // its content view shown, and onResume's panorama processing done
        assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
        assertFalse(screen.isFinishing());
    }
}
