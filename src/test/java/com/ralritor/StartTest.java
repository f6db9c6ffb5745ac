/*
 * Checks that the app's launcher entry opens the login screen, and that this screen has its
 * account and password fields, its login and register buttons, and its title.
 */
package com.ralritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralritor.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheLoginScreen() {
		// The launch intent comes from the manifest's launcher entry. Without one it is null, and
		// the next line throws instead of failing the assertion.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralritor");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its layout is inflated
		// before the views are looked up.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(login.findViewById(R.id.account) instanceof EditText);
		assertTrue(login.findViewById(R.id.password) instanceof EditText);
		assertTrue(login.findViewById(R.id.login) instanceof Button);
		assertTrue(login.findViewById(R.id.regist) instanceof Button);
		// The text must match exactly, including the spaces.
		assertEquals("登   录", ((TextView) login.findViewById(R.id.titleLabel)).getText().toString());
	}
}
