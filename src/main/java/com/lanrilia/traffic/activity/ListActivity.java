/*
 * Asks the backend for the materials of scene "xcjg" and shows them in a vertical RecyclerView. A
 * tap opens VideoActivity with that material's id and direction "v". The request's answer arrives
 * on the main thread, and onSuccess splits the beans into two lists of ids and names. Both lists
 * follow the bean order, so index i in each belongs to the same material. Errors only show a toast
 * and leave the list empty.
 */
package com.lanrilia.traffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.Basics;
import com.lanrilia.traffic.MyApplication;
import com.lanrilia.traffic.R;
import com.lanrilia.traffic.adapter.ListAdapter;
import com.lanrilia.traffic.tools.Bean;
import com.lanrilia.traffic.tools.NetworkRequestInterface;
import com.lanrilia.traffic.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen's "more": every "xcjg" material, each opening VideoActivity.
 */
public class ListActivity extends AppCompatActivity implements Basics {
    private TextView title;
    private ImageView quit;
    private RecyclerView recy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        MyApplication.changStatusIconCollor(this, true);
        initView();
        AdjustmentUI();
        setClick();
        // Runs last, because its answer calls setRecy, which needs recy from initView.
        requestData();
    }

    @Override
    public void initView() {
        title = findViewById(R.id.include).findViewById(R.id.title);
        quit = findViewById(R.id.include).findViewById(R.id.img_start);
        recy = findViewById(R.id.recy);
    }

    @Override
    public void AdjustmentUI() {
        title.setText("宣传教育");
        quit.setImageResource(R.mipmap.arrow_left);
    }

    @Override
    public void setClick() {
        quit.setOnClickListener(view -> finish());
    }

    @Override
    public void requestData() {
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialList").addData("appCode", MyApplication.getAppCode())
                .addData("scenesAbbreviation", "xcjg").getState(new NetworkRequestInterface.State() {
            @Override
            public void onSuccess(ArrayList<Bean> list) {
                // ListAdapter receives the ids under "id" and the names under "text"; both lists
                // always have the same length.
                HashMap<String, ArrayList> hashMap = new HashMap<>();
                ArrayList<String> id = new ArrayList<>();
                ArrayList<String> text = new ArrayList<>();
                // For two beans A and B, id becomes [A's id, B's id] and text becomes [A's name,
                // B's name]. An empty reply gives two empty lists and no rows.
                for (Bean bean : list) {
                    id.add(bean.getMaterialId());
                    text.add(bean.getMaterialName());
                }
                hashMap.put("id", id);
                hashMap.put("text", text);
                setRecy(hashMap);
            }

            @Override
            public void onAbnormal(String code, String msg) {
                ToastUtil.showToast(ListActivity.this, msg);
            }

            @Override
            public void onError() {
                ToastUtil.showToast(ListActivity.this, "请求失败");
            }
        }).requestData();
    }

    /**
     * Builds a new adapter on each call. requestData runs only once, from onCreate, so that
     * happens once per screen.
     */
    private void setRecy(HashMap<String, ArrayList> hashMap) {
        ListAdapter adapter = new ListAdapter(this, hashMap);
        recy.setLayoutManager(new LinearLayoutManager(this));
        recy.setItemAnimator(new DefaultItemAnimator());
        recy.setAdapter(adapter);
        // With "v", VideoActivity lays out its episode list horizontally, because only "h" selects
        // a vertical list there.
        adapter.setOnItemClickListener(id -> startActivity(new Intent(this, VideoActivity.class).putExtra("direction", "v").putExtra("id", id)));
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
