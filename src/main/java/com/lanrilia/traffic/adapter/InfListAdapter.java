/*
 * Binds a list of cards from a map of string lists keyed "img", "title", "text", "num" and "id",
 * one entry per row at the same index. onBindViewHolder fills the image through Picasso and the
 * three texts, sets margins that give the last row extra space below, and wires a click that sends
 * the row's id to the listener. The row count comes from "img", so the other lists need at least
 * that many items.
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
import com.lanrilia.traffic.tools.DensityUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class InfListAdapter extends RecyclerView.Adapter<InfListAdapter.MyViewHolder>{

    private Context context;
    private HashMap<String, ArrayList<String>> inf;
    private View rowView;
    private OnItemClickListener mOnItemClickListener;

    public InfListAdapter(Context context, HashMap<String, ArrayList<String>> inf) {
        this.context = context;
        this.inf = inf;

    }



    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        rowView = LayoutInflater.from(context).inflate(R.layout.recy_inf_list,parent,false);
        return new MyViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        // Picasso fills the image after this call returns; requestLayout asks for a new layout
        // pass of the image view.
        Picasso.get().load(inf.get("img").get(i)).into(holder.img);
        holder.img.requestLayout();
        holder.title.setText(inf.get("title").get(i));
        holder.text.setText(inf.get("text").get(i));
        holder.num.setText(inf.get("num").get(i));
        // Every row gets 15dp on the left, top and right. Only the last title index, for example
        // row 4 of 5 titles, gets 20dp at the bottom, leaving extra space below the list.
        if (i == (inf.get("title").size() - 1)){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil.dpToPx(15),DensityUtil.dpToPx(15),DensityUtil.dpToPx(15),DensityUtil.dpToPx(20));
            holder.layout.setLayoutParams(layoutParams);
        } else {
            // Both branches build new params, so a reused holder that was the last row loses its
            // 20dp bottom margin when bound to any other row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil.dpToPx(15),DensityUtil.dpToPx(15),DensityUtil.dpToPx(15),0);
            holder.layout.setLayoutParams(layoutParams);
        }
        // The id is read from the map when the click happens, using the position captured at bind;
        // the listener must already be set.
        holder.itemView.setOnClickListener( v -> {
            mOnItemClickListener.onItemClick(inf.get("id").get(i)) ;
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
        // The row count follows the "img" list.
        return inf.get("img").size();
    }

    /**
     * Keeps the views found once per inflated recy_inf_list row, so binds do not search the view
     * tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView text;
        TextView num;
        ImageView img;
        LinearLayout layout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            text = itemView.findViewById(R.id.text);
            num = itemView.findViewById(R.id.num);
            img = itemView.findViewById(R.id.img);
            layout = itemView.findViewById(R.id.layout);

        }
    }
}
