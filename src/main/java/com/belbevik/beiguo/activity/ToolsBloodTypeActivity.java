/*
 * Blood type lookup screen: two spinners pick types from A, B, AB and O, and submit looks up that
 * pair's two texts in a fixed table and shows them. AndroidAnnotations binds the views and runs
 * init() after the layout is set in onCreate, so the spinner listeners exist only from then on.
 */
package com.belbevik.beiguo.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ToolsBloodTypeActivity extends BaseActivity {

	private static String TAG = "ToolsBloodTypeActivity";

	@ViewById(R.id.txt_title)
	TextView txtTitle;
	@ViewById(R.id.spinner1)
	Spinner spinner1;
	@ViewById(R.id.spinner2)
	Spinner spinner2;
	@ViewById(R.id.btn_submit)
	Button btnSubmit;
	@ViewById(R.id.txt_output_1)
	TextView txtOutput1;
	@ViewById(R.id.txt_output_2)
	TextView txtOutput2;
	@ViewById(R.id.layout_result)
	LinearLayout layoutResult;

	/**
	 * Spinner order; the key ordering in btnSubmit depends on these indices (A=0, B=1, AB=2, O=3).
	 */
	String[] types = { "A", "B", "AB", "O" };

	/**
	 * Stays -1 until a spinner listener reports a selection.
	 */
	int index1 = -1, index2 = -1;

	/**
	 * One entry for each unordered pair, keyed as lower-index type, then "x", then higher-index
	 * type. Element 0 is always shown, and element 1 only when it is not empty.
	 */
	static Map<String, String[]> map = new HashMap<String, String[]>();
	static {
		map.put("OxO", new String[] { "O", "A、B、AB" });
		map.put("AxO", new String[] { "O、A （1：3）", "B、AB" });
		map.put("BxO", new String[] { "O、B （1：3）", "A、AB" });
		map.put("ABxO", new String[] { "A、B （1：1）", "O、AB" });
		map.put("AxA", new String[] { "O、A （1：15）", "B、AB" });
		map.put("AxB", new String[] { "A、B、AB、O (3:3:9:1)", "" });
		map.put("AxAB", new String[] { "A、B、AB （4：1：3）", "O" });
		map.put("BxB", new String[] { "O、B（1：15）", "A、AB" });
		map.put("BxAB", new String[] { "A、B、AB（1：4：3）", "O" });
		map.put("ABxAB", new String[] { "A、B、AB（1：1：2）", "O" });
	}

	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_bloodtype);
		context = this;
	}

	@AfterViews
	void init() {
		txtTitle.setText(R.string.tools_blood_type);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter);
		spinner2.setAdapter(adapter);

		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				index1 = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				index2 = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	@Click(R.id.btn_back)
	void btnBack() {
		goBack();
	}

	@Click(R.id.btn_submit)
	void btnSubmit() {
		// Rejects a missing selection; once both spinners have reported, the indices fall within
		// the four entries, 0..3.
		if (index1 < 0 || index1 > 3 || index2 < 0) {
			Toast.makeText(context, R.string.tools_toast, Toast.LENGTH_LONG).show();
			return;
		}

		// keys are ordered by the lower type index first
		String possibleTypes = map.get(types[Math.min(index1, index2)] + "x" + types[Math.max(index1, index2)])[0];
		String impossibleTypes = map.get(types[Math.min(index1, index2)] + "x" + types[Math.max(index1, index2)])[1];

		layoutResult.setVisibility(View.VISIBLE);
		String out = String.format(getResources().getString(R.string.tools_blood_output1), possibleTypes);
		// Only "AxB" has an empty second text, so its output has just the first part.
		if (!TextUtils.isEmpty(impossibleTypes)) {
			out += String.format(getResources().getString(R.string.tools_blood_output2), impossibleTypes);
		}
		txtOutput2.setText(out);
	}

}
