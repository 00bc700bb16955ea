/*
 * Backs the knowledge list: each row shows the title and description of one KnowledgeItem in
 * mList. KnowledgeActivity uses setList for a first page, addList for later pages, and clears the
 * list through getList, and it must call notifyDataSetChanged itself. getItem returns the position
 * rather than the item, so callers read items through getList.
 */
package com.belbevik.beiguo.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.KnowledgeListBean.KnowledgeItem;

import java.util.ArrayList;

public class KnowledgeAdapter extends BaseAdapter {

	/**
	 * Never reassigned in the code shown, so the null checks below always pass. getList hands out
	 * this same list, so clearing it through getList empties the adapter.
	 */
	ArrayList<KnowledgeItem> mList = new ArrayList<KnowledgeItem>();
	Context mContext;
	ViewHolder viewHolder= null;
	
	public KnowledgeAdapter(Context context){
		mContext = context;
	}
	/**
	 * `list` must not be null, since addAll would throw on it.
	 */
	public void setList(ArrayList<KnowledgeItem> list){
		if(mList != null){
			mList.clear();
			mList.addAll(list);
		}
	}
	public void addList(ArrayList<KnowledgeItem> list){
		if(mList != null){
			mList.addAll(list);
		}
	}
	public ArrayList<KnowledgeItem> getList(){
		return mList;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A row is inflated only when there is no recycled view; recycled rows carry their holder
		// in the tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.a_knowledge,
					null);
			viewHolder.mTxtKnowledgeTitle = (TextView) view
					.findViewById(R.id.tv_knowledge_title);
			viewHolder.mTxtKnowledgeDescription = (TextView) view
					.findViewById(R.id.tv_knowledge_description);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		String title = mList.get(position).getTitle();
		String description = mList.get(position).getDescription();
		viewHolder.mTxtKnowledgeTitle.setText(title);
		viewHolder.mTxtKnowledgeDescription.setText(description);
		return view;
	}
	class ViewHolder {
		public TextView mTxtKnowledgeTitle = null;
		public TextView mTxtKnowledgeDescription = null;
	}
}
