/*
 * Backs the details screen for one programme. Row 0 shows the programme itself from the MamiBean
 * passed to the constructor, and every later row shows the CommentBean at list index position − 1.
 * getView inflates either the header layout or the comment layout, and reuses a recycled view only
 * when its tag holds the matching holder. The header's play button checks AudioService, then
 * either opens PlayerActivity_ and broadcasts PLAY or broadcasts PAUSE. A comment's reply button
 * passes that comment's author back to the owning MamiDetailsActivity through setReplyTo.
 */
package com.belbevik.beiguo.view;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.MamiDetailsActivity;
import com.belbevik.beiguo.activity.PlayerActivity_;
import com.belbevik.beiguo.data.CommentBean;
import com.belbevik.beiguo.data.MamiBean;
import com.belbevik.beiguo.service.AudioService;
import com.belbevik.beiguo.util.DateTime;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class MamiDetailsAdapter extends BaseAdapter {

	private static String TAG = "MamiDetailsAdapter";

	/**
	 * Typed as MamiDetailsActivity so the reply button can call setReplyTo on it.
	 */
	MamiDetailsActivity mContext = null;
	ArrayList<CommentBean> mList = new ArrayList<CommentBean>();
	MamiBean mamiBean;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions;


	class ViewHolderHead {
		TextView txtTitle;// 标题
		TextView txtTime;
		TextView txtComment;// 评论总数
		TextView txtContent;// 内容
		TextView txtZhuchirenName;// 主持人姓名
		ImageView imgZhuchirenAvatar;// 头像
		TextView txtZhuanjiaName;// 专家姓名
		TextView txtZhuanjiaTouxian;// 头衔
		Button btnPlay;
	}

	class ViewHolderItem {
		TextView txtUsername;
		TextView txtTime;
		ImageView imgAvatar;
		TextView txtContent;
		Button btnComment;

	}

	public MamiDetailsAdapter(MamiDetailsActivity context, MamiBean mamiBean) {
		super();
		mContext = context;
		this.mamiBean = mamiBean;

		// One placeholder drawable is used while loading, for an empty URI and on failure, so a
		// recycled avatar row shows the placeholder until its own image arrives. Images are cached
		// in memory and on disc and are not scaled.
		imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.NONE)
				.showStubImage(R.drawable.pic_dongtai_avatat)
				.showImageForEmptyUri(R.drawable.pic_dongtai_avatat)
				.showImageOnFail(R.drawable.pic_dongtai_avatat)
				.cacheInMemory().cacheOnDisc().build();
	}

	/**
	 * Keeps the caller's list object itself, and a null list leaves the current one in place. The
	 * caller must call notifyDataSetChanged afterwards to refresh the view.
	 */
	public void setList(ArrayList<CommentBean> list) {
		if (null != list) {
			this.mList = list;
		}
	}

	public void addList(ArrayList<CommentBean> list) {
		if (null != list) {
			mList.addAll(list);
		}
	}

	public ArrayList<CommentBean> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		// Plus one for the header, so a programme with no comments still shows one row.
		return mList.size() + 1;
	}

	@Override
	public CommentBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0) {

			ViewHolderHead viewHolder = null;
			if (null != convertView
					&& convertView.getTag() instanceof ViewHolderHead) {
				viewHolder = (ViewHolderHead) convertView.getTag();

			} else {
				viewHolder = new ViewHolderHead();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.a_mami_detail, null);

				viewHolder.txtTitle = (TextView) convertView
						.findViewById(R.id.txt_title);
				viewHolder.txtTime = (TextView) convertView
						.findViewById(R.id.txt_time);
				viewHolder.txtComment = (TextView) convertView
						.findViewById(R.id.txt_comment);

				viewHolder.txtContent = (TextView) convertView
						.findViewById(R.id.txt_content);

				viewHolder.txtZhuchirenName = (TextView) convertView
						.findViewById(R.id.txt_zhuchiren);
				viewHolder.imgZhuchirenAvatar = (ImageView) convertView
						.findViewById(R.id.img_zhuchiren_avatar);

				viewHolder.txtZhuanjiaName = (TextView) convertView
						.findViewById(R.id.txt_zhuanjia_name);
				viewHolder.txtZhuanjiaTouxian = (TextView) convertView
						.findViewById(R.id.txt_zhuanjia_touxian);
				viewHolder.btnPlay = (Button) convertView
						.findViewById(R.id.btn_play);
				convertView.setTag(viewHolder);
			}

			// The header is always bound from the constructor's bean, whatever the comment list
			// holds.
			fillData(viewHolder, mamiBean);

		} else {

			ViewHolderItem viewHolder = null;
			if (null != convertView
					&& convertView.getTag() instanceof ViewHolderItem) {
				viewHolder = (ViewHolderItem) convertView.getTag();
			} else {
				viewHolder = new ViewHolderItem();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.a_mami_comment_item, null);

				viewHolder.imgAvatar = (ImageView) convertView
						.findViewById(R.id.img_avatar);
				viewHolder.txtUsername = (TextView) convertView
						.findViewById(R.id.txt_username);
				viewHolder.txtTime = (TextView) convertView
						.findViewById(R.id.txt_time);
				viewHolder.txtContent = (TextView) convertView
						.findViewById(R.id.txt_content);

				viewHolder.btnComment = (Button) convertView
						.findViewById(R.id.btn_comment);
				convertView.setTag(viewHolder);
			}

			// Row position 1 maps to comment index 0.
			fillData(viewHolder, getItem(position - 1));
		}

		return convertView;
	}

	/**
	 * Binds the programme header: text fields, the presenter avatar, and a play button whose face
	 * depends on both media type and playback state.
	 */
	void fillData(final ViewHolderHead viewHolder, final MamiBean mamiBean) {

		viewHolder.txtTitle.setText(mamiBean.getTitle());
		
		String add_time = DateTime.getDateFormated("yyyy-MM-dd",
				mamiBean.getAdd_time());
		viewHolder.txtTime.setText(add_time);
		viewHolder.txtComment.setText("" + mamiBean.getComments());

		// Paragraph tags are rewritten before Html.fromHtml, so paragraphs become single line
		// breaks and no breaks are left at the end.
		String message = replaceHtmlTags(mamiBean.getMessage());
		viewHolder.txtContent.setText(Html.fromHtml(message));
		
		viewHolder.txtZhuchirenName.setText(mamiBean.getZhuchiren_name());
		
		viewHolder.txtZhuanjiaName.setText(mamiBean.getZhuanjia_name());

		viewHolder.txtZhuanjiaTouxian.setText(mamiBean.getZhuanjia_job());

		imageLoader.displayImage(mamiBean.getZhuchiren_avatar(),
				viewHolder.imgZhuchirenAvatar, imageOptions);

		viewHolder.btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The state is read again on click because playback may have changed since the
				// header was bound.
				boolean playing = false;
				if (AudioService.getState() == AudioService.PLAYING
						&& AudioService.getRadioInfo().getId() == mamiBean
								.getId()) {
					playing = true;
				}

				if (!playing) {
					// The PLAY broadcast and the pause face follow only when the player actually
					// started.
					if (intentToPlayer(mamiBean)) {
						mContext.sendBroadcast(new Intent(
								"com.belbevik.beiguo.service.action.PLAY"));
						viewHolder.btnPlay
								.setBackgroundResource(R.drawable.bt_radio_pause_hor);
					}
				} else {
					mContext.sendBroadcast(new Intent(
							"com.belbevik.beiguo.service.action.PAUSE"));
					viewHolder.btnPlay
							.setBackgroundResource(R.drawable.bt_radio_play_hor);
				}
			}
		});

		boolean playing = false;
		if (AudioService.getState() == AudioService.PLAYING
				&& AudioService.getRadioInfo().getId() == mamiBean.getId()) {
			playing = true;
		}

		// vod shows pause or play, and live shows pause or the live face; both enable the button,
		// which re-enables one left disabled by a wait row. wait shows the live face disabled. Any
		// other type leaves the button's face and enabled state unchanged.
		if ("vod".equals(mamiBean.getMediatype())) {
			viewHolder.btnPlay
					.setBackgroundResource(playing ? R.drawable.bt_radio_pause_hor
							: R.drawable.bt_radio_play_hor);
			viewHolder.btnPlay.setEnabled(true);
		} else if ("live".equals(mamiBean.getMediatype())) {
			viewHolder.btnPlay
					.setBackgroundResource(playing ? R.drawable.bt_radio_pause_hor
							: R.drawable.bt_radio_live);
			viewHolder.btnPlay.setEnabled(true);
		} else if ("wait".equals(mamiBean.getMediatype())) {
			viewHolder.btnPlay.setBackgroundResource(R.drawable.bt_radio_live);
			viewHolder.btnPlay.setEnabled(false);
		}

	}

	void fillData(ViewHolderItem viewHolder, final CommentBean bean) {

		viewHolder.txtUsername.setText(bean.getUsername());
		viewHolder.txtTime.setText(DateTime.getDateFormated("yyyy-MM-dd",
				bean.getAddtime()));

		imageLoader.displayImage(bean.getAvatar(), viewHolder.imgAvatar,
				imageOptions);

		// A reply shows the hint string, the addressee, a full-width colon and the message; for
		// addressee "B" and message "hi" the text is the hint followed by "B：hi".
		if (!TextUtils.isEmpty(bean.getTo_username())) {
			viewHolder.txtContent.setText(new StringBuilder(mContext
					.getString(R.string.mami_comment_to_hint))
					.append(bean.getTo_username()).append("：")
					.append(bean.getMessage()).toString());
		} else {
			viewHolder.txtContent.setText(bean.getMessage());
		}

		viewHolder.btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply target is the author of this comment (its uid and username), not the
				// user it was addressed to.
				mContext.setReplyTo(bean.getUid(), bean.getUsername());
			}
		});

	}

	/**
	 * Returns null for null input. Only the exact tags <p>, <P>, </p> and </P> are rewritten.
	 * Example: "<p>a</p><p>b</p>" becomes "a<br/>b<br/>", and the trailing pattern then removes
	 * the final break to give "a<br/>b".
	 */
	public String replaceHtmlTags(String html) {
		if (html == null)
			return null;

		html = html.replace("<p>", "");
		html = html.replace("<P>", "");

		html = html.replace("</p>", "<br/>");
		html = html.replace("</P>", "<br/>");

		// 去掉末尾多余的换行
		Pattern pattern = Pattern.compile("(\\s*<br/?>\\s*)*$",
				Pattern.CASE_INSENSITIVE);
		// Removes any run of <br> or <br/>, in any letter case and with surrounding whitespace, at
		// the end of the text.
		html = pattern.matcher(html).replaceAll("");
		return html;
	}

	/**
	 * Returns true only when PlayerActivity_ was started. A non-live bean with empty media shows
	 * mami_nomedia instead, and a null bean returns false without a message.
	 */
	boolean intentToPlayer(MamiBean mamiBean) {
		if (null != mamiBean) {
			if (!"live".equals(mamiBean.getMediatype())
					&& TextUtils.isEmpty(mamiBean.getMedia())) {
				Toast.makeText(mContext, R.string.mami_nomedia,
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(mContext, PlayerActivity_.class);
				intent.putExtra("mamiBean", mamiBean);
				mContext.startActivity(intent);
				return true;
			}
		}
		return false;
	}

}
