/*
 * Shows a list of titled rows, each with an icon, taking titles from list and drawable resource
 * ids from iconList at the same index. Only the row titled "清除缓存" shows the cache text beside its
 * title, and every row except the last shows a separator. A click hands the title and that row's
 * text view to the listener.
 */
package com.lanrilia.traffic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.R;

import java.util.List;

public class MeListAdapter extends RecyclerView.Adapter<MeListAdapter.MyViewHolder>{

    private Context context;
    private List<String> list;
    private List iconList;
    private View rowView;
    private OnItemClickListener mOnItemClickListener;
    private String cache;

    /**
     * iconList must hold Integer resource ids and be at least as long as list, since
     * onBindViewHolder casts and reads it by the same index.
     */
    public MeListAdapter(Context context,List<String> list, List iconList, String cache) {
        this.context = context;
        this.list = list;
        this.iconList = iconList;
        this.cache = cache;

    }



    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        rowView = LayoutInflater.from(context).inflate(R.layout.recy_me_list,parent,false);
        return new MyViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        holder.title.setText(list.get(i));
        holder.icon.setImageResource((Integer) iconList.get(i));
        holder.itemView.setTag(i);
        // An exact title match decides which row shows cache; the other rows get empty text so a
        // reused holder does not keep the cache value.
        if (list.get(i).equals("清除缓存")){
            holder.text.setText(cache);
        } else {
            holder.text.setText("");
        }
        // INVISIBLE hides the separator on the last row while keeping its space; for a 4-row list
        // only index 3 hides it.
        if (i == list.size() - 1){
            holder.lint.setVisibility(View.INVISIBLE);
        } else {
            holder.lint.setVisibility(View.VISIBLE);
        }

        // Passing holder.text lets the callback change what that row shows without binding again;
        // the listener must be set before any click.
        holder.itemView.setOnClickListener(v -> {
            mOnItemClickListener.onItemClick(list.get(i),holder.text);
        });
    }

    //点击事件
    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String title, TextView text);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        LinearLayout layout;
        TextView title;
        TextView text;
        ImageView icon;
        View lint;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            title = itemView.findViewById(R.id.title);
            text = itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.img_start);
            lint = itemView.findViewById(R.id.lint);
        }
    }
}
