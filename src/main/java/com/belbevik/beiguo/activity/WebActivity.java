/*
 * Shows an HTML message in a WebView. The message comes from a KnowledgeItem passed in the
 * launching intent, or else is fetched from the server by id. When no item is passed, the "aid"
 * extra selects the record, read as an int first and as a numeric string otherwise. LoadDataThead
 * opens the shared progressDialog in prepare, requests and parses the JSON in run, then closes the
 * dialog in complete and hands the item to fillData. onNewIntent repeats the fetch for a reused
 * instance, and both the back key and the back image go through goBack.
 */
package com.belbevik.beiguo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.KnowledgeListBean;
import com.belbevik.beiguo.util.MyHttpClient;
import com.belbevik.beiguo.util.MyThread;

import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    private static String TAG = WebActivity.class.getSimpleName();

    WebView webView;
    Context context;
    ImageView img_back;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        this.context = this;

        img_back = (ImageView) findViewById(R.id.img_back);
        webView = (WebView) findViewById(R.id.webview);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // JavaScript is turned on so scripts inside the loaded HTML can run.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            // Loading the link in this same view and returning true keeps navigation inside the
            // activity rather than passing the URL to another app. It also builds the page history
            // that goBack walks.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100, while the activity progress scale runs
                // to 10000, so a report of 50 becomes 5000.
                WebActivity.this.setProgress(newProgress * 100);
                super.onProgressChanged(view, newProgress);
            }
        });

        KnowledgeListBean.KnowledgeItem data = (KnowledgeListBean.KnowledgeItem) getIntent().getSerializableExtra("knowledge_description");
        if(data != null){
            fillData(data);
        }else{
            // A missing int extra reads as 0, so the string form is tried next. If that is absent
            // or not a number, the exception is caught, aid stays 0 and the fetch still runs with
            // id 0.
            int aid = getIntent().getIntExtra("aid",0);
            if(aid == 0){
                try{
                    aid = Integer.valueOf(getIntent().getStringExtra("aid"));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            new LoadDataThead(aid).start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the same int-then-string id lookup as onCreate, so a reused instance reloads with
        // the new id.
        int aid = intent.getIntExtra("aid",0);
        if(aid == 0){
            try{
                aid = Integer.valueOf(intent.getStringExtra("aid"));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        new LoadDataThead(aid).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here so that it steps through page history before leaving the
            // screen.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void goBack() {
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            this.finish();
        }
    }

    private void fillData(KnowledgeListBean.KnowledgeItem data){
        // The item's message is rendered directly as HTML text in UTF-8 rather than fetched as a
        // URL.
        webView.loadDataWithBaseURL("", data.getMessage(), "text/html", "utf-8", null);
    }

    private class LoadDataThead extends MyThread{

        MyHttpClient httpClient = new MyHttpClient();

        int id;

        public LoadDataThead(int id) {
            this.id = id;
        }

        @Override
        public void prepare()
        {
            progressDialog = ProgressDialog.show(context,"", "正在加载",true,true);
        }

        @Override
        public Object run() {

            KnowledgeListBean.KnowledgeItem item = null;

            // The id is the only query parameter sent to the detail endpoint.
            String url = DataUrl.KnowLedgeDetail +"?id="+ id;
            JSONObject joRoot = httpClient.requestJson(url);

            // A null response, or one without a "values" object, leaves item null, which complete
            // reports with a toast.
            if(joRoot != null && joRoot.optJSONObject("values") != null){
                item = (new Gson()).fromJson(joRoot.optJSONObject("values").toString(), KnowledgeListBean.KnowledgeItem.class);
            }

            return item;
        }

        @Override
        public void complete(Object obj)
        {
            // The dialog is closed before the result is looked at, whether or not an item arrived.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.cancel();
            }

            KnowledgeListBean.KnowledgeItem item = (KnowledgeListBean.KnowledgeItem) obj;
            if(item != null){
                fillData(item);
            }else{
                Toast.makeText(context, "无数据", Toast.LENGTH_LONG).show();
            }
        }
    }

}
