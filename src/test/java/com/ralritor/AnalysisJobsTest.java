/*
 * Robolectric tests of the sales analysis screens: the statistics totals, the period detail lists,
 * the profit chart and columns, the rankings and the quarter helpers of Tools. Each test loads
 * server data, records sales through the app's table helpers and copies each sale into `sales`. It
 * then drives the screens by clicks and compares what they show with totals that `sum` computes
 * from that copy. Expected money texts go through Tools.getMoneyFloat, so they match the screens'
 * format. Sales are dated relative to the current date, so the expected values change with the
 * calendar, and background loads are awaited with assertSoon.
 */
package com.ralritor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.ralritor.TestSupport.titleRight;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralritor.entitys.AnalysisDetailTags;
import com.ralritor.ui.AnalysisDetailActivity;
import com.ralritor.ui.HomeActivity;
import com.ralritor.ui.MyDiandiActivity;
import com.ralritor.ui.SaleAccountActivity;
import com.ralritor.ui.SaleAnalysisActivity;
import com.ralritor.ui.SaleAnalysisHomeActivity;
import com.ralritor.ui.SaleColumnActivity;
import com.ralritor.ui.SaleInComeAnalysisActivity;
import com.ralritor.ui.SaleRankActivity;
import com.ralritor.ui.SaleRankNumberFragment;
import com.ralritor.ui.SaleRankPriceFragment;
import com.ralritor.userdata.UserDataHelper;
import com.ralritor.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalysisJobsTest {
	/**
	 * Field initializers run in declaration order, so `now` must come first: year, month and today
	 * all read it. `month` is zero-based, as Calendar gives it.
	 */
	private final Calendar now = Calendar.getInstance();
	private final int year = now.get(Calendar.YEAR);
	private final int month = now.get(Calendar.MONTH);
	/**
	 * day() clears the calendar before setting the date, so `today` is midnight and a sale
	 * recorded at `today` is at 00:00:00.
	 */
	private final Calendar today = day(year, month, now.get(Calendar.DATE));
	// {time in ms, income, cost} of every recorded sale
	private final List<double[]> sales = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Gives every test the same starting server data; the user and the sales are created
		// inside each test.
		TestSupport.serverData();
	}

	@After
	public void tearDown() {
		TestSupport.finish();
	}

	@Test
	public void saleStatisticsShowsTheFiveTotalsAndOpensEachPeriod() {
		// The five totals start at different midnights. The week starts seven days before today,
		// the month on its 1st, the quarter on the 1st of month / 3 * 3 (month 7, August, gives 6,
		// July), the year on 1 January, and the last total has no start. None has an end.
		SaleAnalysisActivity stats = openStatistics();
		final int[] ids = { R.id.income1, R.id.income2, R.id.income3, R.id.income4, R.id.income5 };
		List<String> expected = Arrays.asList(yuan(sum(plus(today, Calendar.DATE, -7), null, false)),
				yuan(sum(day(year, month, 1), null, false)), yuan(sum(day(year, month / 3 * 3, 1), null, false)),
				yuan(sum(day(year, 0, 1), null, false)), yuan(sum(null, null, false)));
		// The totals are filled in by a background load, so the list of shown texts is polled
		// until it matches.
		assertSoon(expected, () -> {
			List<String> shown = new ArrayList<>();
			for (int id : ids) {
				shown.add(text(stats.findViewById(id)));
			}
			return shown;
		});

		int[] items = { R.id.item1, R.id.item2, R.id.item3, R.id.item4 };
		String[] tags = { "7days", "in_month", "in_squarter", "in_year" };
		String[] names = { AnalysisDetailTags.ANALYSIS_TAG_NAME_7DAY, AnalysisDetailTags.ANALYSIS_TAG_NAME_INMONTH,
				AnalysisDetailTags.ANALYSIS_TAG_NAME_INSQUARTER, AnalysisDetailTags.ANALYSIS_TAG_NAME_INYEAR };
		// Each of the four rows opens the detail screen with its own tag. next() takes the
		// activity that the click started, so each turn of the loop reads only the screen its own
		// click opened.
		for (int i = 0; i < items.length; i++) {
			stats.findViewById(items[i]).performClick();
			AnalysisDetailActivity detail = TestSupport.next(stats, AnalysisDetailActivity.class);
			assertEquals(tags[i], detail.getIntent().getStringExtra("tag"));
			assertEquals(names[i], text(detail.findViewById(R.id.title)));
		}
	}

	@Test
	public void analysisDetailListsDaysMonthsQuartersAndYears() {
		SaleAnalysisActivity stats = openStatistics();
		stats.findViewById(R.id.item1).performClick();
		AnalysisDetailActivity detail = TestSupport.next(stats, AnalysisDetailActivity.class);
		// Checked before any tap on the title, when the period popup has not been opened yet.
		assertArrowDown(detail);
		final ListView list = (ListView) detail.findViewById(R.id.list);
		assertSoon(expectedRows("7days"), () -> rows(list));

		int[] items = { R.id.item2, R.id.item3, R.id.item4 };
		String[] tags = { "in_month", "in_squarter", "in_year" };
		for (int i = 0; i < items.length; i++) {
			// A fresh popup is opened for each period. The assertFalse below checks that picking
			// an entry closes it, and the same list then reloads with the new rows.
			PopupWindow popup = openSelector(detail);
			popup.getContentView().findViewById(items[i]).performClick();
			assertFalse(popup.isShowing());
			assertSoon(expectedRows(tags[i]), () -> rows(list));
		}
	}

	@Test
	public void profitAnalysisShowsGainsAndDrawsTheSevenDayChart() {
		SaleInComeAnalysisActivity income = openProfit();
		// `sum(today, null, true)` counts from midnight today with no end, and subtracts cost from
		// income.
		assertEquals(money(sum(today, null, true)), text(income.findViewById(R.id.todayValue)));
		assertEquals("本月收益\n" + money(sum(day(year, month, 1), null, true)),
				text(income.findViewById(R.id.monthValue)));
		assertEquals("本年收益\n" + money(sum(day(year, 0, 1), null, true)), text(income.findViewById(R.id.yearValue)));
		assertEquals("总收益\n" + money(sum(null, null, true)), text(income.findViewById(R.id.allValue)));

		// The chart is the container's first child. It is drawn at a fixed 700 × 350 so the pixel
		// checks below do not depend on the screen size.
		View chart = ((ViewGroup) income.findViewById(R.id.container)).getChildAt(0);
		Bitmap bitmap = draw(chart, 700, 350);
		int[] gains = new int[7];
		int max = 0;
		for (int i = 0; i < 7; i++) {
			Calendar d = plus(today, Calendar.DATE, -i);
			gains[i] = (int) sum(d, plus(d, Calendar.DATE, 1), true);
			max = Math.max(max, gains[i]);
		}
		// margins {10, 25dp, 10, 10}, x from 0.5 to 7.5 with today last, y up to the highest gain + 50
		float left = Tools.dip2px(income, 25), bottom = 340, height = 330;
		// Width 700 less the right margin of 10, split into seven day slots. With a 25 px left
		// margin a slot is (690 - 25) / 7 = 95 px.
		float step = (690 - left) / 7;
		int blue = income.getResources().getColor(R.color.default_blue);
		for (int i = 0; i < 7; i++) {
			// beside the value's text, just under and just over the bar's top
			int x = (int) (left + (6.5f - i) * step) + 15;
			// The y scale runs to max + 50. For example, a gain of 250 with max 250 gives 340 -
			// 250 * 330 / 300 = 65.
			int top = (int) (bottom - gains[i] * height / (max + 50));
			// A day with no gain draws no bar, so only the pixel above the baseline is checked,
			// and it must not be blue.
			if (gains[i] > 0) {
				assertEquals("day -" + i, blue, bitmap.getPixel(x, top + 3));
			}
			assertNotEquals("day -" + i, blue, bitmap.getPixel(x, top - 3));
		}

		// Taps on the month and year values both open the column screen, with different tags. The
		// right title button opens the rankings.
		income.findViewById(R.id.monthValue).performClick();
		assertEquals("in_month", TestSupport.next(income, SaleColumnActivity.class).getIntent().getStringExtra("tag"));
		income.findViewById(R.id.yearValue).performClick();
		assertEquals("in_year", TestSupport.next(income, SaleColumnActivity.class).getIntent().getStringExtra("tag"));
		titleRight(income).performClick();
		TestSupport.next(income, SaleRankActivity.class);
	}

	@Test
	public void profitColumnsScaleToTheLargestAndSwitchToYears() {
		SaleInComeAnalysisActivity income = openProfit();
		income.findViewById(R.id.monthValue).performClick();
		SaleColumnActivity columns = TestSupport.next(income, SaleColumnActivity.class);
		assertEquals(AnalysisDetailTags.PROFIT_TAG_NAME_INMONTH, text(columns.findViewById(R.id.title)));
		assertArrowDown(columns);
		ViewGroup container = (ViewGroup) columns.findViewById(R.id.container);
		List<String> expected = new ArrayList<>();
		List<Float> values = new ArrayList<>();
		// Months run from the current one back to January, and only months with sales get a row.
		// day(year, m + 1, 1) rolls over to the next year for December, because Calendar is
		// lenient.
		for (int m = month; m >= 0; m--) {
			float v = sum(day(year, m, 1), day(year, m + 1, 1), false);
			if (v > 0) {
				expected.add(String.format("%02d月 %s", m + 1, Tools.getMoneyFloat(v)));
				values.add(v);
			}
		}
		assertEquals(expected, children(container));
		float max = 0;
		for (float v : values) {
			max = Math.max(max, v);
		}
		int blue = columns.getResources().getColor(R.color.default_blue);
		// Each row is drawn alone at 1000 × 40, so its blue bar should end at 1000 × value / max.
		// For example, 50 against a max of 200 ends at 250. The pixels 3 before and 3 after that
		// edge are checked, and each check is skipped when it would fall outside the bitmap.
		for (int i = 0; i < values.size(); i++) {
			Bitmap bar = draw(container.getChildAt(i), 1000, 40);
			int edge = (int) (1000 * values.get(i) / max);
			if (edge > 3) {
				assertEquals("bar " + i, blue, bar.getPixel(edge - 3, 1));
			}
			if (edge < 997) {
				assertNotEquals("bar " + i, blue, bar.getPixel(edge + 3, 1));
			}
		}

		PopupWindow popup = openSelector(columns);
		int[] items = { R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5 };
		// On this screen the third and fifth entries of the period popup are hidden.
		int[] visibility = { View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE };
		for (int i = 0; i < items.length; i++) {
			assertEquals("item" + (i + 1), visibility[i], popup.getContentView().findViewById(items[i]).getVisibility());
		}
		popup.getContentView().findViewById(R.id.item4).performClick();
		expected.clear();
		// Years run from the current one back to 2014, and years with no sales get no row.
		for (int y = year; y >= 2014; y--) {
			float v = sum(day(y, 0, 1), day(y + 1, 0, 1), false);
			if (v > 0) {
				expected.add(y + "年 " + Tools.getMoneyFloat(v));
			}
		}
		assertEquals(expected, children(container));
		assertEquals(AnalysisDetailTags.PROFIT_TAG_NAME_INYEAR, text(columns.findViewById(R.id.title)));
	}

	@Test
	public void saleRankingsListTopTenByQuantityAndRevenue() {
		HomeActivity home = TestSupport.newUserAtHome();
		int[] ids = new int[12];
		for (int k = 1; k <= 11; k++) {
			ids[k] = product("P" + k);
			// k sold at 100 - 9k: revenues 91, 164, 219, 256, 275, 276, 259, 224, 171, 100, 11
			sale(today, ids[k], 100 - 9 * k, k, 1);
		}
		// 100 units of P1 at 1 each and no cost, last year. They count only in the whole-time
		// period picked with item5: P1 then leads by quantity with 101, and its revenue of 91 +
		// 100 = 191 puts it between P3 (219) and P9 (171).
		sale(day(year - 1, 5, 15), ids[1], 1, 100, 0);
		SaleRankActivity rank = openRank(home);
		assertArrowDown(rank);
		final ListView numbers = rankList(rank, 0);
		final ListView prices = rankList(rank, 1);
		assertSoon(ranks("#", new int[] { 11, 10, 9, 8, 7, 6, 5, 4, 3, 2 }, 0), () -> rows(numbers));
		assertSoon(ranks("￥", new int[] { 6, 5, 7, 4, 8, 3, 9, 2, 10, 1 }, 0), () -> rows(prices));

		ViewPager pager = (ViewPager) rank.findViewById(R.id.pager);
		// The pager and the tab bar are checked in both directions: a page swipe checks the tab,
		// and a tab tap moves the page.
		pager.setCurrentItem(1);
		assertEquals(R.id.priceitem, ((RadioGroup) rank.findViewById(R.id.tabbar)).getCheckedRadioButtonId());
		rank.findViewById(R.id.numberitem).performClick();
		assertEquals(0, pager.getCurrentItem());

		PopupWindow popup = openSelector(rank);
		popup.getContentView().findViewById(R.id.item5).performClick();
		assertEquals(AnalysisDetailTags.SALE_RANK_TAG_NAME_TOTAL, text(rank.findViewById(R.id.title)));
		assertSoon(ranks("#", new int[] { 1, 11, 10, 9, 8, 7, 6, 5, 4, 3 }, 100), () -> rows(numbers));
		assertSoon(ranks("￥", new int[] { 6, 5, 7, 4, 8, 3, 1, 9, 2, 10 }, 100), () -> rows(prices));

		// the device turns: the pager keeps the restored pages, and the period selector still reloads them
		SaleRankActivity turned = Robolectric.buildActivity(SaleRankActivity.class, rank.getIntent()).setup().recreate().get();
		// After recreation the lists are read through rankList on the new activity. The references
		// taken before belong to the old activity's fragments.
		openSelector(turned).getContentView().findViewById(R.id.item5).performClick();
		assertSoon(ranks("#", new int[] { 1, 11, 10, 9, 8, 7, 6, 5, 4, 3 }, 100), () -> rows(rankList(turned, 0)));
		assertSoon(ranks("￥", new int[] { 6, 5, 7, 4, 8, 3, 1, 9, 2, 10 }, 100), () -> rows(rankList(turned, 1)));
	}

	@Test
	public void salesAnalysisHomeOpensRankingsAndProfit() {
		TestSupport.newUserAtHome();
		// nothing in the app starts this screen
		SaleAnalysisHomeActivity analysis = Robolectric.buildActivity(SaleAnalysisHomeActivity.class).setup().get();
		analysis.findViewById(R.id.saleRankItem).performClick();
		TestSupport.next(analysis, SaleRankActivity.class);
		analysis.findViewById(R.id.incomeRankItem).performClick();
		TestSupport.next(analysis, SaleInComeAnalysisActivity.class);
	}

	@Test
	public void quartersAreOneBasedAndDoNotOverlap() {
		// For month m, q is the zero-based quarter. Example m = 7: q = 2, quarter starts {1, 4, 7}
		// and ends {3, 6, 9}, both one-based. getQuarterInMonth gives the zero-based first month 6
		// with true and last month 8 with false.
		for (int m = 0; m < 12; m++) {
			int q = m / 3;
			int[][] quarters = new int[2][q + 1];
			for (int k = 0; k <= q; k++) {
				quarters[0][k] = 3 * k + 1;
				quarters[1][k] = 3 * k + 3;
			}
			assertArrayEquals("month " + m, quarters, Tools.getQuartersFromCurrent(m));
			assertEquals("month " + m, 3 * q, Tools.getQuarterInMonth(m, true));
			assertEquals("month " + m, 3 * q + 2, Tools.getQuarterInMonth(m, false));
		}
	}

	/** Home, with the sales below recorded: 销售流水 → statistics icon. */
	private SaleAnalysisActivity openStatistics() {
		// Each entry helper creates a fresh user at home before recording sales, so the screens it
		// reaches see only the sales recorded here.
		HomeActivity home = TestSupport.newUserAtHome();
		recordSales();
		home.findViewById(R.id.salesRecord).performClick();
		SaleAccountActivity ledger = TestSupport.next(home, SaleAccountActivity.class);
		titleRight(ledger).performClick();
		return TestSupport.next(ledger, SaleAnalysisActivity.class);
	}

	/** Home, with the sales below recorded: 我的店滴 → 销售分析. */
	private SaleInComeAnalysisActivity openProfit() {
		HomeActivity home = TestSupport.newUserAtHome();
		recordSales();
		home.findViewById(R.id.mydiandi).performClick();
		MyDiandiActivity shop = TestSupport.next(home, MyDiandiActivity.class);
		shop.findViewById(R.id.saleAnalysisBtn).performClick();
		return TestSupport.next(shop, SaleInComeAnalysisActivity.class);
	}

	private SaleRankActivity openRank(HomeActivity home) {
		home.findViewById(R.id.mydiandi).performClick();
		MyDiandiActivity shop = TestSupport.next(home, MyDiandiActivity.class);
		shop.findViewById(R.id.saleAnalysisBtn).performClick();
		SaleInComeAnalysisActivity income = TestSupport.next(shop, SaleInComeAnalysisActivity.class);
		titleRight(income).performClick();
		return TestSupport.next(income, SaleRankActivity.class);
	}

	/**
	 * Today, six days back, a day last year, and each quarter of this year up to the current one
	 * opening at 00:00:00 right after a sale at 23:59:59 on the last day of the quarter before.
	 */
	private void recordSales() {
		// Every sale below uses this one product. Its own price and cost are not used, because
		// sale() passes its own.
		int p = product("咖啡");
		sale(today, p, 300, 1, 100);
		sale(plus(today, Calendar.DATE, -6), p, 200, 1, 50);
		sale(day(year - 1, 5, 15), p, 900, 1, 100);
		// One pair per quarter up to the current one. For k = 1, 50 falls at 00:00:00 on 1 April
		// and 6 at 23:59:59 on 31 March, so the 6 belongs to the first quarter. For k = 0 the
		// early sale lands on 31 December of last year.
		for (int k = 0; k <= month / 3; k++) {
			Calendar start = day(year, 3 * k, 1);
			sale(start, p, 40 + 10 * k, 1, 10);
			sale(plus(start, Calendar.SECOND, -1), p, 5 + k, 1, 1);
		}
	}

	/** A sale recorded as AddSaleActivity records it. */
	private void sale(Calendar at, int product, float price, int count, float cost) {
		// The record row and the commodity row share the timestamp. The id that addRecordData
		// returns links them, and -1 stands in the member field. The copy in `sales` keeps totals
		// (price × count, cost × count) so that `sum` does not need the database.
		UserDataHelper data = DiandiApplication.getDataHelper();
		String time = Tools.formatToYMDTime(at.getTime());
		int id = data.getSaleDataHelper().addRecordData(time, -1, price * count, cost * count, "");
		data.getSaleProductHelper().addSaleCommodityData(id, product, price, count, time, -1, cost);
		sales.add(new double[] { at.getTimeInMillis(), price * count, cost * count });
	}

	private int product(String name) {
		UserDataHelper data = DiandiApplication.getDataHelper();
		// The series is created only once, so repeated calls add products under the same series.
		if (!data.getSeriesHelper().isSeriesExists("饮品")) {
			data.getSeriesHelper().addSeries("饮品");
		}
		// lastId("series") and lastId("product") take the highest id, so each call returns the
		// product just added, as long as ids grow with each insert.
		data.getProductHelper().addCommodity(lastId("series"), name, 10, 5);
		return lastId("product");
	}

	private int lastId(String table) {
		Cursor cursor = DiandiApplication.getDataHelper().getProductHelper().getDB()
				.rawQuery("select max(id) from " + table, null);
		cursor.moveToFirst();
		int id = cursor.getInt(0);
		cursor.close();
		return id;
	}

	/** Income (or income minus cost) of the sales from `from` to before `to`; null is open. */
	private float sum(Calendar from, Calendar to, boolean gain) {
		// The range is half-open, from inclusive and to exclusive, and a null end is unbounded.
		// The sum is kept in double and cast to float once at the end.
		double sum = 0;
		for (double[] s : sales) {
			if ((from == null || s[0] >= from.getTimeInMillis()) && (to == null || s[0] < to.getTimeInMillis())) {
				sum += s[1] - (gain ? s[2] : 0);
			}
		}
		return (float) sum;
	}

	/** Uses no formatter of Tools: those are shared with the app's background loads. */
	private List<String> expectedRows(String tag) {
		List<String> rows = new ArrayList<>();
		// Unlike the column screen, every period gets a row here, including those with no sales (a
		// zero total). The seven-day rows count down from today, months from the current one to
		// January, quarters up from the first, and years down to 2014.
		if (tag.equals("7days")) {
			// the seven-day rows show income minus cost
			for (int i = 0; i < 7; i++) {
				Calendar d = plus(today, Calendar.DATE, -i);
				rows.add(String.format("%tF ", d) + yuan(sum(d, plus(d, Calendar.DATE, 1), true)));
			}
		} else if (tag.equals("in_month")) {
			for (int m = month; m >= 0; m--) {
				Calendar start = day(year, m, 1);
				rows.add(String.format("%d年%02d月 ", year, m + 1) + yuan(sum(start, plus(start, Calendar.MONTH, 1), false)));
			}
		} else if (tag.equals("in_squarter")) {
			for (int k = 0; k <= month / 3; k++) {
				Calendar start = day(year, 3 * k, 1);
				rows.add(year + "年" + (k + 1) + "季度 " + yuan(sum(start, plus(start, Calendar.MONTH, 3), false)));
			}
		} else {
			for (int y = year; y >= 2014; y--) {
				rows.add(y + "年 " + yuan(sum(day(y, 0, 1), day(y + 1, 0, 1), false)));
			}
		}
		return rows;
	}

	/** Ranking rows of the products P<k> in this order, P1 with `extra` more sold at 1 each. */
	private static List<String> ranks(String prefix, int[] order, int extra) {
		// "#" rows show the quantity sold and "￥" rows the revenue k × (100 - 9k), with `extra`
		// added only to P1. For example, with extra 100, P1 reads "#101" and revenue 191.
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < order.length; i++) {
			int k = order[i];
			int extraOfK = k == 1 ? extra : 0;
			String value = prefix.equals("#") ? String.valueOf(k + extraOfK)
					: Tools.getMoneyFloat(k * (100 - 9 * k) + extraOfK);
			rows.add((i + 1) + " P" + k + " " + prefix + value);
		}
		return rows;
	}

	/** The list of the pager's page 0 (by quantity) or 1 (by revenue), as FragmentPagerAdapter tags it. */
	private static ListView rankList(SaleRankActivity rank, int page) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
		// finds the same fragments after the activity is recreated.
		Fragment f = rank.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		assertTrue(page == 0 ? f instanceof SaleRankNumberFragment : f instanceof SaleRankPriceFragment);
		return (ListView) f.getView().findViewById(R.id.list);
	}

	/** Taps the title's selector and returns the popup it shows. */
	private static PopupWindow openSelector(Activity activity) {
		((View) activity.findViewById(R.id.title).getParent()).performClick();
		// The popup is read from Robolectric's record of the latest PopupWindow, not from a
		// reference held by the screen.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static Bitmap draw(View view, int width, int height) {
		// An exact measure and layout at the given size, independent of how the screen laid the
		// view out, then a draw onto a fresh ARGB bitmap.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// Each row is built fresh from the adapter with no view to reuse, so rows that are off
		// screen are read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static List<String> children(ViewGroup group) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			texts.add(text(group.getChildAt(i)));
		}
		return texts;
	}

	/** The texts shown in a view, space-separated. */
	/** The period title shows the down arrow before its popup has been opened. */
	private static void assertArrowDown(Activity activity) {
		ImageView arrow = (ImageView) activity.findViewById(R.id.arrow);
		// Compares the resource id Robolectric recorded for the drawable, not its pixels.
		assertEquals(R.drawable.title_arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
	}

	private static String text(View view) {
		return TestSupport.texts(view, " ");
	}

	private static void assertSoon(List<String> expected, Supplier<List<String>> shown) {
		try {
			// When the wait fails with an AssertionError, assertEquals runs the comparison once
			// more so the failure message shows both lists.
			TestSupport.waitUntil(() -> expected.equals(shown.get()));
		} catch (AssertionError e) {
			assertEquals(expected, shown.get());
		}
	}

	private static String money(float value) {
		return Tools.getMoneyFloat(value);
	}

	private static String yuan(float value) {
		return "￥" + money(value);
	}

	private static Calendar day(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, the time of day included, so the result is midnight. The
		// month is zero-based.
		c.clear();
		c.set(y, m, d);
		return c;
	}

	private static Calendar plus(Calendar c, int field, int amount) {
		// Works on a clone, so the Calendar passed in, such as `today`, is never changed.
		Calendar r = (Calendar) c.clone();
		r.add(field, amount);
		return r;
	}
}
