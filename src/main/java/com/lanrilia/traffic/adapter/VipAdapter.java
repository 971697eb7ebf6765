/*
 * Shows a list of text rows, each with the same hook image, and reports clicks with the row
 * position. The adapter itself is the click listener attached to each row view at creation;
 * onBindViewHolder stores the position as the view's tag and onClick reads it back.
 */
package com.lanrilia.traffic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.R;

import java.util.ArrayList;

public class VipAdapter extends RecyclerView.Adapter<VipAdapter.ButViewHolder> implements View.OnClickListener {

    private Context context;
    private ArrayList<String> textArray;
    private View butView;
    private VipAdapter.OnItemClickListener mOnItemClickListener;


    public VipAdapter(Context context, ArrayList textArr) {
        this.context = context;
        this.textArray = textArr;
    }

    @Override
    public VipAdapter.ButViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        butView = LayoutInflater.from(context).inflate(R.layout.recy_vip,parent,false);
        VipAdapter.ButViewHolder holder = new VipAdapter.ButViewHolder(butView);
        // Set once per created view rather than per bind; the tag written in onBindViewHolder
        // keeps the reported position current when the view is reused.
        butView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VipAdapter.ButViewHolder holder, int i) {
        holder.text.setText(textArray.get(i));
        holder.img.setImageResource(R.mipmap.hook);
        // onClick casts this tag to Integer, so it must hold the bound position.
        holder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return textArray.size();
    }

    //点击事件
    public void setOnItemClickListener(VipAdapter.OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v,int i);
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before a listener is set are ignored.
        if(mOnItemClickListener != null){
            mOnItemClickListener.onItemClick(v,(Integer)v.getTag());
        }
    }

    public class ButViewHolder extends RecyclerView.ViewHolder{
        TextView text;
        ImageView img;

        public ButViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            img = itemView.findViewById(R.id.img);
        }
    }
}
