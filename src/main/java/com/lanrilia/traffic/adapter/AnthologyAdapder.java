/*
 * Shows a list of selectable entries, either as names or as numbers, and highlights the one whose
 * id equals mid. The constructor picks a row layout from fx, onBindViewHolder reads idList
 * together with nameList or numList at the same index, and a click reports that id and position to
 * the listener before every row is bound again.
 */
package com.lanrilia.traffic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.R;

import java.util.ArrayList;

public class AnthologyAdapder extends RecyclerView.Adapter<AnthologyAdapder.ButViewHolder> {

    private Context context;
    private ArrayList<String> numList;
    private ArrayList<String> idList;
    private ArrayList<String> nameList;
    public String mid;
    public String fx;
    private View butView;
    private AnthologyAdapder.OnItemClickListener mOnItemClickListener;
    private int res;


    /**
     * fx must not be null; the value "h" selects recy_video_anthology_v and any other value
     * selects recy_video_anthology_h. The three lists are stored as passed.
     */
    public AnthologyAdapder(Context context, ArrayList list, ArrayList idArr, ArrayList nArr, String mid, String fx) {
        this.context = context;
        this.numList = list;
        this.idList = idArr;
        this.nameList = nArr;
        this.mid = mid;
        this.fx = fx;
        if (fx.equals("h")){
            res = R.layout.recy_video_anthology_v;
        }else {
            res = R.layout.recy_video_anthology_h;
        }
    }

    @Override
    public AnthologyAdapder.ButViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        butView = LayoutInflater.from(context).inflate(res,parent,false);
        return new ButViewHolder(butView);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull AnthologyAdapder.ButViewHolder holder, int i) {
        // In "h" mode the row shows nameList at the index, otherwise numList; both modes read
        // idList at the same index, so those lists need at least numList.size() entries.
        if (fx.equals("h")) {
            final String m = idList.get(i);
            holder.text.setText(nameList.get(i));
            holder.itemView.setTag(i);
            // The default color is set before the check because holders are reused: without it a
            // row once highlighted would keep the highlight after being bound to another id.
            holder.text.setTextColor(Color.parseColor("#666666"));
            if (mid.equals(idList.get(i))){
                holder.text.setTextColor(Color.parseColor("#419DE4"));
            }
            // The listener must be set before any click. notifyDataSetChanged binds every row
            // again against the current mid, so a callback that assigns a new mid moves the
            // highlight.
            holder.itemView.setOnClickListener(v ->{
                mOnItemClickListener.onItemClick(m,i);
                notifyDataSetChanged();
            });
        } else {
            final String m = idList.get(i);
            holder.text.setText(numList.get(i));
            holder.text.setTextColor(Color.parseColor("#666666"));
            if (mid.equals(idList.get(i))){
                holder.text.setTextColor(Color.parseColor("#419DE4"));
            }
            holder.itemView.setTag(i);
            holder.itemView.setOnClickListener(v ->{
                mOnItemClickListener.onItemClick(m,i);
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getItemCount() {
        // numList alone sets the row count, in both modes.
        return numList.size();
    }

    //点击事件
    public void setOnItemClickListener(AnthologyAdapder.OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String id,int i);
    }

    public class ButViewHolder extends RecyclerView.ViewHolder{
        TextView text;
        ImageView img;

        public ButViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            img = itemView.findViewById(R.id.vip);
        }
    }
}
