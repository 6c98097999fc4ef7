/*
 * Checks that the sign-up screen's login and about buttons each start the expected activity. next
 * verifies the class of the recorded intent and starts that activity.
 */
package com.belledex.euromaster;

import com.belledex.euromaster.activities.AboutTheAppActivity;
import com.belledex.euromaster.activities.LoginActivity;
import com.belledex.euromaster.activities.SignUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belledex.euromaster.Screens.next;
import static com.belledex.euromaster.Screens.tap;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    /** Login opens the login screen, About-the-app the app's pages. */
    @Test
    public void buttonsOpenLoginAndAbout() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        tap(signUp, R.id.login);
        // next consumes the recorded intent, so the second check reads the intent started by the
        // about button.
        next(signUp, LoginActivity.class);
        tap(signUp, R.id.abouttheapp);
        next(signUp, AboutTheAppActivity.class);
    }
}
