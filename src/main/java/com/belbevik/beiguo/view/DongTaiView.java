/*
 * Hosts a paged list of DongTaiItem records: it inflates view_dongtai, wires its XListView to a
 * DongTaiAdapter and fetches pages through DownLoadDataLib. Pull-to-refresh asks for page 1 and
 * mHandlerDongTai replaces mCurrDataList; load-more asks for page mCurrentPager and mHandlerMore
 * appends to it. An item click stores mClickPosition and opens DescriptionActivity for a result.
 * updateData and deleteItemData later use that stored position, so they rely on a click having
 * come first.
 */
package com.belbevik.beiguo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.DescriptionActivity;
import com.belbevik.beiguo.activity.PublishActivity;
import com.belbevik.beiguo.data.DongTaiItem;
import com.belbevik.beiguo.data.DongTaiLib;
import com.belbevik.beiguo.listview.XListView;
import com.belbevik.beiguo.listview.XListView.IXListViewListener;
import com.belbevik.beiguo.util.DownLoadDataLib;

import java.util.ArrayList;

public class DongTaiView extends RelativeLayout
{
	Context mContext = null;
	View mView = null;
	DongTaiAdapter mAdapter = null;
	XListView mListView = null;
	ArrayList<DongTaiItem> mCurrDataList = new ArrayList<DongTaiItem>();//list列表的所有数据
	/**
	 * Next page to request; 2 once page 1 has loaded, raised by one after each further page.
	 */
	int mCurrentPager = 1;
	/**
	 * List-view position of the last item clicked, one more than its index in mCurrDataList; 0
	 * until a click happens.
	 */
	int mClickPosition = 0;
	/**
	 * Page size sent with every request, both refresh and load-more.
	 */
	int mPreDongTaiNum = 20;
	
	public DongTaiView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mContext = context;
		mAdapter = new DongTaiAdapter(mContext);
		
		initView();
	}
	
	private void initView()
	{
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_dongtai, null);
		mListView = (XListView)mView.findViewById(R.id.listview_dongtai);
		mListView.setXListViewListener(new IXListViewListener()
		{
			public void onRefresh() 
			{
				// Refresh asks for page 1 again; what was loaded stays until it comes.
				loadDongTaiData();
			}
			
			public void onLoadMore() 
			{
				loadMoreData();
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// Position 0 is not an item, because list positions run one ahead of
				// mCurrDataList: position 1 is element 0.
				if(position == 0)
				{
					return;
				}
				
				mClickPosition = position;
				
				Intent i = new Intent(mContext, DescriptionActivity.class);
				// A position past the data is still stored in mClickPosition but opens nothing.
				if(position<=mCurrDataList.size() && position>0)
				{
					i.putExtra("item_data", mCurrDataList.get(position-1));	//position - 1
					i.putExtra("open_flag", false);	//false:该item是否直接打开评论框
					((Activity)mContext).startActivityForResult(i, 0);
				}
			}
		});
		
		addView(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	
	//加载新数据回来后，根据item的那个button点击进入的详情来更新那个item，其他item数据保持不变
	public void updateData(DongTaiItem itemInfo)
	{
		// A null item changes nothing; otherwise mClickPosition must be at least 1, since 0 makes
		// the remove at index -1 throw, and the new item takes the clicked one's place, so click
		// position 3 replaces element 2.
		if(itemInfo != null)
		{
			mCurrDataList.remove(mClickPosition-1);
			mCurrDataList.add(mClickPosition-1, itemInfo);
			mAdapter.setList(mCurrDataList);
			mAdapter.notifyDataSetChanged();
		}
	}
	//删除某一条 动态
	public void deleteItemData()
	{
		// Same precondition as updateData; the success toast follows the local remove.
		mCurrDataList.remove(mClickPosition-1);
		mAdapter.setList(mCurrDataList);
		mAdapter.notifyDataSetChanged();
		Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
	}
	
	//发表新动态列表滚动到最前面，刷新，代表当前发表的最新动态，再重新初始化列表
	public void scrollToFirst()
	{
		// PUBLISH_ITEM must already hold the new post; setting the adapter again, rather than
		// notifying, rebuilds the list from its first row.
		mCurrDataList.add(0, PublishActivity.PUBLISH_ITEM.getValues());
		mAdapter.setList(mCurrDataList);
		mListView.setAdapter(mAdapter);
	}
	
	//加载最新动态数据
	public void loadDongTaiData()
	{
		new DownLoadDataLib(mContext, "get").setHandler(mHandlerDongTai).getDongTai(1, mPreDongTaiNum);
	}
	//加载更多
	private void loadMoreData()
	{
		new DownLoadDataLib(mContext, "get").setHandler(mHandlerMore).getDongTai(mCurrentPager, mPreDongTaiNum);
	}
	
	/**
	 * 动态数据
	 */
	Handler mHandlerDongTai = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// On success the returned page replaces mCurrDataList, the adapter is given
			// mCurrDataList, and mCurrentPager moves on so the next load-more asks for page 2.
			DongTaiLib dongtai = (DongTaiLib)msg.obj;
			// Stopped before the result is checked, so the refresh indicator also ends on failure.
			mListView.stopRefresh();
			if(dongtai != null)
			{
				if(dongtai.getCode() == 1)
				{
					ArrayList<DongTaiItem> list = dongtai.getValues();
					if(mCurrDataList == null)
					{
						mCurrDataList = new ArrayList<DongTaiItem>();
					}
					// Cleared and refilled in place, so the adapter, which shares this object,
					// sees the new page.
					mCurrDataList.clear();
					mCurrDataList.addAll(list);
					
					mAdapter.setList(mCurrDataList);
					// Setting the adapter again returns the list to its first row after a refresh.
					mListView.setAdapter(mAdapter);
					mCurrentPager = 2;
				}
				else
				{
					Toast.makeText(mContext, "数据加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(mContext, "数据加载失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 加载更多
	 */
	Handler mHandlerMore = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			DongTaiLib dongtai = (DongTaiLib)msg.obj;
			// Stopped before the check, so a failed load still ends the load-more state.
			mListView.stopLoadMore();
			if(dongtai != null)
			{
				if(dongtai.getCode() == 1)
				{
					mCurrDataList.addAll(dongtai.getValues());
					
					// the adapter may already share mCurrDataList, so point it there instead of adding twice
					mAdapter.setList(mCurrDataList);
					mAdapter.notifyDataSetChanged();
					// Moves on only after a success, so a failed page is asked for again with the
					// same number; 2 becomes 3 after the first extra page.
					mCurrentPager++;
					return;
				}
			}
			Toast.makeText(mContext, "数据加载失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	};
	
}
