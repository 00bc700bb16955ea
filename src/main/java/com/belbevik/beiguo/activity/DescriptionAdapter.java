/*
 * Shows one post as the first row of a list and one row per comment after it. getView inflates a
 * new row on every call: row 0 is filled from mData.getValues(), and row p from comment p-1 of
 * mData.getCommentList().getValues(). Pictures are fetched by LoadBitmapThread, cached by URL in
 * mBitmapMap and also kept in mListBitmap so that clearBitmap can recycle them. Deleting the post
 * or a comment sends a DownLoadDataLib request whose reply arrives in mHandlerDelete or
 * mHandlerDeleteComment. setHeadData must be called before the list queries the adapter, because
 * getCount and getView read mData without a null check.
 */
package com.belbevik.beiguo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.camera.util.MyDateTime;
import com.belbevik.beiguo.data.CommentBean;
import com.belbevik.beiguo.data.DeleteCommentBean;
import com.belbevik.beiguo.data.DescriptionDataBean;
import com.belbevik.beiguo.util.DownLoadDataLib;
import com.belbevik.beiguo.util.MyThread;
import com.belbevik.beiguo.view.DongTaiAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DescriptionAdapter extends BaseAdapter
{
	public Context mContext = null;
	DescriptionDataBean mData = null;
	/**
	 * Every bitmap handed to LoadBitmapThread.complete is added here so that clearBitmap can
	 * recycle it later.
	 */
	ArrayList<Bitmap> mListBitmap = new ArrayList<Bitmap>();
	/**
	 * Maps an image URL to its decoded bitmap. getView checks it before downloading the post
	 * picture or a comment avatar.
	 */
	HashMap<String, Bitmap> mBitmapMap = new HashMap<String, Bitmap>();
	/**
	 * Index in the comment list of the comment row tapped most recently. It is sent with the
	 * delete request.
	 */
	private int mCurrComment = 0;

	/**
	 * Replaces both the post and its comments, since getCount and getView read everything from
	 * this one bean.
	 */
	public void setHeadData(DescriptionDataBean listData)
	{
		mData = listData;
	}

	public DescriptionDataBean getHeadData()
	{
		return mData;
	}

	public DescriptionAdapter(Context context)
	{
		mContext = context;
	}

	/**
	 * Counts one head row plus one row per comment. For example, 3 comments give 4 rows, and a
	 * null or empty comment list gives 1.
	 */
	@Override
	public int getCount()
	{
		if (((mData.getCommentList()) != null) && (mData.getCommentList().getValues().size() != 0))
		{
			return (mData.getCommentList().getValues().size() + 1);
		}
		else
		{
			return 1;
		}
	}

	/**
	 * Returns the position itself rather than a data object, so callers cannot use it to reach the
	 * bean.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Both holders are replaced on every getView call and only describe the row being built in
	 * that call.
	 */
	ViewHolderHead viewHolderHead = null;
	ViewHolderItem viewHolderItem = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// convertView is never reused, so each call inflates a fresh layout and binds new holders,
		// even when scrolling back to a row.
		viewHolderHead = new ViewHolderHead();
		viewHolderItem = new ViewHolderItem();
		LayoutInflater lay = LayoutInflater.from(mContext);
		View v = null;

		if (position == 0)
		{
			v = lay.inflate(R.layout.a_description_head_item, null);
			viewHolderHead.mImageAvatar = (ImageView) v.findViewById(R.id.img_description_avatar);
			viewHolderHead.mTxtUsername = (TextView) v.findViewById(R.id.tv_description_username);
			viewHolderHead.mTxtTime = (TextView) v.findViewById(R.id.tv_description_time);
			viewHolderHead.mImagePic = (ImageView) v.findViewById(R.id.img_description_image);
			viewHolderHead.mTxtContent = (TextView) v.findViewById(R.id.tv_description_content);
			viewHolderHead.mImageDelete = (ImageView) v.findViewById(R.id.img_description_delete);
			viewHolderHead.mTxtInform = (TextView) v.findViewById(R.id.tv_description_inform);
		}
		else
		{
			v = lay.inflate(R.layout.a_description_comment_item, null);
			viewHolderItem.mRelativeCommentItem = (RelativeLayout) v.findViewById(R.id.relative_description_comment_item);
			viewHolderItem.mImageCommentAvatar = (ImageView) v.findViewById(R.id.img_description_comment_avatar);
			viewHolderItem.mTxtCommentUsername = (TextView) v.findViewById(R.id.tv_description_comment_username);
			viewHolderItem.mTxtCommentContent = (TextView) v.findViewById(R.id.tv_description_comment);
			viewHolderItem.mTxtCommentContentDatetime = (TextView) v.findViewById(R.id.tv_description_comment_datetime);
		}

		// 详情在最上面
		if (position == 0)
		{
			// If the logged-in user is the author of the post, the delete icon is shown and the
			// inform text is hidden; for anyone else it is the other way round.
			final int login_id = DescriptionActivity.gLoginUserID;

			if (login_id == mData.getValues().getUid())
			{
				viewHolderHead.mImageDelete.setVisibility(View.VISIBLE);
				viewHolderHead.mTxtInform.setVisibility(View.GONE);
			}
			else
			{
				viewHolderHead.mImageDelete.setVisibility(View.GONE);
				viewHolderHead.mTxtInform.setVisibility(View.VISIBLE);
			}

			String username = mData.getValues().getUsername();
			viewHolderHead.mTxtUsername.setText(username);

			String text = mData.getValues().getMessage();
			if (text == null || "".equals(text))
			{
				viewHolderHead.mTxtContent.setVisibility(View.GONE);
			}
			else
			{
				viewHolderHead.mTxtContent.setVisibility(View.VISIBLE);
				viewHolderHead.mTxtContent.setText(mData.getValues().getMessage());
			}
			// getAdd_time is treated as epoch milliseconds and shown as year-month-day.
			String datetime = MyDateTime.convertDate(new Date(mData.getValues().getAdd_time()), "yyyy-MM-dd");
			viewHolderHead.mTxtTime.setText(datetime);

			String avatarUrl = mData.getValues().getAvatar();
			if (avatarUrl != null && !"".equals(avatarUrl))
			{
				// A placeholder is shown until the thread delivers the image. The head avatar is
				// fetched at width 0 and does not consult mBitmapMap.
				viewHolderHead.mImageAvatar.setImageResource(R.drawable.pic_dongtai_avatat);
				new LoadBitmapThread(avatarUrl, 0, viewHolderHead.mImageAvatar).start();
			}
			else
			{
				viewHolderHead.mImageAvatar.setImageResource(R.drawable.pic_dongtai_avatat);
			}

			// Only the first entry of getImgs is shown. When the list is null or empty, mImagePic
			// keeps the visibility set in the layout.
			if (mData.getValues().getImgs() != null && mData.getValues().getImgs().size() > 0)
			{
				String imageUrl = (mData.getValues().getImgs().get(0)).getFile();
				if (imageUrl != null && !"".equals(imageUrl))
				{
					viewHolderHead.mImagePic.setImageResource(R.drawable.pic_dongtai_image_bg);
					viewHolderHead.mImagePic.setVisibility(View.VISIBLE);
					Bitmap b = mBitmapMap.get(imageUrl);
					if (b == null)
					{
						// The post picture is requested at screen width, while avatars pass a
						// width of 0.
						new LoadBitmapThread(imageUrl, Globle.gScreenWidth, viewHolderHead.mImagePic).start();
					}
					else
					{
						viewHolderHead.mImagePic.setImageBitmap(b);
					}
					viewHolderHead.mImagePic.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The full-size viewer is given a path made of the app path, the THUMB
							// folder and the file name taken from the URL. THUMB is the same
							// folder name that LoadBitmapThread passes to getBitmapFromUrl.
							String imgname = ImageUtil.getFileName(mData.getValues().getImgs().get(0).getFile());
							String path = Globle.getPath(mContext) + File.separator + Globle.THUMB + File.separator + imgname;
							Intent intent = new Intent(mContext, DisplayImageActivity.class);
							intent.putExtra("display_path", path);
							mContext.startActivity(intent);
						}
					});
				}
				else
				{
					viewHolderHead.mImagePic.setVisibility(View.GONE);
				}
			}

			viewHolderHead.mImageDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Only the positive button acts: it calls delete with the post id. The
					// negative button just closes the dialog.
					AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("确定删除？")
							.setPositiveButton("删除", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									delete(0, mData.getValues().getId());
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).create();
					dialog.show();
				}
			});

			viewHolderHead.mTxtInform.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, InformActivity.class);
					// The whole bean goes into the intent, so DescriptionDataBean has to be
					// Serializable or Parcelable for putExtra to accept it.
					intent.putExtra("data", mData);
					mContext.startActivity(intent);
				}
			});
		}

		// 评论列表
		else
		{
			// Row p shows comment p-1 because row 0 is taken by the post.
			String avatar_url = mData.getCommentList().getValues().get(position - 1).getAvatar();
			if (avatar_url != null && !"".equals(avatar_url))
			{
				viewHolderItem.mImageCommentAvatar.setImageResource(R.drawable.pic_dongtai_avatat);
				Bitmap b = mBitmapMap.get(avatar_url);
				if (b == null)
				{
					new LoadBitmapThread(avatar_url, 0, viewHolderItem.mImageCommentAvatar).start();
				}
				else
				{
					viewHolderItem.mImageCommentAvatar.setImageBitmap(b);
				}
			}
			else
			{
				viewHolderItem.mImageCommentAvatar.setImageResource(R.drawable.pic_dongtai_avatat);
			}

			// username
			CommentBean commentBean = mData.getCommentList().getValues().get(position - 1);

			viewHolderItem.mTxtCommentUsername.setText(mData.getCommentList().getValues().get(position - 1).getUsername());

			// 评论内容
			String message = "";
			// An empty to_username means a plain comment. Otherwise the reply prefix and the
			// target name are put in front, so to_username "A" and message "hi" display as
			// "回复A:hi".
			if (commentBean.getTo_username().isEmpty())
			{
				message = commentBean.getMessage();

			}
			else
			{
				message = "回复" + commentBean.getTo_username() + ":" + commentBean.getMessage();
			}

			viewHolderItem.mTxtCommentContent.setText(message);
			// getAddtime is read as epoch milliseconds and shown as month-day hour:minute.
			String datetime = MyDateTime.convertDate(new Date(mData.getCommentList().getValues().get(position - 1).getAddtime()), "MM-dd HH:mm");
			viewHolderItem.mTxtCommentContentDatetime.setText(datetime);

			viewHolderItem.mRelativeCommentItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Saved for the delete dialog, which sends it with the request so that
					// mHandlerDeleteComment removes this index once the server confirms.
					mCurrComment = position - 1;
					// Tapping your own comment offers to delete it. Tapping anyone else's opens
					// the reply input, addressed with that commenter's name and uid.
					int comment_user_id = mData.getCommentList().getValues().get(position - 1).getUid();
					if (DescriptionActivity.gLoginUserID == comment_user_id)
					{
						deleteComment(String.valueOf(mData.getCommentList().getValues().get(position - 1).getId()));
					}
					else
					{
						String username = mData.getCommentList().getValues().get(position - 1).getUsername();
						int touserid = mData.getCommentList().getValues().get(position - 1).getUid();
						replyComment("回复" + username, touserid);
					}
				}
			});
		}
		return v;
	}

	// 删除评论
	private void deleteComment(final String id)
	{
		// mCurrComment is read when the delete button is pressed, so the value used is the one set
		// by the tap that opened this dialog. It reaches mHandlerDeleteComment as msg.arg1.
		AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("确定删除？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						DownLoadDataLib lib = new DownLoadDataLib(mContext, "get").setHandler(mHandlerDeleteComment);
						lib.setValue(mCurrComment);
						lib.deleteComment(id);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).create();
		dialog.show();
	}

	// 回复评论
	private void replyComment(final String replytip, final int touserid)
	{
		((DescriptionActivity) mContext).openCommentAndSoftInput(replytip, touserid);
	}

	/**
	 * Handles the reply to a post deletion. It succeeds only when code is 1 and values equals "ok"
	 * ignoring case. A null reply or any other answer shows the failure toast.
	 */
	Handler mHandlerDelete = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);

			DongTaiAdapter.DeleteReturn info = (DongTaiAdapter.DeleteReturn) msg.obj;
			if (info != null)
			{
				if (info.getCode() == 1)
				{
					if ("ok".equalsIgnoreCase(info.getValues()))
					{
						// On success the hosting activity gets RESULT_CANCELED with delete_flag
						// set to true and is then finished. This cast requires mContext to be an
						// Activity.
						Intent intent = new Intent();
						intent.putExtra("delete_flag", true);

						((Activity) mContext).setResult(Activity.RESULT_CANCELED, intent);
						((Activity) mContext).finish();
						return;
					}
				}
			}
			Toast.makeText(mContext, "删除失败，请重试！", Toast.LENGTH_SHORT).show();
		};
	};

	Handler mHandlerDeleteComment = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// A null object, a code other than 1, or values other than "ok" all fall through to
			// the failure toast.
			DeleteCommentBean item = (DeleteCommentBean) msg.obj;
			if (item != null)
			{
				if (item.getCode() == 1)
				{
					if ("ok".equalsIgnoreCase(item.getValues()))
					{
						// Removes the row by the index sent with the request, then refreshes
						// the list.
						mData.getCommentList().getValues().remove(msg.arg1);
						notifyDataSetChanged();
						Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			Toast.makeText(mContext, "删除失败，请重试！", Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * Sends the post id with a position of 0, and the reply arrives in mHandlerDelete.
	 */
	private void delete(final int position, final int id) {
		new DownLoadDataLib(mContext, "get").setHandler(mHandlerDelete).deleteDongtai(position, id);
	}

	/**
	 * run fetches the bitmap through ImageUtil.getBitmapFromUrl with the URL, the target width and
	 * the THUMB folder. complete shows the result and records it in both the list and the cache. A
	 * null result is cached too, and getView treats that as a miss and fetches again.
	 */
	class LoadBitmapThread extends MyThread
	{
		String url;
		ImageView imageView = null;
		float width = 0;

		public LoadBitmapThread(String url, float width, ImageView img)
		{
			this.url = url;
			this.imageView = img;
			this.width = width;
		}

		@Override
		public void prepare()
		{

		}

		@Override
		public Object run()
		{
			return ImageUtil.getBitmapFromUrl(mContext, url, width, Globle.THUMB);
		}

		@Override
		public void complete(Object obj)
		{
			Bitmap b = (Bitmap) obj;
			imageView.setImageBitmap(b);
			mListBitmap.add(b);
			mBitmapMap.put(url, b);
		}
	}

	/**
	 * Recycles each collected bitmap that is non-null and not yet recycled. Neither mListBitmap
	 * nor mBitmapMap is emptied.
	 */
	public void clearBitmap()
	{
		if (mListBitmap != null)
		{
			for (Bitmap b : mListBitmap)
			{
				if (b != null && !b.isRecycled())
					b.recycle();
			}
		}
	}

	/**
	 * View references for the post row at position 0.
	 */
	class ViewHolderHead
	{
		ImageView mImageAvatar = null;
		TextView mTxtUsername = null;
		TextView mTxtTime = null;
		ImageView mImagePic = null;
		TextView mTxtContent = null;
		ImageView mImageDelete = null;
		TextView mTxtInform = null;
	}

	/**
	 * View references for one comment row.
	 */
	class ViewHolderItem
	{
		RelativeLayout mRelativeCommentItem = null;
		ImageView mImageCommentAvatar = null;
		TextView mTxtCommentUsername = null;
		TextView mTxtCommentContent = null;
		TextView mTxtCommentContentDatetime = null;
	}
}
