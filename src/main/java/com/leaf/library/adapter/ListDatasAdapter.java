/*
 * Keeps a list of items for a list adapter and answers count, item and id queries from it,
 * treating a missing list as empty. The constructors and setDatas either share a caller's list or
 * build a new ArrayList, and the add methods create one on demand. indexOf, setItem and
 * removeAtPos work on the list as it is, so a list must be set before they are called.
 */
package com.leaf.library.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class ListDatasAdapter<T> extends BaseAdapter
{
    private Context context;
    private List<T> datas;

    public ListDatasAdapter(Context context)
    {
        this.context = context;
    }

    public ListDatasAdapter(Context context, List<T> datas)
    {
        this.context = context;
        this.datas = datas;
    }

    /**
     * With no items passed, datas stays null and getCount gives 0.
     */
    public ListDatasAdapter(Context context, T ...datas)
    {
        this.context = context;
        if(datas != null && datas.length > 0)
        {
            setDatas(datas);
        }
    }

    public int getCount()
    {
        return datas != null ? datas.size() : 0;
    }

    public T getItem(int i)
    {
        // An index at or past the end yields null instead of throwing; with 3 items, getItem(3)
        // returns null.
        return datas != null && i < datas.size() ? datas.get(i) : null;
    }

    public long getItemId(int i)
    {
        // Ids are the positions themselves, so they shift when items are removed.
        return i;
    }

    public Context getContext()
    {
        return context;
    }

    public void addDatas(Collection<T> otherItems)
    {
        if(this.datas == null)
            this.datas = new ArrayList();
        if(otherItems != null)
            this.datas.addAll(otherItems);
    }

    public void addDatas(T ...datas)
    {
        addDatas(Arrays.asList(datas));
    }

    public void setDatas(List<T> datas)
    {
        // Keeps the given list itself, so later adds and removes through this adapter change the
        // caller's list too.
        this.datas = datas;
    }

    public void setDatas(T... datas)
    {
        // Always starts from a fresh ArrayList, dropping any list held before.
        this.datas = new ArrayList<T>();
        addDatas(datas);
    }

    public List<T> getDatas()
    {
        return datas;
    }

    public void add(T pData)
    {
        if(datas == null)
            datas = new ArrayList<T>();
        datas.add(pData);
    }

    public int indexOf(T data)
    {
        return datas.indexOf(data);
    }

    public void setItem(int pos, T data)
    {
        datas.set(pos, data);
    }

    public void removeAtPos(int pos)
    {
        datas.remove(pos);
    }

    public void clearAll()
    {
        if(datas != null)
            datas.clear();
        // After clearing, the list is set to null, so the next add builds a new list rather than
        // reusing a caller's.
        datas = null;
    }


}
