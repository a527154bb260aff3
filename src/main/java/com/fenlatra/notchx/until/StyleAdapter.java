/*
 * Feeds a list of drawable resource IDs to an AdapterView and shows each one as an image in an
 * inflated row. getView reuses recycled rows through a holder stored as the view's tag, so each
 * row view looks up its ImageView only once. Count, item and ID all come straight from the list
 * given to the constructor, which the adapter keeps by reference.
 */
package com.fenlatra.notchx.until;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenlatra.notchx.R;

import java.util.ArrayList;

public class StyleAdapter extends BaseAdapter {
    private Activity mActivity;
    private ArrayList<Integer> mArrStyles;
    private LayoutInflater mInflater;
    /**
     * Holder of the row being bound right now; every getView call overwrites it, so it is only
     * meaningful during that call.
     */
    private MyHolderStyle mHolder;

    public StyleAdapter(Activity mActivity, ArrayList<Integer> mArrStyles) {
        this.mActivity = mActivity;
        this.mArrStyles = mArrStyles;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        return mArrStyles.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrStyles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID names a slot in the list rather than a
        // particular style.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null view means no recycled row is available, so one is inflated and its ImageView is
        // cached in a new holder. Otherwise the holder saved in the tag is reused.
        if (view == null) {
            mHolder = new MyHolderStyle();
            view = mInflater.inflate(R.layout.item_select_icon, null);
            mHolder.mImgStyle = view.findViewById(R.id.img_row_icon);
            view.setTag(mHolder);
        } else {
            mHolder = (MyHolderStyle) view.getTag();
        }

        // Binds the resource ID at this position; for example, position 2 of the default list
        // shows style 03.
        mHolder.mImgStyle.setImageResource(mArrStyles.get(position));
        return view;
    }

    private class MyHolderStyle {
        private ImageView mImgStyle;
    }
}
