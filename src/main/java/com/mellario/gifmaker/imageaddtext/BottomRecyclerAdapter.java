/*
 * Shows a list of preset texts followed by one extra row with a plus icon. Binding and clicks
 * share selectIndex: tapping a text row marks it, rebinds all rows so only that row is red with
 * the right-hand drawable, and passes the text to the listener. Tapping the plus row clears the
 * mark and calls onClickAdd instead. The listener is optional and is set only through the setter.
 */
package com.mellario.gifmaker.imageaddtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellario.gifmaker.R;

import java.util.ArrayList;

public class BottomRecyclerAdapter extends RecyclerView.Adapter<BottomRecyclerAdapter.RecyclerViewHolder> {


    /**
     * Held by reference as passed to the constructor; may be null, in which case only the plus row
     * exists.
     */
    private ArrayList<String> exampleTexts = new ArrayList<>();

    /**
     * Adapter position of the marked text row; -1 means no row is marked.
     */
    private int selectIndex = -1;

    private BottomRecyclerOnClickListener mBottomRecyclerOnClickListener;

    Context mContext;

    public BottomRecyclerAdapter(Context mContext, ArrayList<String> exampleTexts) {
        this.mContext = mContext;
        this.exampleTexts = exampleTexts;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_image_add_text_itme, parent, false);
        RecyclerViewHolder vh = new RecyclerViewHolder(view);
        return vh;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        Drawable rightDrawable = this.mContext.getResources().getDrawable(R.mipmap.wenzi_queren);
        // Same split as the click handler: indices 0 to size-1 show a text, and the last index
        // shows the plus icon. Without a list there is only the plus icon.
        if (exampleTexts != null && position <= exampleTexts.size() - 1) {
            holder.addText.setVisibility(View.GONE);
            holder.exampleText.setVisibility(View.VISIBLE);
            holder.exampleText.setText(exampleTexts.get(position));

            // Unmarked rows are reset to white with no drawable because recycled holders keep
            // whatever an earlier bind set.
            if (selectIndex == position) {
                holder.exampleText.setTextColor(Color.parseColor("#f7232d"));
                holder.exampleText.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            } else {
                holder.exampleText.setTextColor(Color.parseColor("#ffffff"));
                holder.exampleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

        } else {
            holder.addText.setVisibility(View.VISIBLE);
            holder.exampleText.setVisibility(View.GONE);

            Drawable plusDrawable = this.mContext.getResources().getDrawable(R.drawable.ic_plus);
            holder.addText.setImageDrawable(plusDrawable);
        }
        // A fresh listener is set on each bind and reads the position at click time through
        // getAdapterPosition, so it stays correct after rows shift.
        holder.exampleItme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exampleTexts != null && holder.getAdapterPosition() <= exampleTexts.size() - 1) {
                    // Tapping the row that is already marked does nothing: no rebind and no
                    // callback.
                    if (selectIndex != holder.getAdapterPosition()) {
                        selectIndex = holder.getAdapterPosition();
                        notifyDataSetChanged();
                        if (mBottomRecyclerOnClickListener != null) {
                            mBottomRecyclerOnClickListener.onClick(exampleTexts.get(selectIndex));
                        }
                    }
                } else {
                    // The plus row clears the mark even when none was set, and fires onClickAdd
                    // every time.
                    selectIndex = -1;
                    notifyDataSetChanged();
                    if (mBottomRecyclerOnClickListener != null) {
                        mBottomRecyclerOnClickListener.onClickAdd();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per text plus the trailing plus row: four texts give five rows, positions 0 to 3
        // for texts and 4 for the icon.
        return exampleTexts == null ? 1 : exampleTexts.size() + 1;
    }


    /**
     * Caches the clickable container, the text view and the plus image; each bind shows exactly
     * one of the last two.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {


        RelativeLayout exampleItme;
        TextView exampleText;
        ImageView addText;

        public RecyclerViewHolder(View view) {
            super(view);
            exampleItme = view.findViewById(R.id.imageAddText_exampleText_container);
            exampleText = view.findViewById(R.id.imageAddText_exampleText);
            addText = view.findViewById(R.id.imageAddText_exampleText_add);
        }
    }


    /**
     * onClick receives the newly marked text; onClickAdd fires for the plus row.
     */
    public interface BottomRecyclerOnClickListener {
        void onClick(String selectString);//仅选中

        void onClickAdd();
    }


    public BottomRecyclerAdapter.BottomRecyclerOnClickListener getmBottomRecyclerOnClickListener() {
        return mBottomRecyclerOnClickListener;
    }

    public void setmBottomRecyclerOnClickListener(BottomRecyclerAdapter.BottomRecyclerOnClickListener mBottomRecyclerOnClickListener) {
        this.mBottomRecyclerOnClickListener = mBottomRecyclerOnClickListener;
    }
}
