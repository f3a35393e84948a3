/*
 * Drives the first-run walkthrough under Robolectric. lastPage grants permissions, launches the
 * guide, swipes through its six pages while checking the dot row and the hidden start button, and
 * returns the guide on its last page. The two tests build on that page: one presses the start
 * button and follows it to MainActivity; the other presses log-in, takes the LoginActivity intent,
 * registers an e-mail account, signs in on that screen and expects MainActivityNEW to be started
 * next.
 */
package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The first-run walkthrough, opened by name: its pages, dots and the last page's two ways on. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest extends AppTestBase {

	/**
	 * The loop starts at page 1 because page 0 shows on launch, and it checks the button before
	 * each move, so pages 0 to 4 are seen with it GONE. For page 3, dot 3 must be selected and dot
	 * 2 not.
	 */
	private static Activity lastPage() throws Exception {
		grantPermissions();
		Activity guide = launch(new Intent(app(), GuideActivity.class));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.guide_dots);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(6, dots.getChildCount());
		for (int page = 1; page < 6; page++) {
			assertEquals(View.GONE, guide.findViewById(R.id.guide_btn).getVisibility());
			pager.setCurrentItem(page);
			// Lets the page change run before the dots are read.
			idle(300);
			assertTrue(dots.getChildAt(page).isSelected());
			assertFalse(dots.getChildAt(page - 1).isSelected());
		}
		assertEquals(guide.getString(R.string.guide_viewPager_6), ((TextView) guide.findViewById(R.id.tv_guide_1)).getText().toString());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_btn).getVisibility());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_btn_login).getVisibility());
		return guide;
	}

	@Test
	public void theLastPageStartsTheFirstMainScreen() throws Exception {
		Activity guide = lastPage();
		guide.findViewById(R.id.guide_btn).performClick();

		// The guide finishes as part of the click itself, before the next screen is followed.
		assertTrue(guide.isFinishing());
		Activity main = follow(guide, MainActivity.class, 5000);
		assertEquals(MainActivity.class, main.getClass());
		assertEquals(View.VISIBLE, main.findViewById(R.id.start_speed_btn).getVisibility());
	}

	@Test
	public void theLastPageOpensLogInFromTheGuide() throws Exception {
		Activity guide = lastPage();
		guide.findViewById(R.id.guide_btn_login).performClick();

		// Only the intent is recorded, so the test launches LoginActivity from it itself.
		Intent login = Shadows.shadowOf(guide).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The extra defaults to false here, so an intent without it fails the check.
		assertTrue(login.getBooleanExtra("guide", false));
		assertTrue(guide.isFinishing());

		// signing in there goes on to the main screen
		LoginActivityTest.registerEmail("guide@example.org", "secret1");
		// The account has to exist on the server before this screen signs in with it.
		Activity screen = launch(login);
		LoginActivityTest.type(screen, R.id.login_user_name, "guide@example.org");
		LoginActivityTest.type(screen, R.id.login_user_pwd, "secret1");
		screen.findViewById(R.id.login_btn_login_activity).performClick();
		MainActivityNEWVpnTest.until(screen::isFinishing);
		assertEquals(MainActivityNEW.class.getName(),
				Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
