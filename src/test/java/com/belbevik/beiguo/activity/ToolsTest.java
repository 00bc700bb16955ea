/*
 * Robolectric tests of the kit's three calculators, which the Discover list's row 7 opens: blood
 * type, BMI and child height. Each test reaches a tool the way the kit's list starts it. The
 * blood, bmi and height helpers fill the inputs, press submit and return the output text, so a
 * test only compares strings. Rejected input is checked through the latest toast and the result
 * layout, which stays hidden.
 */
package com.belbevik.beiguo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.belbevik.beiguo.Host;
import com.belbevik.beiguo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void toolsOpenFromTheDiscoverListAndEachComputes() {
		Intent kit = Host.discoverRow(Host.signUp("tools"), 7);
		assertEquals(BeiguoKitActivity.class.getName(), kit.getComponent().getClassName());
		ListView list = Host.<BeiguoKitActivity>launch(kit).findViewById(R.id.listview_beiguo_kit);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(Host.text(Host.item(list, i), R.id.tv_faxian_title));
		}
		assertEquals(List.of("宝宝血型测试", "体重指数计算器", "预测宝宝身高"), rows);

		list.performItemClick(null, 0, 0);
		Activity blood = Host.launch(Host.nextStarted());
		// With spinner index 3 chosen for both parents, the only possible type is O.
		assertEquals("孩子可能的血型：O\n孩子不可能的血型：A、B、AB", blood(blood, 3, 3));

		list.performItemClick(null, 1, 1);
		Activity bmi = Host.launch(Host.nextStarted());
		// 70 / 1.75² = 70 / 3.0625 ≈ 22.86, which shows as 22.9 and falls in the normal band.
		assertEquals("结果：正常", bmi(bmi, "175", "70"));
		assertEquals("您的BMI值为：22.9", Host.text(bmi, R.id.txt_output_2));

		list.performItemClick(null, 2, 2);
		Activity height = Host.launch(Host.nextStarted());
		assertEquals("孩子成年后身高约为：174厘米", height(height, "175", "160", 0));
	}

	@Test
	public void emptyOrUnreadableInputShowsItsMessage() {
		Activity bmi = tool(1);
		// The cases cover an empty field, a non-number, a zero height and a negative weight, and
		// every one must give the same message.
		for (String[] in : new String[][] {{"", "60"}, {"170", ""}, {"abc", "60"}, {"0", "60"}, {"170", "-5"}}) {
			ShadowToast.reset();
			bmi(bmi, in[0], in[1]);
			assertEquals("请输入正确的数据", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.GONE, bmi.findViewById(R.id.layout_result).getVisibility());

		Activity height = tool(2);
		// The last case has valid heights but no sex was picked through edit_input_3, so it is
		// still rejected; "1.6e2" is rejected even though Java could parse it.
		for (String[] in : new String[][] {{"", "160"}, {"175", "1.6e2"}, {"175", "160"}}) {
			ShadowToast.reset();
			Host.type(height, R.id.edit_input_1, in[0]);
			Host.type(height, R.id.edit_input_2, in[1]);
			Host.click(height, R.id.btn_submit);
			assertEquals("请输入正确的数据", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.GONE, height.findViewById(R.id.layout_result).getVisibility());
	}

	@Test
	public void bloodTypeTableCoversEveryPairEitherWayRound() {
		Activity blood = tool(0);
		String[][] expected = {
				{"O、A （1：15）", "B、AB"}, {"A、B、AB、O (3:3:9:1)", null}, {"A、B、AB （4：1：3）", "O"}, {"O、A （1：3）", "B、AB"},
				{null, null}, {"O、B（1：15）", "A、AB"}, {"A、B、AB（1：4：3）", "O"}, {"O、B （1：3）", "A、AB"},
				{null, null}, {null, null}, {"A、B、AB（1：1：2）", "O"}, {"A、B （1：1）", "O、AB"},
				{null, null}, {null, null}, {null, null}, {"O", "A、B、AB"}};
		for (int a = 0; a < 4; a++) {
			for (int b = 0; b < 4; b++) {
				// Only the upper triangle is read: for a = 2, b = 1 the index is 4·1 + 2 = 6, the
				// same row as a = 1, b = 2. Rows below the diagonal are therefore null. A null
				// second entry means the text has no "impossible" line.
				String[] e = expected[4 * Math.min(a, b) + Math.max(a, b)];
				assertEquals("孩子可能的血型：" + e[0] + (e[1] == null ? "" : "\n孩子不可能的血型：" + e[1]), blood(blood, a, b));
			}
		}
	}

	@Test
	public void bmiBandsAndTheirEdges() {
		Activity bmi = tool(1);
		// At 100 cm the BMI is the weight itself.
		String[][] cases = {{"18.4", "过轻"}, {"18.5", "正常"}, {"24.99", "正常"}, {"25", "过重"}, {"27.9", "过重"},
				{"28", "肥胖"}, {"31.9", "肥胖"}, {"32", "非常肥胖"}, {"45", "非常肥胖"}};
		// The cases sit on each side of the band edges at 18.5, 25, 28 and 32. The value c[0]
		// labels a failing case.
		for (String[] c : cases) {
			assertEquals(c[0], "结果：" + c[1], bmi(bmi, "100", c[0]));
		}
		// 53 / 1.7² = 53 / 2.89 ≈ 18.34, which shows as 18.3 and is underweight.
		assertEquals("结果：过轻", bmi(bmi, "170", "53"));
		assertEquals("您的BMI值为：18.3", Host.text(bmi, R.id.txt_output_2));
	}

	@Test
	public void heightFormulaForEachSex() {
		Activity height = tool(2);
		assertEquals("孩子成年后身高约为：174厘米", height(height, "175", "160", 0));
		// A mother 1 cm taller still gives 174 for sex index 0, while raising both parents by 1 cm
		// moves sex index 1 from 161 to 162.
		assertEquals("孩子成年后身高约为：174厘米", height(height, "175", "161", 0));
		assertEquals("孩子成年后身高约为：161厘米", height(height, "175", "160", 1));
		assertEquals("孩子成年后身高约为：162厘米", height(height, "176", "161", 1));
	}

	/** The kit's tool at the row, as the kit's list starts it. */
	private static Activity tool(int row) {
		// A fresh kit screen is built for each call, so tools never share input state.
		ListView list = Robolectric.setupActivity(BeiguoKitActivity.class).findViewById(R.id.listview_beiguo_kit);
		list.performItemClick(null, row, row);
		return Host.launch(Host.nextStarted());
	}

	private static String blood(Activity a, int father, int mother) {
		((Spinner) a.findViewById(R.id.spinner1)).setSelection(father);
		((Spinner) a.findViewById(R.id.spinner2)).setSelection(mother);
		// Idling lets the spinners' selection callbacks run before submit reads them.
		shadowOf(Looper.getMainLooper()).idle();
		Host.click(a, R.id.btn_submit);
		return Host.text(a, R.id.txt_output_2);
	}

	private static String bmi(Activity a, String cm, String kg) {
		Host.type(a, R.id.edit_input_1, cm);
		Host.type(a, R.id.edit_input_2, kg);
		Host.click(a, R.id.btn_submit);
		// This returns the band text from txt_output_1; the BMI figure itself is in txt_output_2.
		return Host.text(a, R.id.txt_output_1);
	}

	private static String height(Activity a, String father, String mother, int sex) {
		Host.type(a, R.id.edit_input_1, father);
		Host.type(a, R.id.edit_input_2, mother);
		// Clicking the third field opens the sex chooser, and chooseItem picks the given index.
		Host.click(a, R.id.edit_input_3);
		Host.chooseItem(sex);
		Host.click(a, R.id.btn_submit);
		return Host.text(a, R.id.txt_output_2);
	}
}
