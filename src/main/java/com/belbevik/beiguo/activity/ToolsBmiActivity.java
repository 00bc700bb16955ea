/*
 * Computes body mass index from a height in centimetres and a weight typed into two fields, then
 * shows a category label and the formatted value in the result panel. AndroidAnnotations injects
 * the views and click handlers: onCreate sets the layout and keeps the context, init sets the
 * title once the views are bound, and btnSubmit parses, validates, classifies and displays the
 * result before hiding the soft keyboard.
 */
package com.belbevik.beiguo.activity;

import android.content.Context;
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
public class ToolsBmiActivity extends BaseActivity {
	
	private static String TAG = ToolsBmiActivity.class.getSimpleName();
	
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
	
	@ViewById(R.id.txt_output_1)
	TextView txtOutput1;
	
	@ViewById(R.id.txt_output_2)
	TextView txtOutput2;
	
	@ViewById(R.id.layout_result)
	LinearLayout layoutResult;
	
	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored context is what the validation Toast in btnSubmit uses.
		context = this;
		// The layout has to be set here so the @ViewById fields can be bound before init runs.
		setContentView(R.layout.activity_tools_bmi);
	}
	
	@AfterViews
	void init() {
		txtTitle.setText(R.string.tools_bmi);
	}
	
	/**
	 * 导航条返回按钮
	 */
	@Click(R.id.btn_back)
	void btnBack() {
		goBack(); //基类的方法
	}

	/**
	 * 计算BMI
	 */
	@Click(R.id.btn_submit)
	void btnSubmit() {
		float height = 0;
		float weight = 0;
		try {
			// Height is entered in centimetres and divided by 100 to get metres, so 170 becomes
			// 1.7.
			height = Float.valueOf(editInput1.getText().toString()) / 100;
			weight = Float.valueOf(editInput2.getText().toString());
		} catch (Exception e) {
			// A blank or non-numeric field leaves its value at 0, so the check below rejects it.
			// If only the weight fails, height keeps its parsed value and weight stays 0.
			e.printStackTrace();
		}
		if (height <= 0 || weight <= 0) {
			Toast.makeText(context, R.string.tools_toast, Toast.LENGTH_LONG).show();
			return;
		}
		// For example, 65 kg at 1.7 m gives 65 / 2.89 ≈ 22.49.
		float bmi = weight / (height * height);
		String bmi_status = "";
		// The branches are tested in order and the first match wins, so 22.49 takes the second
		// branch.
		if(bmi < 18.5) {
			bmi_status = "过轻";
		}else if(bmi >= 18.5 && bmi <= 24.99) {
			bmi_status = "正常";
		}else if(bmi >= 20 && bmi < 25) {
			bmi_status = "适中";
		}else if(bmi >= 25 && bmi < 28) {
			bmi_status = "过重";
		}else if(bmi >= 28 && bmi < 32) {
			bmi_status = "肥胖";
		}else if(bmi >= 32) {
			bmi_status = "非常肥胖";
		}
		// The panel is made visible only after the inputs pass the check above.
		layoutResult.setVisibility(View.VISIBLE);
		txtOutput1.setText( getString(R.string.tools_result) + "：" + bmi_status );
		// The format string receives the raw float, so any rounding comes from the resource
		// pattern.
		txtOutput2.setText(String.format(getResources().getString(R.string.tools_bmi_output ), bmi));
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden after the result is shown so it does not cover the panel.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
    
}
