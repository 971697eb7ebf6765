/*
 * Shows a list of titles from a map whose "text" and "id" lists share indices, and sends the row's
 * id to the listener on click. The row count follows the "id" list.
 */
package com.lanrilia.traffic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyViewHolder>{

    private Context context;
    private HashMap<String,ArrayList<String>> map;
    private View rowView;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The raw HashMap is stored as a map of string lists, so its "text" and "id" values must be
     * lists of strings, or reading them during bind fails with a ClassCastException.
     */
    public VideoListAdapter(Context context, HashMap map) {
        this.context = context;
        this.map = map;

    }



    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        rowView = LayoutInflater.from(context).inflate(R.layout.recy_video_list,parent,false);
        return new MyViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        holder.title.setText(map.get("text").get(i));
        // The id is read when the click happens, using the bound position; the listener must be
        // set before any click.
        holder.itemView.setOnClickListener( v -> {
            mOnItemClickListener.onItemClick(map.get("id").get(i)) ;
        });
    }

    //点击事件
    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    @Override
    public int getItemCount() {
        return map.get("id").size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        View lint;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            lint = itemView.findViewById(R.id.lint);

        }
    }
}
