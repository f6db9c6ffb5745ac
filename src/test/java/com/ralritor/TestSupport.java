package com.ralritor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralritor.http.HttpRequestSession;
import com.ralritor.http.base.HttpRequestEntity;
import com.ralritor.http.base.HttpResponseEntity;
import com.ralritor.server.StubServer;
import com.ralritor.ui.HomeActivity;
import com.ralritor.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the server stand-in, waiting for background work, logging in. */
public final class TestSupport {
	private static int users;

	private TestSupport() {
	}

	/**
	 * Starts the server stand-in once a JVM, on the port that -Ddiandi.host names. Test classes run
	 * in separate Robolectric sandboxes, so its data folder is kept in a system property.
	 */
	public static synchronized File serverData() throws Exception {
		String dir = System.getProperty("diandi.test.data");
		if (dir == null) {
			File data = Files.createTempDirectory("diandi-server").toFile();
			startServer(data);
			dir = data.getPath();
			System.setProperty("diandi.test.data", dir);
		}
		return new File(dir);
	}

	/** The stand-in's stop is kept as a Runnable, a type that every sandbox shares. */
	private static void startServer(File data) {
		StubServer server = StubServer.start(URI.create(System.getProperty("diandi.host")).getPort(), data);
		System.getProperties().put("diandi.test.server", (Runnable) server::stop);
	}

	/** Stops the server stand-in, so that a test can answer on its port, until restartServer. */
	public static void stopServer() {
		((Runnable) System.getProperties().get("diandi.test.server")).run();
	}

	public static void restartServer() throws Exception {
		startServer(serverData());
	}

	/** Lets the test's last answers arrive, then clears the app's static state for the next test. */
	public static void finish() {
		settle();
		((DiandiApplication) RuntimeEnvironment.getApplication()).createDataHelper(0);
		DiandiApplication.user = null;
	}

	/** Runs the main looper until the condition holds; background work runs on its own threads. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Lets queued background work finish and its results reach the main thread. */
	public static void settle() {
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Registers a new account on the server stand-in through the app's client. */
	public static String newAccount(String password) {
		String account = "user" + System.nanoTime() + "_" + (++users);
		HttpResponseEntity answer = call("regist", HttpResponseEntity.class, "account", account, "password",
				password, "email", account + "@example.com");
		if (answer.error_code != 0) {
			fail("regist failed: " + answer.msg);
		}
		return account;
	}

	/** One call to the server through the app's client; the answer, refused or not. */
	@SuppressWarnings("unchecked")
	public static <T extends HttpResponseEntity> T call(String action, Class<T> type, Object... params) {
		HttpRequestEntity request = new HttpRequestEntity(action, type);
		for (int i = 0; i < params.length; i += 2) {
			request.addParam((String) params[i], params[i + 1]);
		}
		final AtomicReference<HttpResponseEntity> answer = new AtomicReference<HttpResponseEntity>();
		HttpRequestSession.getInstance().requestSession(request, new HttpRequestSession.OnRequestCallback() {
			@Override
			public void onSuccess(HttpResponseEntity resp) {
				answer.set(resp);
			}

			@Override
			public void onFailue(int statusCode, HttpResponseEntity entity) {
				answer.set(entity);
			}
		});
		waitUntil(() -> answer.get() != null);
		return (T) answer.get();
	}

	/** Logs in at the launcher as a user would and returns the home screen it opens. */
	public static HomeActivity login(String account, String password) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		HomeActivity home = next(login, HomeActivity.class);
		settle();
		return home;
	}

	/** A new account, logged in: the home screen. */
	public static HomeActivity newUserAtHome() {
		return login(newAccount("secret1"), "secret1");
	}

	/** The first view in the title bar's right slot, such as a screen's OK icon. */
	public static View titleRight(Activity screen) {
		return ((ViewGroup) screen.findViewById(R.id.rightLayout)).getChildAt(0);
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts a view shows, its visible children's joined by the separator. */
	public static String texts(View view, String separator) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i), separator);
				if (!text.isEmpty()) {
					texts.append(texts.length() > 0 ? separator : "").append(text);
				}
			}
		}
		return texts.toString();
	}
}
