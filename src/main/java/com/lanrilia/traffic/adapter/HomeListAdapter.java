/*
 * Binds an image list from a map of parallel lists under the keys "text", "img" and "id". Each row
 * shows the text and loads the image at its index with Picasso, and a click passes that index's id
 * to the listener. The row count comes from the "id" list, so "text" and "img" need at least as
 * many items.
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

public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.MyViewHolder>{

    private Context context;
    private HashMap<String, ArrayList> inf;
    private View rowView;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The map is stored as given, and its lists are read on every bind; each value is turned into
     * text with toString().
     */
    public HomeListAdapter(Context context, HashMap<String, ArrayList> inf) {
        this.context = context;
        this.inf = inf;

    }



    @NonNull
    @Override
    public HomeListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        rowView = LayoutInflater.from(context).inflate(R.layout.recy_home_list,parent,false);
        return new HomeListAdapter.MyViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeListAdapter.MyViewHolder holder, int i) {
        holder.text.setText(inf.get("text").get(i).toString());
        Picasso.get().load(inf.get("img").get(i).toString()).into(holder.img);
        // Asks for a new layout pass of the image view right after the Picasso load is queued.
        holder.img.requestLayout();
        // Even positions (0, 2, 4 and so on) get a 10dp right margin and full width. Odd positions
        // get the layout's own params back, without margins.
        if (i % 2 == 0){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,0, DensityUtil.dpToPx(10),0);
            holder.layout.setLayoutParams(layoutParams);
        } else {
            // The odd branch must set params too, because a reused holder that was last bound at
            // an even position would otherwise keep its 10dp right margin.
            holder.layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The listener must be set before the first click; the id is looked up in the map when the
        // click happens, using the position captured at bind.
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
        // Only the "id" list sets the row count.
        return inf.get("id").size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView text;
        ImageView img;
        LinearLayout layout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.textView);
            img = itemView.findViewById(R.id.imageView);
            layout = itemView.findViewById(R.id.layout);

        }
    }
}
