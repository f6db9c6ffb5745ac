/*
 * Robolectric tests of the screens that work on the user's own database: home, members, sales,
 * commodities, series, the shop and the sales ledger. Each test starts from server data and a new
 * user at home, seeds rows through the app's table helpers, then taps views and moves between
 * activities with tap, open and returnTo. Lists are read through their adapters as texts joined by
 * "|", and rows are found by their first characters. Loads run on AsyncTask's pool, so steps that
 * start a load are followed by settle, which waits for that pool to empty and then for
 * TestSupport.settle.
 */
package com.ralritor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ralritor.TestSupport.text;
import static com.ralritor.TestSupport.titleRight;
import static com.ralritor.TestSupport.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralritor.entitys.CommodityEntity;
import com.ralritor.entitys.SaleAccountData;
import com.ralritor.entitys.UserMemberDetail;
import com.ralritor.http.entity.ShopResponse;
import com.ralritor.ui.AddMemberActivity;
import com.ralritor.ui.AddSaleActivity;
import com.ralritor.ui.CommodityListActivity;
import com.ralritor.ui.CommoditySeriesListActivity;
import com.ralritor.ui.EditCommodityActivity;
import com.ralritor.ui.HomeActivity;
import com.ralritor.ui.MemberDetailActivity;
import com.ralritor.ui.ModifyMemberActivity;
import com.ralritor.ui.MyDiandiActivity;
import com.ralritor.ui.SaleAccountActivity;
import com.ralritor.ui.SearchMemberActivity;
import com.ralritor.ui.SettingActivity;
import com.ralritor.userdata.UserDataHelper;
import com.ralritor.utils.PinyinUtils;
import com.ralritor.utils.UserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

/** The jobs on the user's own database, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {
	/**
	 * Set anew for every test by setUp. Helpers that need a context, such as member(), use it.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestSupport.serverData();
		home = TestSupport.newUserAtHome();
	}

	@After
	public void tearDown() {
		TestSupport.finish();
	}

	@Test
	public void homeShowsTodayItsSalesTheFaceAndSixShortcuts() {
		// The home screen's first load must finish before its texts are read.
		settle();
		Calendar now = Calendar.getInstance();
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes this string from Sunday.
		assertEquals(String.format("%tF     星期%s", now, "天一二三四五六".charAt(now.get(Calendar.DAY_OF_WEEK) - 1)),
				text(home, R.id.todayInfo));
		assertEquals("今日销售额：    ￥0.00", text(home, R.id.todayData));
		assertNotNull(home.findViewById(R.id.babyRed).getAnimation());
		int[] ids = { R.id.addMember, R.id.addSale, R.id.membermanager, R.id.salesRecord, R.id.mydiandi, R.id.setting };
		Class<?>[] screens = { AddMemberActivity.class, AddSaleActivity.class, SearchMemberActivity.class,
				SaleAccountActivity.class, MyDiandiActivity.class, SettingActivity.class };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			// getNextStartedActivity also removes the intent it returns, so each turn of the loop
			// sees only the screen its own click started.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		series("饮料");
		product(1, "可乐", 3.5f, 1);
		AddSaleActivity sale = tap(home, R.id.addSale, AddSaleActivity.class);
		// Picking 可乐 twice makes a count of 2 at 3.5, which is the 7.00 expected after home
		// resumes.
		pick(sale, "可乐", "可乐");
		titleRight(sale).performClick();
		assertTrue(sale.isFinishing());
		// The total on home is read again only when home resumes, which stands for the sale screen
		// closing.
		resume(home);
		assertEquals("今日销售额：    ￥7.00", text(home, R.id.todayData));
	}

	@Test
	public void addMemberRefusesEmptyAndTakenNamesAndStoresPinyin() {
		AddMemberActivity add = tap(home, R.id.addMember, AddMemberActivity.class);
		// A name of only spaces is refused the same as an empty one.
		type(add, R.id.name, "  ");
		titleRight(add).performClick();
		assertEquals("会员名称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		type(add, R.id.name, "张三");
		type(add, R.id.mobile, "13900000001");
		titleRight(add).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		UserMemberDetail stored = members("张三").get(0);
		assertEquals("13900000001", stored.mobile);
		// The pinyin of the name is stored with the member, without spaces or tones.
		assertEquals("zhangsan", stored.namepinyin);

		add = tap(home, R.id.addMember, AddMemberActivity.class);
		type(add, R.id.name, "张三");
		titleRight(add).performClick();
		assertEquals("这个会员名称已经被使用了，请换一个吧", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(1, members("张三").size());
	}

	@Test
	public void memberListGroupsByPinyinSearchesLoadsMoreAndShowsANewMember() {
		member("王五", "13900000005");
		member("李四", "13800000004");
		member("李明", "");
		// Twenty-one members in all, so the list needs more than its first page.
		for (int i = 1; i <= 18; i++) {
			member(String.format("周%02d", i), "");
		}
		SearchMemberActivity search = tap(home, R.id.membermanager, SearchMemberActivity.class);
		ListView list = (ListView) search.findViewById(R.id.list);
		assertEquals("会员管理", text(search, R.id.titleLabel));
		List<String> names = firsts(rows(list));
		// 散户 is always the first row, and each member follows the letter header of its name's
		// pinyin.
		assertEquals(Arrays.asList("散户", "L", "李明", "李四", "W", "王五", "Z", "周01"), names.subList(0, 8));
		// The first page ends at 周17, holding 20 members, and a 查看更多 row follows.
		assertEquals(Arrays.asList("周17", "查看更多"), names.subList(names.size() - 2, names.size()));
		assertEquals("李四|13800000004|￥0|消费 0 次", rows(list).get(3));

		row(list, "查看更多").performClick();
		TestSupport.waitUntil(() -> firsts(rows(list)).contains("周18"));
		// The count is 散户 plus every row starting with a surname character. Letter headers do not
		// match, so 1 + 21 means every member is listed and the more row is gone.
		assertEquals(1 + 21, count(firsts(rows(list)), "散户|李|王|周"));
		assertFalse(firsts(rows(list)).contains("查看更多"));

		// The key matches names here and, on the next search, the start of the mobile number.
		type(search, R.id.key, "王");
		search.findViewById(R.id.searchBtn).performClick();
		settle();
		assertEquals(Arrays.asList("散户", "W", "王五"), firsts(rows(list)));
		type(search, R.id.key, "138000");
		search.findViewById(R.id.searchBtn).performClick();
		settle();
		assertEquals(Arrays.asList("散户", "L", "李四"), firsts(rows(list)));

		AddMemberActivity add = tap(search, R.id.toAddMember, AddMemberActivity.class);
		type(add, R.id.name, "安娜");
		titleRight(add).performClick();
		// Returning from the add screen clears the key and reloads the list from its first page.
		// That page again holds 20 members, hence 1 + 20 in the count below.
		returnTo(search, add);
		assertEquals("", text(search, R.id.key));
		names = firsts(rows(list));
		assertEquals(Arrays.asList("散户", "A", "安娜", "L", "李明", "李四", "W", "王五", "Z"), names.subList(0, 9));
		assertEquals(1 + 20, count(names, "散户|安|李|王|周"));

		tapRow(list, "李四");
		// open() settles before returning, so the detail screen's load has finished when its texts
		// are read.
		MemberDetailActivity detail = open(search, MemberDetailActivity.class);
		assertEquals("李四", text(detail, R.id.name));
		assertEquals("13800000004", text(detail, R.id.mobile));
	}

	@Test
	public void aMemberPickedForASaleShowsOnItAndOwnsTheSale() {
		member("李四", "13800000004");
		series("饮料");
		product(1, "可乐", 3, 1);
		AddSaleActivity sale = tap(home, R.id.addSale, AddSaleActivity.class);
		SearchMemberActivity pick = tap(sale, R.id.getMembers, SearchMemberActivity.class);
		assertEquals("选择会员", text(pick, R.id.titleLabel));
		tapRow((ListView) pick.findViewById(R.id.list), "李四");
		returnTo(sale, pick);
		assertEquals("李四", text(sale, R.id.memberView));
		pick(sale, "可乐");
		titleRight(sale).performClick();
		// Member 1 is expected to have {3, 1}: one 可乐 at 3 in one sale.
		assertArrayEquals(new float[] { 3, 1 }, DiandiApplication.getDataHelper().getSaleDataHelper()
				.getMemberSaleData(1), 0.001f);
	}

	@Test
	public void memberDetailShowsTotalsRecordsByDateAndRankedSeriesAndRefreshesAfterASale() {
		member("李四", "13800000004");
		series("饮料");
		series("零食");
		product(1, "可乐", 3, 1);
		product(2, "薯片", 5, 2);
		// Lines are pairs of id and count: 6 可乐 at 3 plus 1 薯片 at 5 gives 23. The next sale, 4 薯片,
		// gives 20, so 43 over two sales.
		sale("2024-03-05 10:00:00", 1, 1, 6, 2, 1);
		sale("2024-03-06 11:00:00", 1, 2, 4);
		SearchMemberActivity search = tap(home, R.id.membermanager, SearchMemberActivity.class);
		tapRow((ListView) search.findViewById(R.id.list), "李四");
		MemberDetailActivity detail = open(search, MemberDetailActivity.class);
		assertEquals("消费额：￥43", text(detail, R.id.totalSales));
		assertEquals("消费次数：2次", text(detail, R.id.spendTimes));
		List<ExpandableListView> tabs = find(detail.findViewById(R.id.pager), ExpandableListView.class);
		ExpandableListView records = tabs.get(0), ranks = tabs.get(1);
		// Records are grouped by day, newest first. Tapping a group opens its lines, and their
		// order is left open, hence sortedTail.
		assertEquals(Arrays.asList("2024-03-06-星期三|￥20.00", "2024-03-05-星期二|￥23.00"), rows(records));
		tapRow(records, "2024-03-05");
		assertEquals(Arrays.asList("2024-03-06-星期三|￥20.00", "2024-03-05-星期二|￥23.00", "可乐x6|￥18.00",
				"薯片x1|￥5.00"), sortedTail(rows(records), 2));
		// Series rank by units bought: 饮料 6 and 零食 1 + 4 = 5.
		assertEquals(Arrays.asList("NO.1饮料|消费量 6", "NO.2零食|消费量 5"), rows(ranks));

		AddSaleActivity sale = tap(detail, R.id.toAddSale, AddSaleActivity.class);
		assertEquals("李四", text(sale, R.id.memberView));
		// A sale started from a member's detail is fixed to that member.
		assertFalse(sale.findViewById(R.id.getMembers).isEnabled());
		pick(sale, "薯片", "薯片");
		titleRight(sale).performClick();
		returnTo(detail, sale);
		resume(detail);
		// 薯片 picked twice adds 2 × 5 = 10: total 53, a third sale, and 零食 now 7 units, ahead of
		// 饮料.
		assertEquals("消费额：￥53", text(detail, R.id.totalSales));
		assertEquals("消费次数：3次", text(detail, R.id.spendTimes));
		assertEquals(3, records.getExpandableListAdapter().getGroupCount());
		assertTrue(rows(records).get(0).matches(String.format("%tF", Calendar.getInstance()) + "-星期.\\|￥10.00"));
		assertEquals(Arrays.asList("NO.1零食|消费量 7", "NO.2饮料|消费量 6"), rows(ranks));

		// the device turns: the pager keeps the restored pages, and a sale still refreshes them
		tapRow((ListView) search.findViewById(R.id.list), "李四");
		// The intent that the tap on 李四 started builds the new detail screen, which is then
		// recreated as after the device turns.
		detail = Robolectric.buildActivity(MemberDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup()
				.recreate().get();
		settle();
		sale = tap(detail, R.id.toAddSale, AddSaleActivity.class);
		pick(sale, "可乐", "可乐");
		titleRight(sale).performClick();
		returnTo(detail, sale);
		// The lists are looked up again in the recreated pager. The ones found before belong to
		// the old activity.
		ranks = find(detail.findViewById(R.id.pager), ExpandableListView.class).get(1);
		assertEquals(Arrays.asList("NO.1饮料|消费量 8", "NO.2零食|消费量 7"), rows(ranks));
	}

	@Test
	public void aMemberIsEditedThenDeletedAndLeavesTheList() {
		member("李四", "13800000004");
		member("王五", "13900000005");
		// A fixed past creation time, so the check below can tell a kept date from one written
		// again at the time of the edit.
		DiandiApplication.getDataHelper().getMemberHelper().getDB().execSQL(
				"update member set create_time='2024-01-02 09:00:00' where name='李四'");
		SearchMemberActivity search = tap(home, R.id.membermanager, SearchMemberActivity.class);
		ListView list = (ListView) search.findViewById(R.id.list);
		tapRow(list, "李四");
		MemberDetailActivity detail = open(search, MemberDetailActivity.class);
		assertEquals("编辑", ((TextView) titleRight(detail)).getText().toString());
		titleRight(detail).performClick();
		ModifyMemberActivity edit = open(detail, ModifyMemberActivity.class);
		assertEquals("李四", text(edit, R.id.name));
		type(edit, R.id.name, "李明");
		type(edit, R.id.mobile, "13800000009");
		titleRight(edit).performClick();
		// The edit screen finishes only once its save has run, so the wait comes before its result
		// is handed back.
		TestSupport.waitUntil(edit::isFinishing);
		returnTo(detail, edit);
		assertEquals("李明", text(detail, R.id.name));
		assertEquals("13800000009", text(detail, R.id.mobile));
		// Renaming also stores the new name's pinyin.
		assertEquals("liming", members("李明").get(0).namepinyin);
		assertEquals("the card's open date stays", "2024-01-02 09:00:00", members("李明").get(0).createtime);

		titleRight(detail).performClick();
		edit = open(detail, ModifyMemberActivity.class);
		edit.findViewById(R.id.delete).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		returnTo(detail, edit);
		returnTo(search, detail);
		// After the delete the results pass back through the detail screen to the search list,
		// which no longer shows the member.
		assertEquals(Arrays.asList("散户", "W", "王五"), firsts(rows(list)));
		assertTrue(members("李明").isEmpty());
	}

	@Test
	public void aSaleIsRecordedAtThePickedTimeWithEditedLinesAndALiveTotal() {
		series("饮料");
		product(1, "可乐", 3, 1);
		product(1, "雪碧", 3, 1);
		product(1, "薯片", 5, 2);
		AddSaleActivity sale = tap(home, R.id.addSale, AddSaleActivity.class);
		// With no commodity picked the sale is refused and the screen stays open.
		titleRight(sale).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		assertFalse(sale.isFinishing());

		sale.findViewById(R.id.saleTime).performClick();
		// The picker's DatePicker month is zero-based: 2 is March, as the label shows.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2024, 2, 5);
		((TimePicker) picker.findViewById(R.id.timepicker)).setHour(14);
		((TimePicker) picker.findViewById(R.id.timepicker)).setMinute(30);
		confirm(picker);
		assertEquals("2024-03-05 14:30", text(sale, R.id.saleTime));

		pick(sale, "可乐", "雪碧", "薯片");
		LinearLayout lines = (LinearLayout) sale.findViewById(R.id.commoditys);
		// 3 + 3 + 5 = 11. A count of 2 on the first line makes it 14. A price of "." counts as 0
		// and gives 9, 4.5 gives 13.5, and removing 雪碧 leaves 10.5.
		assertEquals("￥11", text(sale, R.id.totalIncome));
		((EditText) lines.getChildAt(0).findViewById(R.id.saleCount)).setText("2");
		assertEquals("￥14", text(sale, R.id.totalIncome));
		((EditText) lines.getChildAt(2).findViewById(R.id.salePrice)).setText(".");
		assertEquals("￥9", text(sale, R.id.totalIncome));
		((EditText) lines.getChildAt(2).findViewById(R.id.salePrice)).setText("4.5");
		assertEquals("￥13.5", text(sale, R.id.totalIncome));
		assertEquals("商品名称：雪碧", ((TextView) lines.getChildAt(1).findViewById(R.id.commodityName)).getText());
		lines.getChildAt(1).findViewById(R.id.cancel).performClick();
		assertEquals(2, lines.getChildCount());
		assertEquals("￥10.5", text(sale, R.id.totalIncome));
		titleRight(sale).performClick();
		assertTrue(sale.isFinishing());

		List<String> stored = new ArrayList<>();
		// This day() takes a one-based month, so (2024, 3, 5) is 5 March.
		for (SaleAccountData d : ledger(day(2024, 3, 5, 0, 0, 0), day(2024, 3, 5, 23, 59, 59))) {
			// Type 1 rows are the sale's record, shown with its date and total; the others are its
			// lines, with member -1 shown as 散户.
			stored.add((d.type == 1 ? d.timeString : d.timeString + "|" + d.commodityName + "|" + d.memberName) + "|"
					+ d.income);
		}
		assertEquals(Arrays.asList("2024-03-05|10.5", "2024-03-05 14:30:00|可乐|散户|6.0", "2024-03-05 14:30:00|薯片|散户|4.5"),
				sortedTail(stored, 1));
		UserDataHelper data = DiandiApplication.getDataHelper();
		// The walk-in sales total {10.5, 1}: one sale of 10.5.
		assertArrayEquals(new float[] { 10.5f, 1 }, data.getSaleDataHelper().getMemberSaleData(-1), 0.001f);
		// 10.5 of income less the costs of 2 可乐 at 1 and 1 薯片 at 2 gives 6.5.
		assertEquals(10.5f - 2 * 1 - 1 * 2, data.getSaleDataHelper().getGainAll(), 0.001f);
	}

	@Test
	public void commoditiesArePickedUnderTheirSeriesSearchedAndAdded() {
		series("饮料");
		series("零食");
		product(1, "可乐", 3, 1);
		product(1, "雪碧", 3, 1);
		product(2, "薯片", 5, 2);
		AddSaleActivity sale = tap(home, R.id.addSale, AddSaleActivity.class);
		CommodityListActivity pick = tap(sale, R.id.addProduct, CommodityListActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.list);
		// Series head their commodities, each shown with its picked count and its price.
		assertEquals(Arrays.asList("饮料", "可乐  x0|￥3.0", "雪碧  x0|￥3.0", "零食", "薯片  x0|￥5.0"), rows(list));
		tapRow(list, "可乐");
		tapRow(list, "可乐");
		tapRow(list, "薯片");
		// Each tap on a row adds one to its count, and the "－" button shows once the count is
		// above zero.
		assertEquals(Arrays.asList("饮料", "可乐  x2|￥3.0|－", "雪碧  x0|￥3.0", "零食", "薯片  x1|￥5.0|－"), rows(list));
		// The "－" button takes one away, and the checkbox clears the row's count to zero.
		row(list, "可乐").findViewById(R.id.minute).performClick();
		row(list, "薯片").findViewById(R.id.checkBox).performClick();
		assertEquals(Arrays.asList("饮料", "可乐  x1|￥3.0|－", "雪碧  x0|￥3.0", "零食", "薯片  x0|￥5.0"), rows(list));
		pick.findViewById(R.id.commodityOk).performClick();
		returnTo(sale, pick);
		// Only 可乐 has a count left, so OK returns one line.
		assertEquals(1, ((ViewGroup) sale.findViewById(R.id.commoditys)).getChildCount());

		pick = tap(sale, R.id.addProduct, CommodityListActivity.class);
		ListView again = (ListView) pick.findViewById(R.id.list);
		// Reopening the list keeps the count picked before.
		assertEquals("可乐  x1|￥3.0|－", rows(again).get(1));
		type(pick, R.id.key, "薯");
		pick.findViewById(R.id.searchBtn).performClick();
		settle();
		assertEquals(Arrays.asList("零食", "薯片  x0|￥5.0"), rows(again));
		type(pick, R.id.key, "");
		pick.findViewById(R.id.searchBtn).performClick();
		settle();
		// An empty key lists everything again, with the count kept.
		assertEquals("可乐  x1|￥3.0|－", rows(again).get(1));

		titleRight(pick).performClick();
		EditCommodityActivity add = open(pick, EditCommodityActivity.class);
		type(add, R.id.name, "芬达");
		type(add, R.id.salePrice, "4");
		type(add, R.id.cost, "2");
		CommoditySeriesListActivity series = tap(add, R.id.getSeries, CommoditySeriesListActivity.class);
		tapRow((ListView) series.findViewById(R.id.list), "零食");
		returnTo(add, series);
		titleRight(add).performClick();
		returnTo(pick, add);
		// The new commodity appears under the series picked for it, with a count of zero.
		assertEquals(Arrays.asList("饮料", "可乐  x1|￥3.0|－", "雪碧  x0|￥3.0", "零食", "薯片  x0|￥5.0", "芬达  x0|￥4.0"),
				rows(again));
		tapRow(again, "芬达");
		pick.findViewById(R.id.commodityOk).performClick();
		returnTo(sale, pick);
		LinearLayout lines = (LinearLayout) sale.findViewById(R.id.commoditys);
		assertEquals("商品名称：可乐", ((TextView) lines.getChildAt(0).findViewById(R.id.commodityName)).getText());
		assertEquals("商品名称：芬达", ((TextView) lines.getChildAt(1).findViewById(R.id.commodityName)).getText());
		// 可乐 at 3 plus 芬达 at 4.
		assertEquals("￥7", text(sale, R.id.totalIncome));
	}

	@Test
	public void aCommodityIsCheckedInOrderAddedEditedAndDeleted() {
		series("饮料");
		series("零食");
		product(1, "可乐", 3, 1);
		MyDiandiActivity shop = tap(home, R.id.mydiandi, MyDiandiActivity.class);
		ExpandableListView list = (ExpandableListView) shop.findViewById(R.id.list);
		EditCommodityActivity edit = tap(shop, R.id.addCommodity, EditCommodityActivity.class);
		// The delete button shows only when an existing commodity is edited.
		assertEquals(View.GONE, edit.findViewById(R.id.delete).getVisibility());
		String[][] steps = { { "", "请输入商品名称" }, { "可乐", "请选择商品类别" } };
		for (String[] step : steps) {
			type(edit, R.id.name, step[0]);
			titleRight(edit).performClick();
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		CommoditySeriesListActivity series = tap(edit, R.id.getSeries, CommoditySeriesListActivity.class);
		tapRow((ListView) series.findViewById(R.id.list), "零食");
		returnTo(edit, series);
		assertEquals("零食", text(edit, R.id.seriesView));
		// Each step is {price, cost, message}. "." counts as no number. A price equal to the cost
		// is refused, and with both valid the name 可乐 is refused as taken.
		String[][] prices = { { "", "", "请输入商品售价" }, { "5", "", "请输入商品成本价" }, { "5", "5", "商品售价至少要大于商品成本价" },
				{ ".", "2", "请输入商品售价" }, { "5", ".", "请输入商品成本价" }, { "5", "2", "商品名已经存在，请重新输入" } };
		for (String[] step : prices) {
			type(edit, R.id.salePrice, step[0]);
			type(edit, R.id.cost, step[1]);
			titleRight(edit).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
			assertFalse(edit.isFinishing());
		}
		type(edit, R.id.name, "薯片");
		titleRight(edit).performClick();
		returnTo(shop, edit);
		tapRow(list, "零食");
		assertTrue(rows(list).contains("薯片|￥ 5.0|当月销量:0"));
		// Gets id 2, the second commodity after 可乐.
		CommodityEntity stored = DiandiApplication.getDataHelper().getProductHelper().getCommodityById(2);
		assertEquals("薯片|5.0|2.0|零食", stored.name + "|" + stored.price + "|" + stored.cost + "|" + stored.serieses.name);

		row(list, "薯片").performClick();
		edit = open(shop, EditCommodityActivity.class);
		assertEquals("编辑商品", text(edit, R.id.titleLabel));
		assertEquals("薯片|5.0|2.0|零食", text(edit, R.id.name) + "|" + text(edit, R.id.salePrice) + "|"
				+ text(edit, R.id.cost) + "|" + text(edit, R.id.seriesView));
		type(edit, R.id.salePrice, "6");
		titleRight(edit).performClick();
		returnTo(shop, edit);
		assertTrue(rows(list).contains("薯片|￥ 6.0|当月销量:0"));

		row(list, "薯片").performClick();
		edit = open(shop, EditCommodityActivity.class);
		edit.findViewById(R.id.delete).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		returnTo(shop, edit);
		assertNull(DiandiApplication.getDataHelper().getProductHelper().getCommodityById(2));
		// 零食 is empty again, so its group shows a 空 row.
		assertTrue(rows(list).contains("空"));
	}

	@Test
	public void seriesAreListedSearchedCreatedAndPicked() {
		series("饮料");
		series("零食");
		MyDiandiActivity shop = tap(home, R.id.mydiandi, MyDiandiActivity.class);
		EditCommodityActivity edit = tap(shop, R.id.addCommodity, EditCommodityActivity.class);
		CommoditySeriesListActivity pick = tap(edit, R.id.getSeries, CommoditySeriesListActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.list);
		// The create row is always first, also after a search.
		assertEquals(Arrays.asList("+ 新建类别", "饮料", "零食"), rows(list));
		type(pick, R.id.key, "零");
		pick.findViewById(R.id.searchBtn).performClick();
		settle();
		assertEquals(Arrays.asList("+ 新建类别", "零食"), rows(list));

		for (String name : new String[] { "饮料", "水果" }) {
			row(list, "+ 新建类别").performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.name)).setText(name);
			confirm(dialog);
		}
		// Creating 饮料 again is refused, and 水果 is added.
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("该类别已经存在了，请重新输入一个吧"));
		// Adding a series clears the search key. The order after the create row is left open,
		// hence sortedTail.
		assertEquals("", text(pick, R.id.key));
		assertEquals(Arrays.asList("+ 新建类别", "水果", "零食", "饮料"), sortedTail(rows(list), 1));
		tapRow(list, "水果");
		returnTo(edit, pick);
		assertEquals("水果", text(edit, R.id.seriesView));
	}

	@Test
	public void myShopShowsSeriesWithMonthSalesAndEditsSeriesByLongPress() throws Exception {
		shopName("小滴便利店");
		series("饮料");
		series("零食");
		product(1, "可乐", 3, 1);
		product(1, "雪碧", 3, 1);
		product(2, "薯片", 5, 2);
		Calendar time = Calendar.getInstance();
		// Member -1 buys 3 可乐 now, and 5 at the same time of day on the last day of the month
		// before. Only the 3 count in the month sales shown below.
		sale(String.format("%tF %<tT", time), -1, 1, 3);
		time.set(Calendar.DATE, 1);
		time.add(Calendar.DATE, -1);
		sale(String.format("%tF %<tT", time), -1, 1, 5);
		MyDiandiActivity shop = tap(home, R.id.mydiandi, MyDiandiActivity.class);
		ExpandableListView list = (ExpandableListView) shop.findViewById(R.id.list);
		assertEquals(Arrays.asList("小滴便利店", "饮料|+", "零食|+", "+ 新建类别"), rows(list));
		tapRow(list, "饮料");
		assertEquals(Arrays.asList("小滴便利店", "饮料|-", "可乐|￥ 3.0|当月销量:3", "雪碧|￥ 3.0|当月销量:0", "零食|+",
				"+ 新建类别"), rows(list));

		row(list, "+ 新建类别").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is 80% of the screen width, cast to int as the screen computes it.
		assertEquals((int) (home.getResources().getDisplayMetrics().widthPixels * 0.8f),
				dialog.getWindow().getAttributes().width);
		((EditText) dialog.findViewById(R.id.name)).setText("水果");
		// button2 saves the dialog; on the long-press dialog below, button1 deletes.
		dialog.findViewById(R.id.button2).performClick();
		settle();
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(list).contains("水果|+"));

		dialog = longPress(list, "零食");
		assertEquals("编辑类别", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("零食", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
		((EditText) dialog.findViewById(R.id.name)).setText("小吃");
		dialog.findViewById(R.id.button2).performClick();
		settle();
		assertTrue(rows(list).contains("小吃|+"));
		assertFalse(rows(list).contains("零食|+"));

		longPress(list, "小吃").findViewById(R.id.button1).performClick();
		settle();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(firsts(rows(list)).contains("小吃"));
		// Deleting 小吃, the renamed 零食, also deletes its commodity 薯片 (id 3) and leaves 可乐 (id 1).
		assertNull(DiandiApplication.getDataHelper().getProductHelper().getCommodityById(3));
		assertNotNull(DiandiApplication.getDataHelper().getProductHelper().getCommodityById(1));

		row(list, "可乐").performClick();
		assertEquals("可乐", text(open(shop, EditCommodityActivity.class), R.id.name));
	}

	@Test
	public void theLedgerShowsDaysOfARangeDeletesSwipedLinesAndRefusesABackwardRange() {
		series("饮料");
		product(1, "可乐", 3, 1);
		product(1, "薯片", 5, 2);
		member("李娜", "");
		// 5 March: 6 from 2 可乐 by a walk-in and 5 from 薯片 by member 1, so 11. 7 March: 3 + 10 =
		// 13. 24 in all.
		sale("2024-03-05 09:00:00", -1, 1, 2);
		sale("2024-03-05 18:00:00", 1, 2, 1);
		sale("2024-03-07 10:00:00", -1, 1, 1, 2, 2);
		SaleAccountActivity ledger = tap(home, R.id.salesRecord, SaleAccountActivity.class);
		ListView list = (ListView) ledger.findViewById(R.id.list);
		// The range starts as the span from the first to the last recorded day.
		assertEquals("2024-03-05至2024-03-07", text(ledger, R.id.timeLabel));
		assertEquals("24", text(ledger, R.id.totalIncome));
		assertEquals(24, DiandiApplication.getDataHelper().getSaleDataHelper().getInitSaleAccountInfo().totalInComeInTime, 0.001f);
		List<String> rows = rows(list);
		assertEquals(Arrays.asList("2024-03-07|￥13", "10:00:00|可乐|散户|￥3", "10:00:00|薯片|散户|￥10"),
				sortedTail(rows.subList(0, 3), 1));
		// Lines within a day run newest first, so 18:00 comes before 09:00.
		assertEquals(Arrays.asList("2024-03-05|￥11", "18:00:00|薯片|李娜|￥5", "09:00:00|可乐|散户|￥6"), rows.subList(3, 6));

		pickRange(ledger, 2024, 3, 7, 2024, 3, 7);
		assertEquals("2024-03-07至2024-03-07", text(ledger, R.id.timeLabel));
		assertEquals("13", text(ledger, R.id.totalIncome));
		assertEquals(3, rows(list).size());
		// A start after the end is refused and the range stays as it was.
		pickRange(ledger, 2024, 3, 8, 2024, 3, 7);
		assertEquals("开始时间必须早于结束时间", ShadowToast.getTextOfLatestToast());
		assertEquals("2024-03-07至2024-03-07", text(ledger, R.id.timeLabel));

		swipeAndDelete(list, "10:00:00|可乐");
		assertEquals(Arrays.asList("2024-03-07|￥10", "10:00:00|薯片|散户|￥10"), rows(list));
		assertEquals("10", text(ledger, R.id.totalIncome));
		UserDataHelper data = DiandiApplication.getDataHelper();
		// Walk-in sales were 6 and 13, {19, 2}. Deleting the 3 of 可乐 leaves {16, 2}: the sale
		// stays, with less income.
		assertArrayEquals(new float[] { 16, 2 }, data.getSaleDataHelper().getMemberSaleData(-1), 0.001f);
		swipeAndDelete(list, "10:00:00|薯片");
		assertTrue(rows(list).isEmpty());
		// Deleting the last line removes the 7 March sale and its day row, leaving only 5 March's
		// walk-in sale: {6, 1}.
		assertArrayEquals(new float[] { 6, 1 }, data.getSaleDataHelper().getMemberSaleData(-1), 0.001f);
	}

	// ---- set-up through the app's table helpers ----

	private static void series(String name) {
		DiandiApplication.getDataHelper().getSeriesHelper().addSeries(name);
	}

	private static void product(int series, String name, float price, float cost) {
		DiandiApplication.getDataHelper().getProductHelper().addCommodity(series, name, price, cost);
	}

	private void member(String name, String mobile) {
		// The pinyin comes from the same PinyinUtils the screens use, so searches match as for a
		// member added on screen.
		DiandiApplication.getDataHelper().getMemberHelper().addMember(name, mobile, "", 0, 0, "",
				PinyinUtils.getInstance(home).getPinyin(name));
	}

	/** A sale as AddSaleActivity writes it; lines are pairs of product id and count. */
	private static void sale(String time, int member, int... lines) {
		UserDataHelper data = DiandiApplication.getDataHelper();
		float income = 0, cost = 0;
		for (int i = 0; i < lines.length; i += 2) {
			CommodityEntity c = data.getProductHelper().getCommodityById(lines[i]);
			income += c.price * lines[i + 1];
			cost += c.cost * lines[i + 1];
		}
		int id = data.getSaleDataHelper().addRecordData(time, member, income, cost, "");
		for (int i = 0; i < lines.length; i += 2) {
			CommodityEntity c = data.getProductHelper().getCommodityById(lines[i]);
			data.getSaleProductHelper().addSaleCommodityData(id, c.id, c.price, lines[i + 1], time, member, c.cost);
		}
	}

	private static void shopName(String name) {
		// The shop name is set on the server, then loaded, and the wait ends once the user's shop
		// has arrived.
		TestSupport.call("shopinfo_input", ShopResponse.class, "userid", DiandiApplication.user.id, "shopname", name);
		UserInfoUtil.loadShopInfo();
		TestSupport.waitUntil(() -> DiandiApplication.user.shop != null);
	}

	private static List<UserMemberDetail> members(String key) {
		final AtomicReference<List<UserMemberDetail>> found = new AtomicReference<>();
		// The search answers through a callback, so the result is held in an AtomicReference and
		// awaited. 0 asks for the first page.
		DiandiApplication.getDataHelper().getMemberHelper().searchMember(key, 0, found::set);
		TestSupport.waitUntil(() -> found.get() != null);
		return found.get();
	}

	private static List<SaleAccountData> ledger(Calendar from, Calendar to) {
		final AtomicReference<List<SaleAccountData>> found = new AtomicReference<>();
		DiandiApplication.getDataHelper().getSaleProductHelper().getSaleAccountsInTime(from, to, found::set);
		TestSupport.waitUntil(() -> found.get() != null);
		return found.get();
	}

	private static Calendar day(int y, int m, int d, int h, int min, int s) {
		Calendar c = Calendar.getInstance();
		// The calendar is not cleared, so the milliseconds of the current time stay. The month is
		// one-based, unlike Calendar's own.
		c.set(y, m - 1, d, h, min, s);
		return c;
	}

	// ---- the user's steps ----

	private static <T extends Activity> T tap(Activity from, int id, Class<T> type) {
		// Clicks, then takes the activity that the click started and lets its loads finish.
		from.findViewById(id).performClick();
		return open(from, type);
	}

	private static <T extends Activity> T open(Activity from, Class<T> type) {
		T screen = TestSupport.next(from, type);
		settle();
		return screen;
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The child's own intent identifies the request it was started for, so the parent's
		// onActivityResult gets the matching request code along with the child's result.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		settle();
	}

	/** The screen comes to the front again, as after the one it started closes. */
	private static void resume(Activity screen) {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pause before resume, as when the screen comes back to the front.
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnResume(screen);
		settle();
	}

	/** Opens the commodity list from a sale, taps the named rows and returns them with OK. */
	private static void pick(AddSaleActivity sale, String... names) {
		CommodityListActivity list = tap(sale, R.id.addProduct, CommodityListActivity.class);
		// Each name is looked up again in the current rows, since taps change the row texts.
		for (String name : names) {
			tapRow((ListView) list.findViewById(R.id.list), name);
		}
		list.findViewById(R.id.commodityOk).performClick();
		returnTo(sale, list);
	}

	private static void pickRange(Activity ledger, int y1, int m1, int d1, int y2, int m2, int d2) {
		ledger.findViewById(R.id.timeLayout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.startDate)).updateDate(y1, m1 - 1, d1);
		((DatePicker) dialog.findViewById(R.id.endDate)).updateDate(y2, m2 - 1, d2);
		confirm(dialog);
	}

	/** Swipes the row left with the finger, taps its menu item and confirms. */
	private static void swipeAndDelete(ListView list, String start) {
		int position = position(list, start);
		ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
		// The finger starts 20 px from the right edge, in the middle of the row, moves left by 40
		// px five times, and lifts 200 px from where it began.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 5; i++) {
			touch(list, MotionEvent.ACTION_MOVE, x - 40 * i, y);
		}
		touch(list, MotionEvent.ACTION_UP, x - 200, y);
		// A positive scroll shows the row slid left to reveal its menu. The first view of the
		// row's second child is then tapped as the delete item.
		assertTrue(row.getScrollX() > 0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both 0. The event goes through dispatchTouchEvent so the
		// list's own touch handling sees it, then it is recycled.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static Dialog longPress(ExpandableListView list, String start) {
		int position = position(list, start);
		// The long-press listener is called directly with a freshly built row and its adapter
		// position.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, start), position, 0);
		return ShadowDialog.getLatestDialog();
	}

	private static void tapRow(ListView list, String start) {
		int position = position(list, start);
		// The item id comes from the adapter. Idling the main looper runs whatever the click
		// posted.
		list.performItemClick(row(list, start), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's background loads finish and their answers reach the screens. */
	private static void settle() {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Both checks are needed: a task can sit in the queue while no thread is active yet.
		TestSupport.waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		TestSupport.settle();
	}

	/** Taps the dialog's positive button; its answer comes through the main looper. */
	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	// ---- what the user reads ----

	/** Each row of the list as shown: its visible texts joined by "|". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows come from the adapter, so rows off screen are read too.
			rows.add(TestSupport.texts(adapter.getView(i, null, list), "|"));
		}
		return rows;
	}

	private static View row(ListView list, String start) {
		int position = position(list, start);
		// A new view for that position, built by the adapter, not the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static int position(ListView list, String start) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(start)) {
				return i;
			}
		}
		// Fails listing every row, so a missing row is easy to spot.
		throw new AssertionError(start + " not in " + rows);
	}

	private static List<String> firsts(List<String> rows) {
		List<String> firsts = new ArrayList<>();
		for (String row : rows) {
			// The text before the first "|", usually a row's name.
			firsts.add(row.split("\\|")[0]);
		}
		return firsts;
	}

	private static int count(List<String> rows, String startRegex) {
		int n = 0;
		for (String row : rows) {
			// matches() must cover the whole row, so the alternation only has to match at its
			// start.
			n += row.matches("(" + startRegex + ").*") ? 1 : 0;
		}
		return n;
	}

	/** The rows with those after the first n sorted, where the app leaves their order open. */
	private static List<String> sortedTail(List<String> rows, int n) {
		// The first n rows keep their place, and the rest are sorted so the comparison does not
		// depend on their order.
		List<String> tail = new ArrayList<>(rows.subList(n, rows.size()));
		java.util.Collections.sort(tail);
		List<String> all = new ArrayList<>(rows.subList(0, n));
		all.addAll(tail);
		return all;
	}

	private static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Searches depth-first and does not look inside a view that already matches.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
