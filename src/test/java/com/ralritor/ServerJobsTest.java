/*
 * Robolectric tests drive the app's account screens and its HttpRequestSession against a local
 * account server whose data folder is `server`. They check toasts, the saved "user" preference,
 * DiandiApplication.user and the files the server stores. Server-side state is seeded or read with
 * TestSupport.call, using endpoint names such as "login", "userinfo_input", "shopinfo_input" and
 * "get_user_returns". Network replies arrive in the background, so each step that needs one is
 * followed by waitUntil on a visible effect: the latest toast, a screen finishing, or a list
 * count. Private helpers at the bottom chain the UI steps: open a screen, type fields, tap, then
 * follow the next started activity.
 */
package com.ralritor;

import static com.ralritor.TestSupport.call;
import static com.ralritor.TestSupport.login;
import static com.ralritor.TestSupport.newAccount;
import static com.ralritor.TestSupport.newUserAtHome;
import static com.ralritor.TestSupport.next;
import static com.ralritor.TestSupport.text;
import static com.ralritor.TestSupport.titleRight;
import static com.ralritor.TestSupport.type;
import static com.ralritor.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralritor.entitys.UserMemberDetail;
import com.ralritor.http.HttpRequestSession;
import com.ralritor.http.base.HttpUrls;
import com.ralritor.http.entity.ShopResponse;
import com.ralritor.http.entity.UserDataReturnsResponse;
import com.ralritor.http.entity.UserResponse;
import com.ralritor.ui.AddMemberActivity;
import com.ralritor.ui.HomeActivity;
import com.ralritor.ui.LoginActivity;
import com.ralritor.ui.MemberManagerListActivity;
import com.ralritor.ui.ModifyPasswordActivity;
import com.ralritor.ui.MyDiandiActivity;
import com.ralritor.ui.RegistActivity;
import com.ralritor.ui.SetShopInfoActivity;
import com.ralritor.ui.SetUserInfoActivity;
import com.ralritor.ui.SettingActivity;
import com.ralritor.userdata.MemberTableHelper;
import com.ralritor.userdata.UserDataHelper;
import com.ralritor.utils.DiandiLocalDataUtil;
import com.ralritor.utils.FileUtils;
import com.ralritor.utils.MD5Util;
import com.ralritor.utils.MyUncaughtExceptionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** The jobs that talk to the account server, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/** A real 1x1 PNG. */
	private static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

	/**
	 * Folder holding the server's files; uploaded paths such as "res/upload/..." and the version
	 * file resolve against it.
	 */
	private File server;

	@Before
	public void setUp() throws Exception {
		// Fetched again before each test, so every test resolves server paths against the folder
		// TestSupport reports.
		server = TestSupport.serverData();
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, even a failing one.
		TestSupport.finish();
	}

	@Test
	public void registerRefusesBadFields() {
		RegistActivity reg = openRegist(openLogin());
		// Each row holds account, password, repeat, email and the expected toast. The blank
		// account " " getting the empty-account message shows the account is trimmed before that
		// check. Five characters is one short of the six-character minimum, and "a@b" is refused
		// as an email.
		String[][] cases = { { " ", "secret1", "secret1", "a@b.com", "账号不能为空" },
				{ "someone", "12345", "12345", "a@b.com", "密码长度不能小于6位" },
				{ "someone", "secret1", "secret2", "a@b.com", "确认密码跟密码输入一致" },
				{ "someone", "secret1", "secret1", "a@b", "邮箱输入格式错误" } };
		for (String[] c : cases) {
			fillRegist(reg, c[0], c[1], c[2], c[3]);
			// Read right after the tap with no wait: these checks happen on the device and send no
			// request.
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// Lets any queued work run, so a late reply that finished the screen would show up here.
		TestSupport.settle();
		assertFalse(reg.isFinishing());
	}

	@Test
	public void registerThenLogInAtOnce() {
		LoginActivity login = openLogin();
		RegistActivity reg = openRegist(login);
		// Taken now so the registration result can be fed back to this login screen at the end of
		// the test.
		Intent started = shadowOf(login).getNextStartedActivity();
		// newAccount already made this name on the server, so the server refuses it and the
		// refusal arrives as a toast after the reply.
		fillRegist(reg, newAccount("secret1"), "secret1", "secret1", "a@b.com");
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("注册失败:"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("账号已存在"));
		assertFalse(reg.isFinishing());

		String account = "new" + System.nanoTime();
		// nanoTime keeps the name unique. The surrounding spaces must be trimmed away, as the
		// result extra at the next asserts shows.
		fillRegist(reg, " " + account + " ", "secret1", "secret1", "me@example.com");
		waitUntil(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals(account, shadowOf(reg).getResultIntent().getStringExtra("account"));
		assertEquals("secret1", shadowOf(reg).getResultIntent().getStringExtra("password"));
		// Delivering the result makes LoginActivity log in with the returned account and password,
		// which homeAfter waits for.
		shadowOf(login).receiveResult(started, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		homeAfter(login);
		assertEquals(account, DiandiApplication.user.account);
	}

	@Test
	public void logInSavesUserMakesDatabaseAndLoadsShop() {
		String account = newAccount("secret1");
		// The id comes from a direct server login, and a shop is made on the server, so the app
		// has to fetch that shop after its own login.
		int id = userId(account, "secret1");
		call("shopinfo_input", ShopResponse.class, "userid", id, "shopname", "小花店");

		// A wrong password must start no screen and leave the user unset.
		LoginActivity bad = tapLogin(account, "wrong12");
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败:"));
		assertEquals("登录失败:账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(bad).peekNextStartedActivity());
		assertNull(DiandiApplication.user);

		login(account, "secret1");
		assertEquals(id, DiandiApplication.user.id);
		// Logging in creates the per-user database file.
		assertTrue(UserDataHelper.getUserDBFile(id).exists());
		// The shop arrives after the user, so it needs its own wait.
		waitUntil(() -> DiandiApplication.user.shop != null);
		assertEquals("小花店", DiandiApplication.user.shop.name);
		// The "user" entry in the "diandi" preferences is checked only for substrings, so its
		// format is not pinned down.
		String saved = prefs("diandi").getString("user", "");
		assertTrue(saved, saved.contains(account) && saved.contains("小花店"));
	}

	@Test
	public void startWithSavedLoginRefreshesUserAndShop() {
		newUserAtHome();
		int id = DiandiApplication.user.id;
		// Changes made on the server after the login. Clearing the in-memory user and rerunning
		// onCreate then acts like a fresh start with the saved login.
		call("userinfo_input", UserResponse.class, "userid", id, "nick", "新名字", "gender", 1);
		call("shopinfo_input", ShopResponse.class, "userid", id, "shopname", "新店");
		DiandiApplication.user = null;
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Cleared first so that the instanceof check proves onCreate itself installs
		// MyUncaughtExceptionHandler. The earlier handler is restored in finally so later tests
		// keep it.
		Thread.setDefaultUncaughtExceptionHandler(null);
		try {
			((DiandiApplication) RuntimeEnvironment.getApplication()).onCreate();
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyUncaughtExceptionHandler);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// The id is back at once from the saved login, while the new name and shop come later from
		// the server.
		assertEquals(id, DiandiApplication.user.id);
		waitUntil(() -> "新名字".equals(DiandiApplication.user.name) && DiandiApplication.user.shop != null);
		assertEquals("新店", DiandiApplication.user.shop.name);
		// Lets the refreshed user be written back to the preferences before they are read.
		TestSupport.settle();
		String saved = prefs("diandi").getString("user", "");
		assertTrue(saved, saved.contains("新名字") && saved.contains("新店"));
	}

	/** Nothing in the app opens MemberManagerListActivity: the test opens it directly. */
	@Test
	public void memberListFromServerUnderLetterHeaders() {
		HomeActivity home = newUserAtHome();
		addMember(home, "张三");
		addMember(home, "赵四");
		addMember(home, "李四");
		// The list screen's rows come from this backup.
		backup(openSettings(home));
		MemberManagerListActivity screen = Robolectric.buildActivity(MemberManagerListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Five rows: three members plus two letter headers.
		waitUntil(() -> list.getAdapter().getCount() == 5);
		// 李四 sits under L, and 张三 then 赵四 under Z.
		assertEquals(Arrays.asList("L", "李四", "Z", "张三", "赵四"), rows(list));
		List<String> cached = new ArrayList<String>();
		// The list is also cached locally, in the same order as shown.
		for (UserMemberDetail m : DiandiLocalDataUtil.readMemberCache()) {
			cached.add(m.name);
		}
		assertEquals(Arrays.asList("李四", "张三", "赵四"), cached);

		Dialog loading = ShadowDialog.getLatestDialog();
		// Built with create() only. It must show the five cached rows at once, without opening a
		// new loading dialog.
		MemberManagerListActivity again = Robolectric.buildActivity(MemberManagerListActivity.class).create().get();
		assertSame("no loading dialog over the cached rows", loading, ShadowDialog.getLatestDialog());
		assertEquals(5, ((ListView) again.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void settingsShowUserAndLogOut() {
		String account = newAccount("secret1");
		// The nick is set on the server before login, so the settings screen must show it.
		call("userinfo_input", UserResponse.class, "userid", userId(account, "secret1"), "nick", "王店长", "gender", 0);
		ActivityController<HomeActivity> home = homeAfter(tapLogin(account, "secret1"));
		SettingActivity settings = openSettings(home.get());
		assertEquals("王店长", text(settings, R.id.name));
		assertEquals("登录账号：" + account, text(settings, R.id.accout));

		settings.findViewById(R.id.logout).performClick();
		// Logging out asks first; confirm taps the positive button.
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		Intent logout = shadowOf(settings).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), logout.getComponent().getClassName());
		assertEquals("logout", logout.getStringExtra("type"));
		assertTrue(settings.isFinishing());
		// The logout intent goes to the existing home screen, which must open LoginActivity,
		// finish itself and clear both the saved and the in-memory user.
		home.newIntent(logout);
		next(home.get(), LoginActivity.class);
		assertTrue(home.get().isFinishing());
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
		assertNull(prefs("diandi").getString("user", null));
		assertNull(DiandiApplication.user);
	}

	@Test
	public void changePassword() {
		String account = newAccount("secret1");
		SettingActivity settings = openSettings(login(account, "secret1"));
		settings.findViewById(R.id.modifyPassword).performClick();
		ModifyPasswordActivity screen = next(settings, ModifyPasswordActivity.class);
		// The length and mismatch checks toast at once; only the wrong old password, refused by
		// the server, needs a wait.
		fillPasswords(screen, "secret1", "12345", "12345");
		assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
		fillPasswords(screen, "secret1", "secret2", "secret3");
		assertEquals("确认密码跟密码输入一致", ShadowToast.getTextOfLatestToast());
		fillPasswords(screen, "wrong11", "secret2", "secret2");
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("修改密码失败"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("原密码错误"));
		// A refused change keeps the screen open.
		assertFalse(screen.isFinishing());
		fillPasswords(screen, "secret1", "secret2", "secret2");
		waitUntil(screen::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

		// The old password must now fail. tapLogin does not wait, so the toast is awaited here.
		tapLogin(account, "secret1");
		waitUntil(() -> "登录失败:账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login(account, "secret2");
		assertEquals(account, DiandiApplication.user.account);
	}

	@Test
	public void editUserInfoAndShopInfoWithPictures() throws Exception {
		HomeActivity home = newUserAtHome();
		SettingActivity settings = openSettings(home);
		settings.findViewById(R.id.userItem).performClick();
		SetUserInfoActivity user = next(settings, SetUserInfoActivity.class);
		assertEquals(DiandiApplication.user.account, text(user, R.id.account));
		type(user, R.id.name, "王小明");
		type(user, R.id.mobile, "13800000000");
		type(user, R.id.introduce, "卖花的");
		// Cropping writes the PNG bytes into the crop output, and those same bytes must end up on
		// the server.
		byte[] head = pickAndCrop(user, PNG, Activity.RESULT_OK);
		// a second picture whose crop is cancelled leaves the first one shown and to be uploaded
		pickAndCrop(user, null, Activity.RESULT_CANCELED);
		// The title bar's right button submits the form.
		titleRight(user).performClick();
		waitUntil(user::isFinishing);
		assertEquals("王小明", DiandiApplication.user.name);
		assertEquals("13800000000", DiandiApplication.user.mobile);
		assertTrue(DiandiApplication.user.head.startsWith("res/upload/"));
		// The saved head is a path relative to the server folder, and the file there holds exactly
		// the cropped bytes.
		assertArrayEquals(head, Files.readAllBytes(new File(server, DiandiApplication.user.head).toPath()));

		home.findViewById(R.id.mydiandi).performClick();
		MyDiandiActivity my = next(home, MyDiandiActivity.class);
		// The first child of the right title layout is the text that opens the shop settings.
		View settingText = ((ViewGroup) my.findViewById(R.id.rightLayout)).getChildAt(0);
		assertEquals("设置", ((TextView) settingText).getText().toString());
		settingText.performClick();
		SetShopInfoActivity shop = next(my, SetShopInfoActivity.class);
		type(shop, R.id.name, "小花店");
		type(shop, R.id.address, "花街1号");
		type(shop, R.id.business, "鲜花");
		// Four zero bytes are appended so the logo's bytes differ from the head's.
		byte[] logo = pickAndCrop(shop, Arrays.copyOf(PNG, PNG.length + 4), Activity.RESULT_OK);
		pickAndCrop(shop, null, Activity.RESULT_CANCELED);
		titleRight(shop).performClick();
		waitUntil(shop::isFinishing);
		assertEquals("小花店", DiandiApplication.user.shop.name);
		assertEquals("花街1号", DiandiApplication.user.shop.address);
		assertArrayEquals(logo, Files.readAllBytes(new File(server, DiandiApplication.user.shop.logo).toPath()));
		String saved = prefs("diandi").getString("user", "");
		// Both uploaded paths must be kept in the saved user.
		assertTrue(saved, saved.contains(DiandiApplication.user.head) && saved.contains(DiandiApplication.user.shop.logo));
	}

	@Test
	public void failedUploadOrCancelledCropKeepsTheHead() {
		String account = newAccount("secret1");
		// Sets an existing head on the server that must survive both rounds.
		call("userinfo_input", UserResponse.class, "userid", userId(account, "secret1"), "gender", 0, "head", "res/upload/old.png");
		SettingActivity settings = openSettings(login(account, "secret1"));
		// With RESULT_OK but no bytes written, the upload is tried and fails, giving two toasts.
		// With RESULT_CANCELED no upload is tried, giving one toast.
		for (int result : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED }) {
			settings.findViewById(R.id.userItem).performClick();
			SetUserInfoActivity user = next(settings, SetUserInfoActivity.class);
			type(user, R.id.name, "名字" + result);
			pickAndCrop(user, null, result);
			// Counted before submitting, so only this round's toasts are compared.
			int toasts = ShadowToast.shownToastCount();
			titleRight(user).performClick();
			waitUntil(user::isFinishing);
			assertEquals("名字" + result, DiandiApplication.user.name);
			assertEquals("res/upload/old.png", DiandiApplication.user.head);
			// the failed upload adds its toast before 提交成功
			assertEquals(result == Activity.RESULT_OK ? 2 : 1, ShadowToast.shownToastCount() - toasts);
			assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(ShadowToast.showedToast("上传头像失败"));
	}

	@Test
	public void versionCheck() throws Exception {
		HomeActivity home = newUserAtHome();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		SettingActivity settings = openSettings(home);
		settings.findViewById(R.id.versioncheck).performClick();
		// Before the version file is written, the server reports the installed version as the
		// newest.
		waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		File props = new File(server, "version.properties");
		File apk = new File(server, "update-test.apk");
		try {
			// Code 99 is treated as newer, so the server offers an update naming update-test.apk.
			Files.write(props.toPath(), ("version_code=99\nversion_name=9.9\nversion_title=New\nversion_msg=Fixes\n"
					+ "apk=update-test.apk\n").getBytes(StandardCharsets.UTF_8));
			// With the package file still missing, a toast comes instead of the update dialog, so
			// dialogAfter returns null.
			AlertDialog update = dialogAfter(() -> settings.findViewById(R.id.versioncheck).performClick());
			assertEquals("安装包不存在", ShadowToast.getTextOfLatestToast());
			assertNull(update);

			// Bytes that are not a real package, used only to compare the download.
			byte[] bytes = "not an apk".getBytes(StandardCharsets.UTF_8);
			Files.write(apk.toPath(), bytes);
			update = dialogAfter(() -> settings.findViewById(R.id.versioncheck).performClick());
			assertEquals("New", shadowOf(update).getTitle().toString());
			assertEquals("Fixes", shadowOf(update).getMessage().toString());
			// Confirming starts the download; the test waits for its toast.
			confirm(update);
			waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
			// Exactly one .apk lands in the cache directory, holding the server's bytes.
			File[] downloaded = FileUtils.getCacheDir().listFiles((dir, name) -> name.endsWith(".apk"));
			assertEquals(1, downloaded.length);
			assertArrayEquals(bytes, Files.readAllBytes(downloaded[0].toPath()));
		} finally {
			// Deleted in finally so later tests see no pending update.
			props.delete();
			apk.delete();
		}
	}

	@Test
	public void backUpAndRestore() {
		HomeActivity home = newUserAtHome();
		addMember(home, "张三");
		SettingActivity settings = openSettings(home);
		backup(settings);
		addMember(home, "李四");
		assertTrue(members().isMemberNameExists("李四"));

		// Kept to show that the restore swaps in a new data helper.
		UserDataHelper helper = DiandiApplication.getDataHelper();
		AlertDialog points = dialogAfter(() -> settings.findViewById(R.id.returndata).performClick());
		CharSequence[] keys = shadowOf(points).getItems();
		// Exactly one restore point, keyed by 17 digits, is listed after one backup.
		assertEquals(1, keys.length);
		assertTrue(keys[0].toString().matches("\\d{17}"));
		shadowOf(points).clickOnItem(0);
		waitUntil(() -> "还原成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotSame(helper, DiandiApplication.getDataHelper());
		assertTrue(members().isMemberNameExists("张三"));
		// Restoring brings back the data as it was at the backup, dropping the member added
		// afterwards.
		assertFalse(members().isMemberNameExists("李四"));
	}

	@Test
	public void restoreCutOffOrOfAVanishedPointFailsAndKeepsLocalData() throws Exception {
		HomeActivity home = newUserAtHome();
		SettingActivity settings = openSettings(home);
		backup(settings);
		addMember(home, "李四");
		AlertDialog points = dialogAfter(() -> settings.findViewById(R.id.returndata).performClick());
		// The key is kept so its server file can be deleted later.
		String key = shadowOf(points).getItems()[0].toString();
		TestSupport.settle();
		// Frees the server's port so this socket can answer the restore request itself.
		TestSupport.stopServer();
		int toasts = ShadowToast.shownToastCount();
		try (ServerSocket line = new ServerSocket(URI.create(HttpUrls.host).getPort())) {
			shadowOf(points).clickOnItem(0);
			try (Socket client = line.accept()) {
				// Reads the request before answering, so the client is not still sending.
				client.getInputStream().read(new byte[8192]);
				// the line drops after the first bytes of the backup
				client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 8192\r\n\r\nSQLite format 3".getBytes());
			}
			// Waits for any new toast, which here is the failure.
			waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		} finally {
			// Restarted in finally, so later tests have a server even if this one fails.
			TestSupport.restartServer();
		}
		assertEquals("还原失败", ShadowToast.getTextOfLatestToast());
		// A failed restore leaves local data untouched, so the member added after the backup
		// stays.
		assertTrue(members().isMemberNameExists("李四"));

		// Removes the backup's file on the server, so the still-listed point points at nothing.
		assertTrue(new File(server, HttpUrls.getUserDataUrl(DiandiApplication.user.id, key)).delete());
		shadowOf(points).clickOnItem(0);
		// One more toast than before, since the first failure already added one.
		waitUntil(() -> ShadowToast.shownToastCount() > toasts + 1);
		assertEquals("还原失败", ShadowToast.getTextOfLatestToast());
		assertTrue(members().isMemberNameExists("李四"));
	}

	@Test
	public void dailySyncMergesBackupAndBacksUpAgain() {
		HomeActivity home = newUserAtHome();
		int id = DiandiApplication.user.id;
		addMember(home, "张三");
		addMember(home, "李四");
		backup(openSettings(home));
		SQLiteDatabase db = members().getDB();
		// Deletes the member straight from the table so only the backup still has it; one backup
		// exists so far.
		assertEquals(1, db.delete("member", "name=?", new String[] { "李四" }));
		assertEquals(1, returns(id).length);

		// With the last-sync key gone, opening settings runs the sync.
		prefs("diandi_data").edit().remove("syncTimeKey").commit();
		openSettings(home);
		// The sync merges 李四 back from the backup, then makes a second backup and stores a new
		// sync key.
		waitUntil(() -> members().isMemberNameExists("李四"));
		waitUntil(() -> returns(id).length == 2);
		assertNotNull(prefs("diandi_data").getString("syncTimeKey", null));
	}

	@Test
	public void imagesAreDownloadedOnceToTheirCacheFile() throws Exception {
		String account = newAccount("secret1");
		File pic = File.createTempFile("head", ".png");
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		// 3200 pixels wide, so the scaled decode can be checked.
		ImageIO.write(new BufferedImage(3200, 1, BufferedImage.TYPE_INT_RGB), "png", photo);
		Files.write(pic.toPath(), photo.toByteArray());
		AtomicReference<String> path = new AtomicReference<String>();
		// Uploaded directly, with no screen involved; the callback hands back the server path.
		HttpRequestSession.getInstance().uploadFile(HttpUrls.getUploadUrl(), pic.getPath(),
				new HttpRequestSession.OnUploadCallback() {
					@Override
					public void onFinish(String ret) {
						path.set(ret);
					}
				});
		waitUntil(() -> path.get() != null);
		call("userinfo_input", UserResponse.class, "userid", userId(account, "secret1"), "gender", 0, "head", path.get());
		HomeActivity home = login(account, "secret1");
		// The cache file is named by the MD5 of the download URL, and nothing is cached before a
		// screen shows the head.
		File cached = FileUtils.getCacheFile(MD5Util.string2MD5(HttpUrls.getDownloadUrl(path.get())));
		assertFalse(cached.exists());

		SettingActivity first = openSettings(home);
		waitUntil(() -> shown(first) != null);
		assertArrayEquals(photo.toByteArray(), Files.readAllBytes(cached.toPath()));
		// 3200 / 16 = 200 pixels.
		assertEquals("decoded at a sixteenth of its width", 200, shown(first).getWidth());

		// The server file is replaced by the 1x1 PNG; a new download would change the cached
		// bytes.
		Files.write(new File(server, path.get()).toPath(), PNG);
		SettingActivity second = openSettings(home);
		// Shown at once with no wait, at the old width, so it comes from the cache.
		assertEquals(200, shown(second).getWidth());
		TestSupport.settle();
		assertArrayEquals("not downloaded again", photo.toByteArray(), Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void transfersReportFailures() throws Exception {
		int closed;
		// Port 0 picks a free port, which is then closed so connections to it are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// A unique name next to the server folder, so the download target starts absent.
		File dest = new File(server.getParentFile(), "dl" + System.nanoTime());
		AtomicReference<Integer> code = new AtomicReference<Integer>();
		// "none" tells "no callback yet" apart from a null result.
		AtomicReference<String> up = new AtomicReference<String>("none");
		HttpRequestSession http = HttpRequestSession.getInstance();
		// A missing server file reports 404 and leaves no file behind.
		http.download(HttpUrls.getDownloadUrl("res/none.png"), dest.getPath(), (DownloadDone) (f, c) -> code.set(c));
		waitUntil(() -> code.get() != null);
		assertEquals(404, code.get().intValue());
		assertFalse(dest.exists());
		code.set(null);
		// A refused connection reports -1.
		http.download("http://127.0.0.1:" + closed + "/x.png", dest.getPath(), (DownloadDone) (f, c) -> code.set(c));
		waitUntil(() -> code.get() != null);
		assertEquals(-1, code.get().intValue());
		// Written so the upload has a real file to send; the refused upload reports null.
		Files.write(dest.toPath(), PNG);
		http.uploadFile("http://127.0.0.1:" + closed + "/up.php", dest.getPath(), ret -> up.set(ret));
		waitUntil(() -> !"none".equals(up.get()));
		assertNull(up.get());
		dest.delete();
	}

	/**
	 * Gives onProgress an empty default, leaving one abstract method so the downloads can take a
	 * lambda.
	 */
	private interface DownloadDone extends HttpRequestSession.OnDownloadCallback {
		@Override
		default void onProgress(long currentSize, long totalSize) {
		}
	}

	/** Taps the dialog's positive button; its listener runs from the main looper. */
	private static void confirm(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LoginActivity openLogin() {
		// setup() takes the screen through create, start and resume.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static RegistActivity openRegist(LoginActivity login) {
		login.findViewById(R.id.regist).performClick();
		// Peeked, not taken, so registerThenLogInAtOnce can still take the same intent with
		// getNextStartedActivity.
		Intent started = shadowOf(login).peekNextStartedActivity();
		return Robolectric.buildActivity(RegistActivity.class, started).setup().get();
	}

	private static void fillRegist(RegistActivity reg, String account, String password, String repeat, String email) {
		type(reg, R.id.account, account);
		type(reg, R.id.password, password);
		type(reg, R.id.repassword, repeat);
		type(reg, R.id.email, email);
		reg.findViewById(R.id.regist).performClick();
	}

	private static void fillPasswords(ModifyPasswordActivity a, String old, String password, String repeat) {
		type(a, R.id.password, old);
		type(a, R.id.newpassword, password);
		type(a, R.id.repeatpassword, repeat);
		titleRight(a).performClick();
	}

	private static LoginActivity tapLogin(String account, String password) {
		LoginActivity login = openLogin();
		type(login, R.id.account, account);
		type(login, R.id.password, password);
		// Returns without waiting; callers wait for either the failure toast or the home screen.
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** The home screen the login screen opens, with its controller (to deliver new intents). */
	private static ActivityController<HomeActivity> homeAfter(LoginActivity login) {
		// The home screen starts only after the server answers the login.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the login's own intent so it sees the same extras.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		TestSupport.settle();
		return home;
	}

	private static SettingActivity openSettings(HomeActivity home) {
		home.findViewById(R.id.setting).performClick();
		return next(home, SettingActivity.class);
	}

	private static void addMember(HomeActivity home, String name) {
		home.findViewById(R.id.addMember).performClick();
		AddMemberActivity add = next(home, AddMemberActivity.class);
		type(add, R.id.name, name);
		titleRight(add).performClick();
		// Read at once: adding a member is local, with no request.
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
	}

	private static void backup(SettingActivity settings) {
		settings.findViewById(R.id.backupdata).performClick();
		// Backing up asks first; the success toast comes after the upload.
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		waitUntil(() -> "备份成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks an album picture, then answers the crop with result after writing cropped (if any) to its output. */
	private static byte[] pickAndCrop(Activity screen, byte[] cropped, int result) {
		screen.findViewById(R.id.head).performClick();
		// The first item of the head chooser is the album pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Any content Uri works as the picked picture; the screen then asks for a crop.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop's output Uri names the file the screen later reads as the cropped picture.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (cropped != null) {
			try {
				// Bytes written before the result is delivered, as a real crop would do.
				Files.write(new File(out.getPath()).toPath(), cropped);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// No data intent; the screen reads the output file.
		shadowOf(screen).receiveResult(crop, result, null);
		return cropped;
	}

	/** Runs the action and returns the next dialog other than a progress one, or null once a toast came instead. */
	private static AlertDialog dialogAfter(Runnable action) {
		// Compared by reference, so an older dialog is not mistaken for a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		int toasts = ShadowToast.shownToastCount();
		action.run();
		// Progress dialogs shown while waiting are skipped. A new toast ends the wait, for example
		// "安装包不存在" in versionCheck.
		waitUntil(() -> ShadowToast.shownToastCount() > toasts || (ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == before || d instanceof ProgressDialog ? null : d;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return rows;
	}

	private static Bitmap shown(SettingActivity settings) {
		ImageView head = (ImageView) settings.findViewById(R.id.head);
		// Null until the head image has loaded.
		return head.getDrawable() == null ? null : ((BitmapDrawable) head.getDrawable()).getBitmap();
	}

	private static MemberTableHelper members() {
		return DiandiApplication.getDataHelper().getMemberHelper();
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static int userId(String account, String password) {
		// Logs in through the server call alone, giving the id without opening any screen.
		return call("login", UserResponse.class, "account", account, "password", password).data.id;
	}

	private static String[] returns(int userid) {
		// The keys of the user's backups on the server, one per backup.
		return call("get_user_returns", UserDataReturnsResponse.class, "userid", userid).data;
	}
}
