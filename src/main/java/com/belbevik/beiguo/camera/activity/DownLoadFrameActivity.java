/*
 * Lists frame templates from the server in titled groups so each can be downloaded or removed, and
 * reports those changes to the caller on exit. LoadDataThread first puts the ids of templates
 * already stored in DBHelper into the static LIST_ISEXIST_FRAME, which the adapters read to pick
 * each item's button. It then fetches the grouped list and adds one title view plus grid per group
 * to linear_main and listGroups. The adapters report changes to two listeners that keep
 * listDownloadedTpls and listDeletedTpls, and goBack returns both lists. A touch listener keeps
 * txt_type_overlay titled for the group at the top edge.
 */
package com.belbevik.beiguo.camera.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.BaseActivity;
import com.belbevik.beiguo.camera.data.DBHelper;
import com.belbevik.beiguo.camera.data.DataConverter;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.data.TplBean;
import com.belbevik.beiguo.camera.view.ExpandedGridView;
import com.belbevik.beiguo.camera.view.MyScrollView;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.util.MyHttpClient;
import com.belbevik.beiguo.util.MyThread;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 画框下载界面
 */
public class DownLoadFrameActivity extends BaseActivity {

    private static final String TAG = "DownloadFrameActivity";

    ImageView mImageBack = null;
    MyScrollView scrollView = null;
    TextView txt_type_overlay = null;
    LinearLayout linear_main = null;
    DownLoadFrameAdapter mGridAdapter = null;

    private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;

    private DBHelper db;

    Context context;
    /**
     * Holds the group title views in the order they were added to linear_main. onFling relies on
     * this order matching their vertical positions.
     */
    ArrayList<View> listGroups = new ArrayList<View>();
    /**
     * Holds templates downloaded during this visit and not deleted since. goBack sends it back
     * under "downloadTpls".
     */
    ArrayList<TplBean> listDownloadedTpls = new ArrayList<TplBean>();
    /**
     * Holds templates deleted during this visit and not downloaded again. goBack sends it back
     * under "deleteTpls".
     */
    ArrayList<TplBean> listDeletedTpls = new ArrayList<TplBean>();

    /**
     * Holds the ids of templates present in the local store and is shared with every
     * DownLoadFrameAdapter. Because it is static, it outlives this activity instance; the adapter
     * threads also add to it and remove from it.
     */
    static HashSet<Integer> LIST_ISEXIST_FRAME = new HashSet<>();
    MyHttpClient httpClient = new MyHttpClient();

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_photoframe);
        this.context = this;
        db = DBHelper.getInstance(this);
        db.getAllTpls();
        db.getTpls(1);
        initView();
    }

    void initView() {

        mGridAdapter = new DownLoadFrameAdapter(this);
        mImageBack = (ImageView) findViewById(R.id.img_download_back);
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        txt_type_overlay = (TextView) findViewById(R.id.txt_type_overlay);
        linear_main = (LinearLayout) findViewById(R.id.linear_main);

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            private int lastY = 0;
            private int touchEventId = -9983761;
            boolean isOverlayShown = false;
            // Created during onCreate, so its messages are handled on the main thread, where the
            // overlay view may be changed.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    // Only messages tagged with touchEventId are handled. Each one refreshes the
                    // overlay, so the title keeps tracking a fling after the finger has lifted.
                    if (msg.what == touchEventId) {
                        onFling(scroller);
                        if (lastY != scroller.getScrollY()) {
                            // 当滚动的最后一次y坐标和方才判断的y坐标不等同时，即判断没有停止滚动，那么递归调用本方法，再次判断
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
                            lastY = scroller.getScrollY();
                        }
                    }
                }
            };

            // position keeps the group chosen last time across calls. When no group has reached
            // the top, it stays at its previous value, which starts at 0.
            int position = 0;
            float top = 0, nextTop = 0;
            // The overlay's own layout params are reused and applied again, so its top margin is
            // the only value this listener changes.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txt_type_overlay.getLayoutParams();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After the finger lifts, the view may still be flinging, so polling starts.
                // During a drag, the overlay is updated on every event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
                } else {
                    onFling(v);
                }
                // Returning false leaves the touch event to the scroll view so it still scrolls.
                return false;
            }

            private void onFling(Object view) {
                // Before the groups have loaded, or when the load failed, there is no title to show.
                if (listGroups.isEmpty()) {
                    return;
                }
                // 找到已滚到顶部的最后一个分组
                for (int i = 0; i < listGroups.size(); i++) {
                    // This is the top of group i relative to the visible top edge; zero or less
                    // means the group has reached or passed the edge. For example, a group at y
                    // 900 with scrollY 1000 gives -100.
                    top = listGroups.get(i).getTop() - scrollView.getScrollY();
                    if (top <= 0) {
                        position = i;
                    }
                }

                // The last group has no successor. Its -1 falls into the zero-margin branch below.
                if (position < listGroups.size() - 1) {
                    nextTop = listGroups.get(position + 1).getTop() - scrollView.getScrollY();
                } else {
                    nextTop = -1;
                }


                // When the next title is within one overlay height of the top, the overlay moves
                // up by the overlap, so the incoming title seems to push it out. For example,
                // height 40 and nextTop 25 give a top margin of -15.
                if (nextTop > 0 && nextTop < txt_type_overlay.getHeight()) {
                    params.setMargins(0, (int) (nextTop - txt_type_overlay.getHeight()), 0, 0);
                } else {
                    params.setMargins(0, 0, 0, 0);
                }
                CharSequence text = ((TextView) listGroups.get(position).findViewById(R.id.txt_group_title)).getText();
                txt_type_overlay.setText(text);
                txt_type_overlay.setLayoutParams(params);
                // The overlay stays hidden until the first update that finds groups, so it never
                // shows an empty title.
                if (!isOverlayShown) {
                    txt_type_overlay.setVisibility(View.VISIBLE);
                    isOverlayShown = true;
                }
            }
        });

        // Assigned before LoadDataThread starts, so the adapters built in complete receive these
        // listeners rather than null.
        downloadListener = new DownLoadFrameAdapter.OnDownLoadListener() {
            @Override
            public void downLoad(TplBean tplBean) {
                // Removing from the opposite list first means an item downloaded and then deleted
                // ends up in listDeletedTpls only. ArrayList.remove matches by TplBean.equals.
                listDeletedTpls.remove(tplBean);
                listDownloadedTpls.add(tplBean);
            }
        };

        deleteListener = new DownLoadFrameAdapter.OnDeleteListener() {
            @Override
            public void delete(TplBean tplBean) {
                listDownloadedTpls.remove(tplBean);
                listDeletedTpls.add(tplBean);
            }
        };

        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });

        new LoadDataThread(0).start();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void goBack() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // ArrayList is Serializable, so both lists travel as extras. Result code 1 is sent on
        // every exit, even when nothing changed.
        bundle.putSerializable("downloadTpls", listDownloadedTpls);
        bundle.putSerializable("deleteTpls", listDeletedTpls);
        intent.putExtras(bundle);
        setResult(1, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    class LoadDataThread extends MyThread{
        int lastID =0;

        public LoadDataThread(int lastID){
            this.lastID = lastID;
        }

        @Override
        public void prepare() {
            try{
                progressDialog = ProgressDialog.show(DownLoadFrameActivity.this,"", "正在加载...",true,true);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public Object run() {

            // Every stored template id goes into the shared set before the list is fetched, so the
            // first binds show Delete for frames that are already saved.
            ArrayList<TplBean> tpls = db.getAllTpls();
            if(tpls !=null && tpls.size() > 0){
                for(int i= 0;i < tpls.size();i++){
                    LIST_ISEXIST_FRAME.add(tpls.get(i).getTplId());
                }
            }

            // The URL asks for page size 10, a thumbnail width of half the screen minus 30, and a
            // height of 4/3 of that width. A 1080-pixel screen gives 510 by 680.
            String url = DataUrl.FRAME_URL + DataUrl.PAGE_SIZE + "10" + DataUrl.THUMB_WIDTH + String.valueOf(Globle.gScreenWidth / 2 - 30)
                    + DataUrl.THUMB_HEIGHT + String.valueOf((Globle.gScreenWidth / 2 - 30) * 4 / 3);
            JSONObject jsonObject=null;
            try {
                // A failed request is caught and logged, leaving null for complete.
                jsonObject = httpClient.requestJson(url);
                Log.i(TAG,"tpl list: "+ jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public void complete(Object obj) {
            try {
                // A null or malformed response throws inside this try and is caught. Groups
                // already added stay on screen and the rest are skipped, and the dialog is still
                // cancelled afterwards.
                JSONObject joRoot = (JSONObject) obj;
                JSONArray jaTypes = joRoot.optJSONArray("types");
                int groupNum = jaTypes.length();
                for (int i = 0; i < groupNum; i++) {

                    //分组数据
                    JSONObject joType = jaTypes.optJSONObject(i);


                    View view = LayoutInflater.from(context).inflate(R.layout.view_group_title, null);
                    TextView textView = (TextView) view.findViewById(R.id.txt_group_title);
                    textView.setText(joType.optString("typetitle"));

                    linear_main.addView(view);
                    // Added to listGroups in the same order as linear_main, so the overlay's
                    // top-down scan matches the layout.
                    listGroups.add(view);

                    //列表数据
                    JSONArray jaTpls = joType.optJSONArray("tpl");
                    ArrayList<TplBean> arrayList = new ArrayList<TplBean>();
                    for (int j = 0; j < jaTpls.length(); j++) {
                        JSONObject joTpl = jaTpls.getJSONObject(j);
                        TplBean tplBean = DataConverter.convertJsonToTplBean(joTpl);
                        arrayList.add(tplBean);
                    }

                    ExpandedGridView gridView = (ExpandedGridView) view.findViewById(R.id.gridview_download);
                    // Each group gets its own adapter and item list, and all of them share the two
                    // listeners.
                    DownLoadFrameAdapter adapter = new DownLoadFrameAdapter(context);
                    adapter.setList(arrayList);
                    adapter.setOnDownLoadListener(downloadListener);
                    adapter.setOnDleteListener(deleteListener);
                    gridView.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.cancel();
        }
    }

    /**
     * 记录下载了的画框
     */
    DownLoadFrameAdapter.OnDownLoadListener downloadListener;

    /**
     * 记录删除了的画框
     */
    DownLoadFrameAdapter.OnDeleteListener deleteListener;

}
