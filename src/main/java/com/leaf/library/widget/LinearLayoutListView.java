/*
 * Lays out every row of an Adapter as direct children of a LinearLayout, with no scrolling or view
 * recycling. setAdapter stores the adapter and builds all rows at once. One shared click listener
 * turns the clicked child's index back into an adapter position for OnLLItemClickListener.
 */
package com.leaf.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

//ListView的LinearLayout实现
public class LinearLayoutListView extends LinearLayout{

    private Adapter adapter;

    public LinearLayoutListView(Context context) {
        super(context);
    }

    public LinearLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs an adapter already set, since it starts with adapter.getCount. Row i is inserted at
     * child index i, ahead of any existing children, so indexOfChild equals the adapter position.
     */
    public  void bindLinearLayout(){//初始化
        int count = adapter.getCount();
        View.OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = LinearLayoutListView.this.indexOfChild(v);
                // The listener field is read at click time, so a listener set after binding still
                // receives clicks.
                if(index != -1 && onItemClickListener != null)
                    onItemClickListener.onLLItemClick(v,adapter,index);
            }
        };
        for(int i=0;i<count;i++)
        {
            View v = adapter.getView(i, null, null);
            v.setOnClickListener(onClickListener);
            LinearLayoutListView.this.addView(v,i);
        }
        Log.v("countTAG", "" + count);
    }

    public Adapter getAdpater() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        this.bindLinearLayout();
    }
    private OnLLItemClickListener onItemClickListener=null;

    public void setOnItemClickListener(OnLLItemClickListener onItemClickListener) {
        this.onItemClickListener=onItemClickListener;
    }
    public static interface OnLLItemClickListener{
        void onLLItemClick(View view, Adapter parent, int position);
    }
}
