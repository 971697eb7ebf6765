/*
 * Shows the logged-in member's name and VIP expiry, read from MyApplication's static fields.
 * onCreate runs initView, AdjustmentUI and setClick in that order, so the views exist before they
 * are filled. requestData is empty and never called. The values are read once when the page is
 * built, so changes made while it is open appear only when it is created again.
 */
package com.lanrilia.traffic.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrilia.traffic.Basics;
import com.lanrilia.traffic.MyApplication;
import com.lanrilia.traffic.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The member page for a logged-in VIP: name and expiry.
 */
public class IsVipActivity extends AppCompatActivity implements Basics {
    private TextView title;
    private ImageView quit;
    private TextView userName;
    private TextView vipTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_is_vip);
        MyApplication.changStatusIconCollor(this, true);
        initView();
        AdjustmentUI();
        setClick();
    }

    @Override
    public void initView() {
        // The title and back icon live inside the shared title-bar layout with the id include, so
        // they are looked up through it.
        title = findViewById(R.id.include).findViewById(R.id.title);
        quit = findViewById(R.id.include).findViewById(R.id.img_start);
        userName = findViewById(R.id.user_name);
        vipTime = findViewById(R.id.vip_time);
    }

    @Override
    public void AdjustmentUI() {
        title.setText("VIP会员");
        quit.setImageResource(R.mipmap.arrow_left);
        userName.setText(MyApplication.getUserName());
        // The expiry string is added as it stands; if it is still "", only the label shows.
        vipTime.setText("VIP有效期至: " + MyApplication.getVipExpirationTime());
    }

    @Override
    public void setClick() {
        quit.setOnClickListener(view -> finish());
    }

    @Override
    public void requestData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
