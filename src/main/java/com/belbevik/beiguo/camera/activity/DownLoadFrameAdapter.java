/*
 * Binds one group of frame templates to a grid, showing each thumbnail with either a download or a
 * delete button. The button is chosen by DownLoadFrameActivity.LIST_ISEXIST_FRAME. A click starts
 * DownloadFrameThread or DeleteFrameFileThread for that cell; in run the thread changes the files
 * and DBHelper rows, and in complete it updates the shared id set, swaps the buttons, calls the
 * registered listener and shows a toast. The grid shows only what setList has copied in.
 */
package com.belbevik.beiguo.camera.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.DBHelper;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.data.TplBean;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.util.MyThread;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 画框下载列表适配器
 */
public class DownLoadFrameAdapter extends BaseAdapter {
    ArrayList<TplBean> mList = new ArrayList<TplBean>();
    Context mContext = null;

    View mView = null;

    /**
     * This shared loader instance fills the recycled image views with thumbnails by URL.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    Bitmap cacheImage = null;
    private DBHelper db;

    OnDownLoadListener onDownloadListener;
    OnDeleteListener onDeleteListener;

    public DownLoadFrameAdapter(Context context) {
        mContext = context;
        db = DBHelper.getInstance(mContext);
    }

    public void setOnDownLoadListener(OnDownLoadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    public void setOnDleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setList(ArrayList<TplBean> list) {
        // Items are copied into the adapter's own list, so later changes to the passed list do not
        // affect it. The TplBean objects themselves are shared, though.
        if (mList != null) {
            mList.clear();
        }
        mList.addAll(list);
    }

    public ArrayList<TplBean> getList() {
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        // Cell views are inflated once and then reused, and the holder kept in the tag saves
        // repeated findViewById calls.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_frame, null);
            mViewHolder.mRelativeItem = (RelativeLayout) convertView.findViewById(R.id.relative_download_item_bg);
            mViewHolder.mImageThumb = (ImageView) convertView.findViewById(R.id.img_downlaod_item);
            mViewHolder.mBtnDownLoad = (Button) convertView.findViewById(R.id.btn_download_frame);
            mViewHolder.mBtnDelete = (Button) convertView.findViewById(R.id.btn_delete_frame);
            mViewHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Click listeners are set on every bind because a reused cell may now show a different
        // position. Each listener captures this call's holder and position.
        mViewHolder.mBtnDelete.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DeleteFrameFileThread(mViewHolder, position).start();
                    }
                });

        mViewHolder.mBtnDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DownloadFrameThread(mViewHolder, position).start();
            }
        });

        int id = mList.get(position).getTplId();
        // A stored id shows Delete; any other id shows Download. Once a thread updates the set,
        // the next bind reflects the change.
        if (DownLoadFrameActivity.LIST_ISEXIST_FRAME.contains(id)) {
            mViewHolder.mBtnDownLoad.setVisibility(View.GONE);
            mViewHolder.mBtnDelete.setVisibility(View.VISIBLE);

        } else {
            mViewHolder.mBtnDownLoad.setVisibility(View.VISIBLE);
            mViewHolder.mBtnDelete.setVisibility(View.GONE);
        }

        // Each cell is half the screen minus 20 wide, with a 3:4 shape. A 1080-pixel screen gives
        // 520 by 693, because integer division drops the fraction.
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams
                (Globle.gScreenWidth / 2 - 20, (Globle.gScreenWidth / 2 - 20) * 4 / 3);
        mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mViewHolder.mRelativeItem.setLayoutParams(mLayoutParams);

        String url = mList.get(position).getThumbUrl();
        imageLoader.displayImage(url, mViewHolder.mImageThumb);

        return convertView;
    }

    /**
     * A listener is optional; with none set, the download or delete still happens and only the
     * report is skipped.
     */
    private void downloaded(TplBean tplBean) {
        if (onDownloadListener != null) {
            onDownloadListener.downLoad(tplBean);
        }
    }

    private void delete(TplBean tplBean) {
        if (onDeleteListener != null) {
            onDeleteListener.delete(tplBean);
        }
    }


    class ViewHolder {
        public RelativeLayout mRelativeItem = null;
        public ImageView mImageThumb = null;
        public Button mBtnDownLoad = null, mBtnDelete = null;
        public ProgressBar mProgressBar = null;
    }

    class DeleteFrameFileThread extends MyThread {

        int position;
        ViewHolder viewHolder;
        TplBean tplBean;

        public DeleteFrameFileThread(ViewHolder viewHolder, int position) {
            this.position = position;
            this.viewHolder = viewHolder;
            // The bean is read when the click happens, so the thread stays tied to that item even
            // if the holder is bound to another position later.
            tplBean = mList.get(position);
        }

        @Override
        public void prepare() {
            viewHolder.mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Object run() {
            //删除缓存文件
            Globle.deleteFileFromSD(tplBean.getWatermarkPath());
            Globle.deleteFileFromSD(tplBean.getThumbPath());
            // Both files are removed before the row. The returned count is what complete checks.
            return db.deleteTpl(tplBean.getTplId());
        }

        @Override
        public void complete(Object obj) {
            // A positive count means success. Only then does the id leave the shared set and the
            // listener hear of the deletion.
            int result = (Integer) obj;
            viewHolder.mProgressBar.setVisibility(View.GONE);
            if (result > 0) {
                DownLoadFrameActivity.LIST_ISEXIST_FRAME.remove(tplBean.getTplId());
                viewHolder.mBtnDelete.setVisibility(View.GONE);
                viewHolder.mBtnDownLoad.setVisibility(View.VISIBLE);
                delete(tplBean);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.delete_succeed), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.delete_failure), Toast.LENGTH_SHORT).show();
            }
        }
    }

    class DownloadFrameThread extends MyThread {

        int position;
        ViewHolder viewHolder;
        TplBean tplBean;

        public DownloadFrameThread(ViewHolder viewHolder, int position) {
            this.position = position;
            this.viewHolder = viewHolder;
            tplBean = mList.get(position);
        }

        @Override
        public void prepare() {
            viewHolder.mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Object run() {
            // For template 7 of type 2, the files go to <path>/<TEMPLATE>/type2/tpl7.png and
            // pre7.png.
            String savePath = Globle.getPath(mContext) + File.separator + Globle.TEMPLATE + File.separator + "type" + tplBean.getTypeId();
            String watermarkFile = "tpl" + tplBean.getTplId() + ".png";
            String watermarkPath = ImageUtil.downloadBitmapTo(mContext, tplBean.getWatermarkUrl(), savePath, watermarkFile);
            // Both paths are stored on the bean even when empty. The same bean is later passed to
            // the listener.
            tplBean.setWatermarkPath(watermarkPath);

            String thumbFile = "pre" + tplBean.getTplId() + ".png";
            String thumbPath = ImageUtil.downloadBitmapTo(mContext, tplBean.getThumbUrl(), savePath, thumbFile);
            tplBean.setThumbPath(thumbPath);

            boolean isDownloadSuccess = false;
            // Success needs both paths to be non-empty, and only then is the template added to the
            // database. A half-finished download therefore adds no row.
            if(!TextUtils.isEmpty(watermarkPath) && !TextUtils.isEmpty(thumbPath)){
                isDownloadSuccess = true;
            }
            if(isDownloadSuccess){
                db.addTpl(tplBean);
            }

            return isDownloadSuccess;
        }

        @Override
        public void complete(Object obj) {
            boolean result = (Boolean) obj;
            viewHolder.mProgressBar.setVisibility(View.GONE);
            if (result) {
                // The id enters the shared set so that every adapter shows Delete for it on its
                // next bind.
                DownLoadFrameActivity.LIST_ISEXIST_FRAME.add(tplBean.getTplId());
                viewHolder.mBtnDownLoad.setVisibility(View.GONE);
                viewHolder.mBtnDelete.setVisibility(View.VISIBLE);
                downloaded(tplBean);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.download_succeed), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 下载了画框
     */
    public interface OnDownLoadListener {
        /**
         * Called from DownloadFrameThread.complete after both files were saved and the row was
         * added.
         */
        void downLoad(TplBean tplBean);
    }

    /**
     * 删除了画框
     */
    public interface OnDeleteListener {
        /**
         * Called from DeleteFrameFileThread.complete after the database reported at least one row
         * removed.
         */
        void delete(TplBean tplBean);
    }

}
