/*
 * Shows one post with its vote count, comment count and a paged comment list, and lets the user
 * vote and add comments. onCreate takes the post id from the passed item or from the "id" extra,
 * then loadBaseInfo asks for the post and mHandlerBaseInfo fills the header and starts the first
 * comment page. mHandlerComment appends each further page and advances mCurrentPage. A published
 * comment leads to getNewComments, whose handler puts newer comments at the front using
 * mFirstCommentId. Votes and new comments also change mCurrentData, which returnData sends back
 * when the screen closes.
 */
package com.belbevik.beiguo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.view.TopBarView;
import com.belbevik.beiguo.data.CommentBean;
import com.belbevik.beiguo.data.DescriptionDataBean;
import com.belbevik.beiguo.data.DongTaiItem;
import com.belbevik.beiguo.data.ReplyComments;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.data.VoteBean;
import com.belbevik.beiguo.listview.XListView;
import com.belbevik.beiguo.util.DownLoadDataLib;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DescriptionActivity extends BaseActivity implements
		View.OnClickListener {

	TopBarView mTopBar;
	XListView mListView = null;

	ImageView mImageSupportTip = null;
	TextView mTxtSupportNum = null;
	TextView mTxtCommentNum = null;

	DescriptionAdapter mAdapter = null;

	RelativeLayout mRelativeSupport = null;
	RelativeLayout mRelativeComment = null;
	RelativeLayout mRelativeBottom = null;

	RelativeLayout mRelativeAddComment = null;
	EditText mEditComment = null;
	Button mBtnCommentConfirm = null;

	DescriptionDataBean mDescriptionInfo = null;

	/**
	 * One-based page number sent with the next comment request; reset to 1 after each successful
	 * post load and raised by one after each accepted page.
	 */
	int mCurrentPage = 1;

	/**
	 * When true, the comment box and keyboard open as soon as the screen is created.
	 */
	boolean openFlag = false;

	int id;
	/**
	 * Id of the newest comment on screen; stays 0 until the first comment page arrives.
	 */
	int mFirstCommentId = 0;

	/**
	 * User being replied to; 0 means a comment on the post itself. It is cleared after every
	 * publish reply.
	 */
	int mToUserId = 0;

	/**
	 * Total number of comments from the server, compared with mCurrCommentsNum to decide whether
	 * more pages can load.
	 */
	int mTotalCommentsNum = 0;
	int mCurrCommentsNum = 0;
	int mPreNumPager = 20;

	private InputMethodManager mInputMethodManager;
	UserInfoBean mUserInfo = null;
	/**
	 * Static, so every instance shares the last value set here; 0 when no saved user info is
	 * found.
	 */
	public static int gLoginUserID;

	/**
	 * The list item passed in, or null when only an id was passed. It is changed in place and
	 * returned as update_data.
	 */
	DongTaiItem mCurrentData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_description);

		mAdapter = new DescriptionAdapter(this);

		// 当前状态可能是点赞状态更新，可能是删除状态更新，
		mCurrentData = (DongTaiItem) getIntent().getSerializableExtra(
				"item_data");
		// A passed item takes priority; otherwise the "id" extra is used, defaulting to 0.
		if (mCurrentData != null) {
			id = mCurrentData.getDatainfo().getId();
		} else {
			id = getIntent().getIntExtra("id", 0);
		}

		// 获取登录的用户信息
		mUserInfo = (UserInfoBean) Globle.readSerializeData(this,
				Globle.USER_INFO_SERIALIZE);
		if (mUserInfo != null) {
			gLoginUserID = mUserInfo.getUid();
		} else {
			gLoginUserID = 0;
		}

		openFlag = getIntent().getBooleanExtra("open_flag", false);

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		initView();
		initData();

		if (openFlag) {
			openCommentAndSoftInput("", 0);
		}
	}

	@Override
	protected void onPause() {
		// Hides the keyboard before the screen leaves the foreground so it does not stay up over
		// the next screen.
		closeSoftInput();
		super.onPause();
	}

	private void initView() {
		mTopBar = (TopBarView) findViewById(R.id.topbar_description);
		mTopBar.mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 当点击左上角返回时，如果是赞的操作，要返回赞的数目
				returnData();
				finish();
			}
		});

		mImageSupportTip = (ImageView) findViewById(R.id.img_description_support);
		mTxtSupportNum = (TextView) findViewById(R.id.tv_description_support_num);
		mTxtCommentNum = (TextView) findViewById(R.id.tv_description_comment_num);

		mListView = (XListView) findViewById(R.id.list_description);

		mRelativeSupport = (RelativeLayout) findViewById(R.id.relative_description_support);
		mRelativeComment = (RelativeLayout) findViewById(R.id.relative_description_comment);
		mRelativeBottom = (RelativeLayout) findViewById(R.id.relative_descrption_bottom);

		// 评论界面
		mRelativeAddComment = (RelativeLayout) findViewById(R.id.relative_add_comment);
		mEditComment = (EditText) findViewById(R.id.edit_description_add_comment);
		mBtnCommentConfirm = (Button) findViewById(R.id.btn_add_comment_confirm);

		mRelativeSupport.setOnClickListener(this);
		mRelativeComment.setOnClickListener(this);
		mBtnCommentConfirm.setOnClickListener(this);

		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh reloads base info, which on success restarts paging at 1 and reloads the
				// first comment page.
				mAdapter.getHeadData();
				initData();
			}

			@Override
			public void onLoadMore() {
				loadComments(mPreNumPager);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// Load-more stays off until a comment page shows that more comments remain.
		mListView.hideFooter();
		mListView.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_description_support:
			toggleVote();
			break;
		case R.id.relative_description_comment:
			// 评论，打开输入法界面
			openCommentAndSoftInput("", 0);
			break;

		case R.id.btn_add_comment_confirm:
			// 点击评论确认，正式提交评论，发布后刷新评论
			if (!"".equals(mEditComment.getText().toString().trim())) {

				String toUserName = mEditComment.getHint().toString().trim();

				if (toUserName != null && !"".equals(toUserName)) {
					toUserName = toUserName + "：";
				}
				// The check above trims the text, but the text is sent untrimmed.
				publishCommetns(mEditComment.getText().toString());
			} else {
				Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();

			}
			// The box closes and the bottom bar returns whether or not anything was sent.
			mRelativeAddComment.setVisibility(View.GONE);
			mRelativeBottom.setVisibility(View.VISIBLE);

			closeSoftInput();
			break;
		default:
			break;
		}
	}

	private void initData() {
		loadBaseInfo();
	}

	private void loadBaseInfo() {
		// The reply reaches mHandlerBaseInfo, which casts msg.obj to the result bean.
		new DownLoadDataLib(this, "get")
				.setHandler(mHandlerBaseInfo).getDescription(String.valueOf(id));
	}

	private void toggleVote() {
		// The server's reply in mHandlerVote says whether the vote is now on or off.
		new DownLoadDataLib(this, "get")
				.setHandler(mHandlerVote).setAgree(0, id);
	}

	private void loadComments(int num) {
		new DownLoadDataLib(this, "get")
				.setHandler(mHandlerComment)
				.loadComments(String.valueOf(id), String.valueOf(mCurrentPage),
						num);
	}

	public void openCommentAndSoftInput(String str, int touserid) {
		// 评论动作，显示键盘和控件
		mToUserId = touserid;
		mRelativeAddComment.setVisibility(View.VISIBLE);
		mRelativeBottom.setVisibility(View.GONE);

		mEditComment.setHint(str);
		mEditComment.setFocusable(true);
		mEditComment.setFocusableInTouchMode(true);
		mEditComment.requestFocus();

		openSoftInput();
	}

	private void publishCommetns(String str) {
		ArrayList<NameValuePair> urlParam = new ArrayList<NameValuePair>();
		urlParam.add(new BasicNameValuePair("id", String.valueOf(id)));
		urlParam.add(new BasicNameValuePair("message", str));
		// touid is only sent when replying to a user, so a plain comment goes to the post.
		if (mToUserId != 0) {
			urlParam.add(new BasicNameValuePair("touid", String
					.valueOf(mToUserId)));
		}

		new DownLoadDataLib(this, "post")
				.setHandler(mHandlerPublishComments).publishComments(urlParam);
	}

	public void getNewComments() {
		new DownLoadDataLib(this, "get")
				.setHandler(mHandlerNewComments).getNewComment(id,
						mFirstCommentId);

	}

	Handler mHandlerBaseInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A failed reply leaves the shown post and its comments in place.
			DescriptionDataBean info = (DescriptionDataBean) msg.obj;
			if (info != null) {

				// Only code 1 updates the screen; the first comment page then ends a refresh. Other
				// codes end it at once and leave the screen unchanged with no toast.
				if (info.getCode() == 1) {
					mDescriptionInfo = info;

					mTxtSupportNum.setText(mDescriptionInfo.getValues()
							.getVotes());

					mTotalCommentsNum = mDescriptionInfo.getValues()
							.getComments();

					mTxtCommentNum.setText(mTotalCommentsNum + "");

					if (mDescriptionInfo.getValues().getAgree() == 1) {
						mImageSupportTip
								.setImageResource(R.drawable.bt_dongtai_support);
					} else {
						mImageSupportTip
								.setImageResource(R.drawable.bt_dongtai_not_support);
					}

					mAdapter.setHeadData(mDescriptionInfo);
					// Setting the adapter again after each successful load makes the list rebuild
					// its header.
					mListView.setAdapter(mAdapter);
					mCurrentPage = 1;
					loadComments(mPreNumPager);
				} else {
					mListView.stopRefresh();
				}
			} else {
				mListView.stopRefresh();
				showToast("读取失败，请重试!");
			}
		}
	};

	Handler mHandlerVote = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			VoteBean vote = (VoteBean) msg.obj;
			if (vote != null) {
				if (vote.getCode() == 1) {
					// voteBean.getValues如果返回0是取消赞，返回1是赞
					int values = vote.getValues();
					// The count comes from the number shown on screen, not from the bean. For
					// example, with "5" shown, a reply value of 1 gives 6 and a value of 0 gives
					// 4.
					int count = Integer.parseInt(mTxtSupportNum.getText()
							.toString());

					if (values == 1) {
						count++;
						mImageSupportTip
								.setImageResource(R.drawable.bt_dongtai_support);
					} else {
						count--;
						mImageSupportTip
								.setImageResource(R.drawable.bt_dongtai_not_support);
					}

					// Kept in the passed item so the caller gets the new vote state through
					// returnData.
					if (mCurrentData != null) {
						mCurrentData.getDatainfo().setAgree(values);
						mCurrentData.getDatainfo().setVotes(count);
					}

					mTxtSupportNum.setText(String.valueOf(count));

				}
			}
		}
	};

	Handler mHandlerComment = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DescriptionDataBean.CommentsList comments = (DescriptionDataBean.CommentsList) msg.obj;
			if (comments == null || comments.getValues() == null
					|| comments.getValues().size() <= 0) {

				// With no comments at all, the footer becomes a "no comments" note; otherwise an
				// empty page just hides the footer.
				if (mTotalCommentsNum == 0) {
					mListView.showFooter();
					mListView.setFooterTip("暂无评论");
					mListView.stopRefresh();

				} else {
					mListView.hideFooter();
					mListView.stopRefresh();
				}
			} else {
				if (comments.getCode() == 1) {
					int comment_count_old = 0;
					DescriptionDataBean.CommentsList comments_old = mDescriptionInfo
							.getCommentList();
					if (comments_old != null
							&& comments_old.getValues() != null) {
						comment_count_old = comments_old.getValues().size();
						// Pages are newest first, so a comment added since the first page moves
						// later pages by one: comments not older than the oldest shown are shown.
						while (comment_count_old > 0 && comments.getValues().size() > 0 && comments.getValues().get(0)
								.getId() >= comments_old.getValues().get(comment_count_old - 1).getId()) {
							comments.getValues().remove(0);
						}
					}
					int comment_count_new = comments.getValues().size();

					// 当前的评论条数，
					mCurrCommentsNum = comment_count_new + comment_count_old;

					// For example, with a total of 45 and pages of 20, after two pages 40 < 45
					// keeps load-more on, and after the third page 45 ≥ 45 turns it off.
					if ((comment_count_new + comment_count_old) >= mTotalCommentsNum) {
						mListView.hideFooter();
						mListView.setPullLoadEnable(false);
					} else {
						mListView.showFooter();
						mListView.setPullLoadEnable(true);
					}

					// The first page is adopted as the post's list and ends the pull-to-refresh;
					// later pages are appended.
					if (comments_old == null) {
						mDescriptionInfo.setCommentList(comments);
						mListView.stopRefresh();
					} else {

						comments_old.getValues().addAll(comments.getValues());

					}
					// Keeps the id of the newest comment shown, the head of the list. getNewComments
					// sends it to ask for comments newer than this one.
					mFirstCommentId = mDescriptionInfo.getCommentList().getValues().get(0).getId();
					mAdapter.setHeadData(mDescriptionInfo);
					// 重新加载评论

					mAdapter.notifyDataSetChanged();
					// Only reached for a non-empty page with code 1, so a failed or empty page is
					// asked for again on the next load-more.
					mCurrentPage++;
				}
			}
			// Runs for every reply, including empty ones, so the load-more spinner always stops.
			mListView.stopLoadMore();
		}
	};

	Handler mHandlerPublishComments = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ReplyComments comments = (ReplyComments) msg.obj;
			if (comments != null) {
				if (comments.getValues() != null) {
					if (comments.getCode() == 1) {
						// 评论返回成功
						ReplyComments.ReplyItem re = comments.getValues();
						int articleid = re.getArticleid();
						int commentid = re.getCommentid();

						// Both ids must be non-zero before the reply counts as posted; only then
						// is the list updated and the box cleared.
						if (articleid != 0 && commentid != 0) {
							getNewComments();
							mEditComment.setText("");
						}
					} else {
						Toast.makeText(DescriptionActivity.this, "评论发布失败，请重试...",
								Toast.LENGTH_SHORT).show();
					}

				}

			}
			// Runs even when the reply is null, so a failed post does not carry the reply target
			// into the next comment.
			mToUserId = 0;

		}
	};

	Handler mHandlerNewComments = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DescriptionDataBean.CommentsList comments = (DescriptionDataBean.CommentsList) msg.obj;
			// With no post loaded yet (its first load failed) there is no list to add to.
			if (comments != null && comments.getValues() != null && mDescriptionInfo != null) {

				if (comments.getCode() == 1) {
					ArrayList<CommentBean> newList = comments.getValues();

					if (newList != null && newList.size() > 0) {
						mListView.showFooter();

						DescriptionDataBean.CommentsList comments_old = mDescriptionInfo
								.getCommentList();
						if (comments_old == null) {
							mDescriptionInfo.setCommentList(comments);
							mListView.stopRefresh();
						} else {

							// Newer comments go in front, keeping the list newest first.
							comments_old.getValues().addAll(0, newList);
						}

						mFirstCommentId = newList.get(0).getId();
						mAdapter.setHeadData(mDescriptionInfo);
						// 重新加载评论
						mAdapter.notifyDataSetChanged();
					}

					// The new total is the shown count plus the number of new comments. For
					// example, "12" shown with 2 new gives 14. An empty list leaves the count
					// unchanged.
					int num = Integer.parseInt(mTxtCommentNum.getText()
							.toString())
							+ newList.size();

					mTotalCommentsNum = num;
					mCurrCommentsNum += newList.size();

					// mCurrCommentsNum rises by the same amount as the total, so this result only
					// changes if the two were already unequal.
					if (mCurrCommentsNum >= mTotalCommentsNum) {
						mListView.hideFooter();
						mListView.setPullLoadEnable(false);
					} else {
						mListView.showFooter();
						mListView.setPullLoadEnable(true);
					}

					if (mCurrentData != null) {
						// Lets the caller show the new comment count through returnData.
						mCurrentData.getDatainfo().setComments(num);
					}

					mTxtCommentNum.setText(num + "");
				}
			}
		}
	};

	private void openSoftInput() {
		// SHOW_FORCED with HIDE_IMPLICIT_ONLY: together they force the keyboard up after
		// focus is requested.
		mInputMethodManager.showSoftInput(mEditComment, InputMethodManager.SHOW_FORCED);
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	private void closeSoftInput() {
		// Uses the edit box's window token, so it works whether or not the box currently has
		// focus.
		mInputMethodManager.hideSoftInputFromWindow(
				mEditComment.getWindowToken(), 0);
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		// The back key is consumed here so the result is set before finishing, the same as the
		// top-bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当点击返回时
			result = true;
			returnData();
			finish();

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void returnData() {
		Intent data = new Intent();
		data.putExtra("update_data", mCurrentData);
		data.putExtra("delete_flag", false);
		// The result is RESULT_CANCELED, but the intent still carries update_data and
		// delete_flag false. update_data is null when the screen was opened by id only.
		setResult(RESULT_CANCELED, data);

	}

	@Override
	protected void onDestroy() {

		// Runs before super.onDestroy so the adapter's bitmaps are cleared while the activity
		// still exists.
		mAdapter.clearBitmap();
		super.onDestroy();
	}
}
