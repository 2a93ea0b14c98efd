/*
 * Starts AfterRegActivity under Robolectric, checks its thank-you image, then steps the main
 * looper's clock around SPLASH_DISPLAY_TIME to show that the login screen opens, and this one
 * finishes, only once that delay has passed.
 */
package com.ralnonor.smartliving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ralnonor.smartliving.activity.AfterRegActivity;
import com.ralnonor.smartliving.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The thank-you screen after registration, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AfterRegTest {

    @Test
    public void showsThankYouThenOpensLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfterRegActivity.class);
        AfterRegActivity screen = Robolectric.buildActivity(AfterRegActivity.class, intent).setup().get();
        View image = screen.findViewById(R.id.activity_submit_iv_1);
        assertTrue(image.isShown());
        // getCreatedFromResId reports which resource the background was loaded from.
        assertEquals(R.drawable.thank_you_reg, shadowOf(image.getBackground()).getCreatedFromResId());

        // 100 ms short of the delay, nothing may have started and the screen must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AfterRegActivity.SPLASH_DISPLAY_TIME - 100));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // The last 100 ms reaches the delay exactly, which must open LoginActivity and finish this
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
