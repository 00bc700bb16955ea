/*
 * Predicts a child's height from the father's and mother's heights, entered as whole centimetres,
 * and a gender picked from a dialog. init loads the gender names from an array resource, and both
 * selectGender and btnSubmit rely on them. The dialog writes the picked name into the third field.
 * btnSubmit compares that text with the first two names to choose between adding and subtracting
 * 13 before halving the parents' sum.
 */
package com.belbevik.beiguo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ToolsHeightActivity extends BaseActivity {
	
	private static String TAG = ToolsHeightActivity.class.getSimpleName();
	
	@ViewById(R.id.btn_submit)
	Button btnSubmit;
	
	@ViewById(R.id.txt_title)
	TextView txtTitle;
	
	@ViewById(R.id.txt_tips)
	TextView txtTips;

	@ViewById(R.id.edit_input_1)
	EditText editInput1;

	@ViewById(R.id.edit_input_2)
	EditText editInput2;
	
	@ViewById(R.id.edit_input_3)
	EditText editInput3;
	
	@ViewById(R.id.txt_output_1)
	TextView txtOutput1;
	
	@ViewById(R.id.txt_output_2)
	TextView txtOutput2;
	
	@ViewById(R.id.layout_result)
	LinearLayout layoutResult;
	
	protected Context context;
	//string在性别数组
	String[] genders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_height);
		context = this;
	}
	
	@AfterViews
	void init() {
		txtTitle.setText(R.string.tools_height);
		txtTips.setText(R.string.tools_tips);
		editInput1.setHint(R.string.tools_height_father);
		editInput2.setHint(R.string.tools_height_mother);
		editInput3.setHint(R.string.tools_height_child_gender);

		// btnSubmit reads indices 0 and 1, so this array must hold at least two entries.
		genders = getResources().getStringArray(R.array.tools_gender_array);
	}
	
	
	/**
	 * 导航条返回按钮
	 */
	@Click(R.id.btn_back)
	void btnBack() {
		goBack();
	}
	
	/**
	 * 选择小孩性别
	 */
	@Click(R.id.edit_input_3)
	void selectGender() {
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("选择子女性别")
		.setItems(genders, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The field gets the array entry verbatim, so the equals checks in btnSubmit match
				// it exactly.
				editInput3.setText(genders[which]);
			}
		})
		.create();
		dialog.show();
	}
	
	/**
	 * 计算身高
	 */
	@Click(R.id.btn_submit)
	void btnSubmit() {
		int fatherHeight = 0;
		int motherHeight = 0;
		try {
			// Integer.valueOf throws on decimals such as 170.5 or on blank text, which leaves the
			// height at 0 and triggers the Toast.
			fatherHeight = Integer.valueOf(editInput1.getText().toString());
			motherHeight = Integer.valueOf(editInput2.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String childGender = editInput3.getText().toString();
		// Both heights must be positive, and the gender text must equal one of the first two array
		// entries. Anything else typed into the field is rejected.
		if (fatherHeight <= 0 || motherHeight <= 0 || !(genders[0].equals(childGender) || genders[1].equals(childGender))) {
			Toast.makeText(context, R.string.tools_toast, Toast.LENGTH_LONG).show();
			return;
		}

		int childHeight = 0;
		if (genders[0].equals(childGender)) {
			// Integer division truncates, so 175 + 160 + 13 = 348 gives 174, and 175 + 161 + 13 =
			// 349 also gives 174.
			childHeight = ( fatherHeight + motherHeight + 13 ) / 2; //男孩
		}else {
			// For the same parents, 175 + 160 − 13 = 322 gives 161.
			childHeight = ( fatherHeight + motherHeight - 13 ) / 2; //女孩
		}

		layoutResult.setVisibility(View.VISIBLE);
		// Only the second output line is filled here; txtOutput1 is left as the layout defines it.
		txtOutput2.setText(String.format(getResources().getString(R.string.tools_height_output ), childHeight));
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
    
}
