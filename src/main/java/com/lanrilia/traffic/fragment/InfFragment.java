/*
 * Shows a vertical list of items for one fixed scene, loaded from the server when the view is
 * created. Each row carries the item's cover, id, name, click count and the same fixed subtitle,
 * and a tap opens WebActivity with the key the adapter reports. Request failures leave the list
 * empty without any message.
 */
package com.lanrilia.traffic.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.Basics;
import com.lanrilia.traffic.MyApplication;
import com.lanrilia.traffic.R;
import com.lanrilia.traffic.activity.WebActivity;
import com.lanrilia.traffic.adapter.InfListAdapter;
import com.lanrilia.traffic.tools.Bean;
import com.lanrilia.traffic.tools.NetworkRequestInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class InfFragment extends Fragment implements Basics {
    private View v;
    /**
     * scenesAbbreviation is the scene sent to the server; mtext is the subtitle copied onto every
     * row.
     */
    private String scenesAbbreviation="xgtw",mtext="交通法新规";
    private TextView title;
    private RecyclerView recy;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_inf,container,false);
        initView();
        AdjustmentUI();
        requestData();
        setClick();
        return v;
    }


    @Override
    public void initView() {
        // The title text view is looked up inside the included inf_title layout, not at the top
        // level.
        title=v.findViewById(R.id.inf_title).findViewById(R.id.title);
        recy=v.findViewById(R.id.inf_recy);
    }

    @Override
    public void requestData() {
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialList").addData("appCode",MyApplication.getAppCode()).
                addData("scenesAbbreviation",scenesAbbreviation).getState(new NetworkRequestInterface.State() {
            @Override
            public void onSuccess(ArrayList<Bean> list) {
                // Five parallel lists, one entry per item at the same index; "text" repeats mtext
                // for every row and "num" holds the click volume.
                HashMap<String,ArrayList<String>> hashMap=new HashMap<>();
                ArrayList<String> id=new ArrayList<>();
                ArrayList<String> text=new ArrayList<>();
                ArrayList<String> title=new ArrayList<>();
                ArrayList<String> num=new ArrayList<>();
                ArrayList<String> img=new ArrayList<>();
                for (int i=0;i<list.size();i++){
                    Bean bean=list.get(i);
                    id.add(bean.getMaterialId());
                    img.add(bean.getMaterialCover());
                    title.add(bean.getMaterialName());
                    text.add(mtext);
                    num.add(bean.getMaterialClickVolume());
                }
                hashMap.put("img",img);
                hashMap.put("id",id);
                hashMap.put("title",title);
                hashMap.put("text",text);
                hashMap.put("num",num);
                setRecy(hashMap);
            }
            @Override
            public void onAbnormal(String code, String msg) {

            }

            @Override
            public void onError() {

            }
        }).requestData();
    }

    @Override
    public void AdjustmentUI() {
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(getContext().getResources().getString(R.string.inf_title));

    }

    @Override
    public void setClick() {

    }
    /**
     * Uses a vertical LinearLayoutManager with a new adapter on each call, replacing any earlier
     * list.
     */
    private void setRecy(HashMap hashMap){
        InfListAdapter adapter=new InfListAdapter(getContext(),hashMap);
        LinearLayoutManager manager=new LinearLayoutManager(getContext());
        recy.setLayoutManager(manager);
        recy.setItemAnimator(new DefaultItemAnimator());
        recy.setAdapter(adapter);
        adapter.setOnItemClickListener(new InfListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String key) {
                // Passes whatever key the adapter reports for the clicked row as the WebActivity
                // extra "key".
                startActivity(new Intent(getContext(), WebActivity.class).putExtra("key",key));
            }
        });
    }


}
