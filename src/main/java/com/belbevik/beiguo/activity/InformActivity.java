/*
 * Builds a report screen for the post passed in as the "data" extra. It shows the author and
 * message with the name colored, then fetches the report types and lays them out as radio buttons,
 * two per row. Submitting posts the selected type, the post id and the typed reason. A reply with
 * code 1 shows the server's message and closes the screen. Both server replies arrive through
 * main-thread Handlers, and mRadioList holds every radio button so only one stays checked.
 */
package com.belbevik.beiguo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.DescriptionDataBean;
import com.belbevik.beiguo.data.InformReturnBean;
import com.belbevik.beiguo.util.DownLoadDataLib;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 举报案例的Activity界面
 */
public class InformActivity extends BaseActivity {

	// 被举报用户的用户名
	TextView mTxtInformUsername = null;

	// 被举报的内容
	TextView mTxtInformContent = null;

	// 举报类型块
	TableLayout mTableLayoutType = null;

	// 存储Radio的集合
	ArrayList<RadioButton> mRadioList = new ArrayList<RadioButton>();

	EditText mEditInformReason = null;

	// 举报按钮
	Button mBtnInformSubmit = null;

	/**
	 * The launching intent must carry a DescriptionDataBean with non-null values, because initView
	 * and the submit click read from it directly.
	 */
	DescriptionDataBean mData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform);

		mData = (DescriptionDataBean) getIntent().getSerializableExtra("data");

		initView();

	}

	// 初始化控件
	private void initView() {

		mTxtInformUsername = (TextView) findViewById(R.id.tv_inform_username);
		mTxtInformContent = (TextView) findViewById(R.id.tv_inform_content);
		mTableLayoutType = (TableLayout) findViewById(R.id.tablelayout_inform_type);
		mEditInformReason = (EditText) findViewById(R.id.edit_inform_reason);
		mBtnInformSubmit = (Button) findViewById(R.id.btn_inform_submit);

		mBtnInformSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type comes from the checked radio's tag. It stays "" if none is checked, and
				// if several are checked the last one wins.
				String check_type = "";
				if (mRadioList != null) {
					for (RadioButton rad : mRadioList) {
						if (rad.isChecked()) {
							check_type = (String) rad.getTag();
						}
					}
				}

				inform(check_type, mData.getValues().getId(), mEditInformReason.getText().toString());

			}
		});

		String username = mData.getValues().getUsername();
		String content_1 = "举报" + username + "的文章：";
		SpannableStringBuilder builder = new SpannableStringBuilder(content_1);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.username_light));// 填充色
		// "举报" has 2 chars and "的文章：" has 4, so the span covers just the name. For "abc" the text
		// has 9 chars and the span is [2,5).
		builder.setSpan(colorSpan, 2, content_1.length() - 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mTxtInformUsername.setText(builder);

		String content_2 = username + "：" + mData.getValues().getMessage();
		SpannableStringBuilder builder1 = new SpannableStringBuilder(content_2);
		// The end of username.length()+1 also colors the full-width colon. For "abc" the span
		// [0,4) covers "abc：".
		builder1.setSpan(colorSpan, 0, username.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mTxtInformContent.setText(builder1);

		getInformType();
	}

	/**
	 * 获取服务器回应的举报类型块
	 */
	Handler mHandlerType = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			// A null bean means the fetch gave nothing usable, so the user is asked to retry.
			InformReturnBean.InformTypeBean info = (InformReturnBean.InformTypeBean) msg.obj;
			if (info == null) {
				Toast.makeText(InformActivity.this, "获取失败，请重试...", Toast.LENGTH_SHORT).show();
				return;
			}

			// Only code 1 builds the type list; code 0 and any other code leave the table empty.
			switch (info.getCode()) {
			case 0:

				break;
			case 1:
				ArrayList<String> values = info.getValues();
				// With no types, no radio buttons are made; getInformTypeBlock is never called and
				// cannot read mRadioList.get(0).
				if (values == null || values.size() == 0)
					return;

				getInformTypeBlock(values);

				break;

			}

		}
	};
	/**
	 * 获取服务器回应的举报响应
	 */
	Handler mHandlerInform = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			InformReturnBean info = (InformReturnBean) msg.obj;
			if (info == null) {
				Toast.makeText(InformActivity.this, "举报失败，请重试...", Toast.LENGTH_SHORT).show();
				return;
			}

			switch (info.getCode()) {
			case 0:

				break;
			case 1:
				// On success, "values" holds a message text, which is shown before the screen
				// closes.
				Toast.makeText(InformActivity.this, info.getValues(), Toast.LENGTH_SHORT).show();
				finish();

				break;

			}

		}
	};

	/**
	 * 访问服务器获取json数据
	 */
	private void getInformType() {
		new DownLoadDataLib(this, "get").setHandler(mHandlerType).getInformType();
	}

	private void inform(String type, int target_id, String reason) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("target_id", String.valueOf(target_id)));
		params.add(new BasicNameValuePair("reason", String.valueOf(reason)));
		// All three values are sent as form fields. target_id is the post id from mData, turned
		// into a string.
		new DownLoadDataLib(this, "post").setHandler(mHandlerInform).inform(params);
	}

	private void getInformTypeBlock(final ArrayList<String> types) {

		int rowCount;
		int count = types.size();

		// rowCount is count/2 rounded up, so 5 types give 3 rows, and the last row holds one
		// button.
		if (count % 2 == 0) {
			rowCount = count / 2;
		} else {
			rowCount = count / 2 + 1;
		}

		int typeIndex = 0;
		for (int i = 0; i < rowCount; i++) {

			TableRow tableR = new TableRow(InformActivity.this);// 一个表格列

			for (int j = 0; j < 2; j++) {// 每列加入一个单选框,一共两个

				final RadioButton rb = new RadioButton(InformActivity.this);
				// 为了防止出现空项的情况，出现长度为空的情况跳过循环
				if (typeIndex >= count)
					continue;

				final String type_name = types.get(typeIndex);

				rb.setText(type_name);

				TableRow.LayoutParams lp = new TableRow.LayoutParams(1, TableRow.LayoutParams.WRAP_CONTENT);

				if (j == 1) {
					// The second button in each row gets a 50 px left margin to keep it apart from
					// the first.
					lp.leftMargin = 50;
				}

				rb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RadioButton r = (RadioButton) v;

						// The buttons sit in TableRows rather than a RadioGroup, so this loop
						// keeps them exclusive by hand. It also sets every button's tag to the
						// clicked type name, which the submit handler then reads from the checked
						// one.
						for (int i = 0; i < mRadioList.size(); i++) {
							if (mRadioList.get(i) == r) {
								mRadioList.get(i).setChecked(true);
							} else {
								mRadioList.get(i).setChecked(false);
							}

							mRadioList.get(i).setTag(type_name);
						}

					}
				});
				mRadioList.add(rb);

				rb.setLayoutParams(lp);
				tableR.addView(rb);

				typeIndex++;

			}

			mTableLayoutType.addView(tableR);// 将表格列添加到TableLayout里

		}

		// 一开始默认选中第一个
		mRadioList.get(0).setTag(types.get(0));
		// The first type is preselected, and its tag was set just above, so a submit without any
		// click sends types[0].
		mRadioList.get(0).setChecked(true);

	}

}
