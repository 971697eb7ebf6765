/*
 * Shows records with a cover image, name and time, with an optional header view at position 0.
 * addDatas stores five parallel lists and refreshes, setHeaderView inserts the header, and each
 * bind turns the layout position into a data index by subtracting one when a header is present. In
 * a grid the header spans the full width, and a click reports the record's id and its direction
 * entry.
 */
package com.lanrilia.traffic.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Parallel lists indexed by data position; addDatas must run before the adapter is asked for
     * its count, since getItemCount reads ids.
     */
    private ArrayList<String> ids;
    private ArrayList<String> names;
    private ArrayList<String> covers;
    private ArrayList<String> times;
    private ArrayList<String> direction;

    //头部View
    private View mHeaderView;
    //HeaderView的get函数
    public View getHeaderView(){
        return mHeaderView;
    }

    // 头部和普通项目
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    private OnItemClickListener mListener;
    public interface OnItemClickListener{
        void onItemClick(String id,String direction);
    }

    public void setOnItemClickListener(OnItemClickListener li){
        mListener = li;
    }

    public void setHeaderView(View headerView)
    {
        mHeaderView = headerView;
        // Reports the header as a new item at position 0, matching the extra one counted in
        // getItemCount.
        notifyItemInserted(0);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addDatas(ArrayList<String> id, ArrayList<String> name, ArrayList<String> time, ArrayList<String> c, ArrayList<String> d) {
        ids = id;
        names = name;
        covers = c;
        times = time;
        direction = d;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header every position is a normal row; with one, only position 0 is the
        // header.
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new Holder(mHeaderView);
        } else {
            View bv = LayoutInflater.from(parent.getContext()).inflate(R.layout.recy_record, parent, false);
            return new Holder(bv);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // Uses the holder's layout position rather than the position argument; with a header,
        // layout position 3 maps to data index 2.
        final int pos = getRealPosition(holder);
        final String id = ids.get(pos);
        final String img = covers.get(pos);
        final String title = names.get(pos);
        final String text = times.get(pos);
        if (holder instanceof Holder){
            ((Holder) holder).text.setText(title);
            ((Holder) holder).time.setText(text);
            Picasso.get().load(img).into(((Holder) holder).img);
            ((Holder) holder).img.requestLayout();
            // A click listener is attached only if one was set before this bind; the direction
            // entry is read when the click happens.
            if (mListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(id,direction.get(pos));
                    }
                });
            }
        }
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position -1;
    }

    @Override
    public int getItemCount() {
        // With a header and 5 ids this returns 6; without one, 5.
        return mHeaderView == null ? ids.size() : ids.size()+1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // For other layout managers no span lookup is installed.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3 the header takes all 3 spans and each record takes 1.
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    class Holder extends RecyclerView.ViewHolder{

        TextView text;
        TextView time;
        ImageView img;
        LinearLayout layout;

        public Holder(View itemView) {
            super(itemView);
            // The header view has its own layout, so it skips the lookups and its fields stay
            // null; onBindViewHolder returns before touching them.
            if(itemView == mHeaderView)
            {
                return;
            }
            time = itemView.findViewById(R.id.time);
            text = itemView.findViewById(R.id.title);
            img = itemView.findViewById(R.id.img);
            layout = itemView.findViewById(R.id.scls_layout);
        }
    }
}
