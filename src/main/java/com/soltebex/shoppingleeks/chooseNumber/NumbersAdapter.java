/*
 * Supplies a RecyclerView with one row per number string and reports taps on those rows. The
 * adapter keeps its own list: addAll empties the list and copies the given collection into it in
 * order, while getItemCount and onBindViewHolder read from that list. On every bind, each row
 * holder sets its label and attaches a click listener that passes that row's number to the
 * callback given to the constructor.
 */
package com.soltebex.shoppingleeks.chooseNumber;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.soltebex.shoppingleeks.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NumbersAdapter extends RecyclerView.Adapter<NumbersAdapter.NumberViewHolder> {

    private Activity mActivity;
    private List<String> mNumbers;

    private NotifyChosenNumber mCallback;

    public NumbersAdapter(@NonNull Activity activity, NotifyChosenNumber aCallback) {
        mActivity = activity;
        // The list starts empty, so getItemCount returns 0 until addAll runs.
        mNumbers = new ArrayList<>();
        mCallback = aCallback;
    }

    /**
     * No notify call is made here, so the rows on screen change only if this runs before
     * setAdapter or the caller notifies the adapter afterwards.
     */
    public void addAll(@NonNull Collection<String> numbers){
        clear();

        for(int i=0; i<numbers.size(); i++){
            // Taking index i of toArray() keeps the collection's iteration order, so [a, b] is
            // added as a first, then b.
            mNumbers.add((String) numbers.toArray()[i]);
        }
    }

    public void clear(){
        if(mNumbers != null) {
            mNumbers.clear();
        }
    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NumberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_fragment_choose_number_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NumberViewHolder holder, int position) {
        // Each position maps straight onto mNumbers, which stays in range because getItemCount
        // returns its size.
        holder.render(mNumbers.get(position), mActivity);
    }

    @Override
    public int getItemCount() {
        return mNumbers.size();
    }

    public class NumberViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "SportsViewHolder";
        private View mItemView = null;

        @BindView(R.id.lbl_number) TextView lblNumber;

        public NumberViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.mItemView = itemView;
        }

        public void render(final String aNumber, @NonNull Activity activity) {
            lblNumber.setText(aNumber);

            // The listener is replaced on every bind, so a recycled row reports the number it
            // shows now, not the one it showed before.
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.numberChosen(aNumber);
                }
            });
        }
    }
}
