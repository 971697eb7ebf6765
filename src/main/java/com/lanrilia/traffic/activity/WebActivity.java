/*
 * Shows a web page chosen by the "key" intent extra. "yhxy" and "ystk" load fixed protocol pages
 * whose query carries the app code and channel. Any other key is sent to the server as a
 * materialId, and the first result supplies the title and the page to load. onCreate reads the
 * extra before the other steps because AdjustmentUI and requestData both branch on key.
 */
package com.lanrilia.traffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrilia.traffic.Basics;
import com.lanrilia.traffic.MyApplication;
import com.lanrilia.traffic.R;
import com.lanrilia.traffic.tools.Bean;
import com.lanrilia.traffic.tools.NetworkRequestInterface;

import java.util.ArrayList;

public class WebActivity extends AppCompatActivity implements Basics {
    private WebView web;
    private ImageView quit;
    private TextView title;
    /**
     * Built during instance initialization, so MyApplication must already hold the app code and
     * channel when this activity object is created.
     */
    private String yhxy = "http://api.host.example/app/protocol/user?appCode=" + MyApplication.getAppCode() + "&channelAbbreviation=" + MyApplication.getChannel();
    private String ystk = "http://api.host.example/app/protocol/privacy?appCode=" + MyApplication.getAppCode() + "&channelAbbreviation=" + MyApplication.getChannel();
    /**
     * Stays empty when the intent has no "key" extra; that matches neither fixed page, so it takes
     * the material-request branch.
     */
    private String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Intent intent = getIntent();
        if (intent.hasExtra("key"))
            key = intent.getStringExtra("key");


        initView();
        setClick();
        AdjustmentUI();
        requestData();
    }

    @Override
    public void initView() {
        web = findViewById(R.id.web);
        // Title and back arrow are found inside the included header layout, not the activity root.
        title = findViewById(R.id.include).findViewById(R.id.title);
        quit = findViewById(R.id.include).findViewById(R.id.img_start);
    }

    @Override
    public void AdjustmentUI() {
        // For material keys no title is set here; onSuccess sets it later from the server's
        // material name.
        if (key.equals("yhxy"))
            title.setText("用户协议");
        else if (key.equals("ystk"))
            title.setText("隐私条款");
        quit.setImageResource(R.mipmap.arrow_left);
    }

    @Override
    public void setClick() {
        quit.setOnClickListener(view -> finish());
    }

    @Override
    public void requestData() {
        // Scripts, DOM storage, zoom and wide-viewport overview mode are configured before any URL
        // loads, so both fixed and material pages render with them.
        web.getSettings().setJavaScriptEnabled(true);//支持javascript
        web.getSettings().setSupportZoom(true); //支持屏幕缩放
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setAllowFileAccess(true); // 允许访问文件
        web.getSettings().setUseWideViewPort(true);  //将图片调整到适合webview的大小
        web.getSettings().setBuiltInZoomControls(true); //设置内置的缩放控件,若为false，则该WebView不可缩放
        web.requestFocus();
        web.getSettings().setLoadWithOverviewMode(true); //缩放至屏幕的大小
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  //支持内容重新布局

        // Material request failures are ignored, leaving the WebView blank and the title unset.
        if (key.equals("yhxy"))
            web.loadUrl(yhxy);
        else if (key.equals("ystk"))
            web.loadUrl(ystk);
        else
            NetworkRequestInterface.getInterface()
                    .setUrl("/app/resources/getAppMaterialInfo")
                    .addData("materialId", key)
                    .getState(new NetworkRequestInterface.State() {
                        @Override
                        public void onSuccess(ArrayList<Bean> datas) {
                            title.setText(datas.get(0).getMaterialName());
                            web.loadUrl(datas.get(0).getMaterialPreview());
                        }

                        @Override
                        public void onAbnormal(String status, String msg) {

                        }

                        @Override
                        public void onError() {

                        }
                    }).requestData();
    }
}
