/*
 * Shows a plain text list from a map with "text" and "id" lists, drawing a divider under every row
 * but the last and sending the row's id to the listener on click. The row count comes from "id",
 * so "text" must hold at least as many items.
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

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder>{

    private Context context;
    private HashMap<String,ArrayList> inf;
    private View rowView;
    private OnItemClickListener mOnItemClickListener;

    public ListAdapter(Context context, HashMap<String, ArrayList> inf) {
        this.context = context;
        this.inf = inf;

    }



    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        rowView = LayoutInflater.from(context).inflate(R.layout.recy_list,parent,false);
        return new MyViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        holder.text.setText(inf.get("text").get(i).toString());
        // The last row is found from the size of "text"; for 3 texts only index 2 hides its
        // divider. The VISIBLE branch is needed because reused holders keep the visibility of the
        // row they showed before.
        if (i == (inf.get("text").size() - 1)){
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        // The listener must be set before any click; the id is looked up when the click happens.
        holder.itemView.setOnClickListener( v -> {
            mOnItemClickListener.onItemClick(inf.get("id").get(i).toString()) ;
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
        return inf.get("id").size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView text;
        View line;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            line = itemView.findViewById(R.id.line);
        }
    }
}
