/*
 * Wraps a row's root view and caches child views by id, so repeated lookups during binding skip
 * findViewById. The typed getters share the one cache with getView.
 */
package com.yx.shakeface.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected final SparseArray<View> viewCache = new SparseArray<>();
    public View rootView;

    protected BaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    /**
     * 通用的findViewById
     * @param id
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id){

        // A missing view is stored as null and looked up again on the next call.
        View view = viewCache.get(id);
        if(view == null){
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }

    public TextView getTextView(int viewid){
        // All getters share one cache, so asking for the same id as a different type throws a
        // ClassCastException on this cast.
        TextView textView = (TextView) viewCache.get(viewid);
        if(textView == null){
            textView = rootView.findViewById(viewid);
            viewCache.put(viewid,textView);
        }
        return textView;
    }

    public LinearLayout getLinearLayout(int viewid){
        LinearLayout view = (LinearLayout) viewCache.get(viewid);
        if(view == null){
            view = rootView.findViewById(viewid);
            viewCache.put(viewid, view);
        }
        return view;
    }

    public ImageView getImageView(int viewid){
        ImageView view = (ImageView) viewCache.get(viewid);
        if(view == null){
            view = rootView.findViewById(viewid);
            viewCache.put(viewid, view);
        }
        return view;
    }

}
