/*
 * Lists the videos of the "jtsgal" scene. During onCreateView, the fragment inflates its layout,
 * finds the RecyclerView, and requests "/app/resources/getAppMaterialList" with the app code and
 * scene code. The success callback turns the returned beans into a map of matching id and name
 * lists. setRecy then shows that map through a VideoListAdapter, and a tap launches VideoActivity
 * with direction "v" and the tapped id. A failure shows a toast instead, so no adapter is set.
 */
package com.lanrilia.traffic.viewpager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.Basics;
import com.lanrilia.traffic.MyApplication;
import com.lanrilia.traffic.R;
import com.lanrilia.traffic.activity.VideoActivity;
import com.lanrilia.traffic.adapter.VideoListAdapter;
import com.lanrilia.traffic.tools.Bean;
import com.lanrilia.traffic.tools.NetworkRequestInterface;
import com.lanrilia.traffic.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewPagerThree extends Fragment implements Basics {

    /**
     * Set in onCreateView and read by initView; must exist before the lookup.
     */
    private View inflate;
    private RecyclerView recy;
    private String scenesAbbreviation = "jtsgal";       //场景编码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inflate = inflater.inflate(R.layout.video_fragment_3, null);

        initView();       //InitializationView初始控件
        setClick();       //ClickToSetTheLister设置点击事件
        AdjustmentUI();   //ThePageSizeFont页面字体大小
        // Must follow initView, because the success path ends in setRecy, which uses recy.
        requestData();

        return inflate;
    }

    @Override
    public void initView() {

        recy = inflate.findViewById(R.id.video3_recy);
    }

    @Override
    public void requestData() {

        // The scene code field selects which materials the server returns for this page.
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialList").addData("appCode", MyApplication.getAppCode()).addData("scenesAbbreviation", scenesAbbreviation).getState(new NetworkRequestInterface.State() {
            @Override
            public void onSuccess(ArrayList<Bean> data) {

                HashMap map = new HashMap();
                ArrayList<String> ids = new ArrayList<>();
                ArrayList<String> texts = new ArrayList<>();

                // Builds the lists in the response's order, so ids.get(i) and texts.get(i)
                // describe the same bean; three beans give two lists of size three.
                for (int x = 0; x < data.size(); x++) {

                    Bean bean = data.get(x);
                    ids.add(bean.getMaterialId());
                    texts.add(bean.getMaterialName());
                }
                map.put("id",ids);
                map.put("text",texts);

                setRecy(map);
            }

            @Override
            public void onAbnormal(String code, String msg) {
                // The error code is ignored; only the message is shown.
                ToastUtil.showToast(getActivity(), msg);
            }

            @Override
            public void onError() {
                // Covers a request that did not complete, with a fixed failure text.
                ToastUtil.showToast(getActivity(), "请求失败");
            }
        }).requestData();
    }

    private void setRecy(HashMap list) {

        VideoListAdapter videoListAdapter = new VideoListAdapter(getContext(), list);
        // 调用适配器的setOnItemClickListener方法,给条目设置点击事件
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recy.setLayoutManager(layoutManager);// 设置显示类型
        recy.setItemAnimator(new DefaultItemAnimator());
        recy.setAdapter(videoListAdapter);// 设置适配器
        // A click passes the item's id on to VideoActivity together with the vertical flag "v".
        videoListAdapter.setOnItemClickListener(id -> {

            startActivity(new Intent(getContext(), VideoActivity.class).putExtra("direction", "v").putExtra("id", id));
        });
    }

    @Override
    public void AdjustmentUI() {

    }

    /**
     * No view needs its own listener; list clicks are set once setRecy creates the adapter.
     */
    @Override
    public void setClick() {

    }
}
