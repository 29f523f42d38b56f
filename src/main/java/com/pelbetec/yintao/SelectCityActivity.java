/*
 * City picker. LoadCityTask builds one flat list mixing String section headers with City and
 * LocationCity rows, plus a map from each header to its row index. Touching a sidebar letter jumps
 * the list to that header, scrolling shows the header at the top, and the floating letter view
 * appears during a drag and hides on release. Picking a city stores it in ShUtil as current and
 * last, broadcasts EVENT_CHANGE_CITY for IndexActivity, and closes the screen.
 */
package com.pelbetec.yintao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetec.yintao.adapter.CityAdapter;
import com.pelbetec.yintao.base.BaseActivity;
import com.pelbetec.yintao.constants.Events;
import com.pelbetec.yintao.entity.City;
import com.pelbetec.yintao.entity.LocationCity;
import com.pelbetec.yintao.util.CityHelper;
import com.pelbetec.yintao.util.ShUtil;
import com.pelbetec.yintao.widget.MySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityActivity extends BaseActivity implements MySideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {

    private ListView mainList;
    private MySideBar letterSideBar;
    private TextView letterText;
    /**
     * Maps header text to list index; LoadCityTask fills it and the sidebar listener reads it.
     */
    private Map<String, Integer> letterPosMap;

    private CityAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);

        mainList = (ListView) findViewById(R.id.mainlist);
        letterSideBar = (MySideBar) findViewById(R.id.myview);
        letterText = (TextView) findViewById(R.id.main_tv01);

        letterSideBar.setOnTouchingLetterChangedListener(this);

        // 列表项的点击事件
        mainList.setOnItemClickListener(this);
        // 列表的滚动事件
        mainList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (adapter != null) {
                    // Only header rows are Strings, so the floating text changes only when a
                    // header is the first visible row.
                    final Object object = adapter.getItem(firstVisibleItem);
                    if (object instanceof String) {
                        letterText.setText(object.toString());
                    }
                }
            }
        });

        // 加载数据
        new LoadCityTask().execute();
    }


    // 获取数据
    private class LoadCityTask extends AsyncTask<Void, Integer, List<Object>> {

        @Override
        protected List<Object> doInBackground(Void... params) {
            letterPosMap = new HashMap<String, Integer>();
            Map<String, City> datas = CityHelper.getMaps();

            // 获取所有城市
            List<City> cityList = new ArrayList<City>(datas.values());
            // 首先要对数据进行排序
            // Grouping below inserts a header whenever getFirst differs from the previous city, so
            // this order must keep cities with the same first value together.
            Collections.sort(cityList, new City.CityCompare());

            List<Object> items = new ArrayList<Object>();

            City nowCity = ShUtil.getLocationCity();

            // The fixed sections come first: 定位 at 0 with the location row at 1, then 热门 at 2
            // followed by the hot cities. With two hot cities, the first letter header lands at
            // index 5.
            letterPosMap.put("定位", items.size());
            items.add("定位");
            items.add(new LocationCity(nowCity));

            letterPosMap.put("热门", items.size());
            items.add("热门");
            // Hot cities are listed again under their letter below, so each appears twice.
            for (City city : cityList) {
                if (city.isHot()) {
                    items.add(city);
                }
            }

            String lastFirst = null;
            for (int i = 0; i < cityList.size(); i++) {
                City city = cityList.get(i);
                String first = city.getFirst();
                // The header's index is recorded before the header is added, so it points at the
                // header row itself, which setSelection then scrolls to.
                if (null == lastFirst || !lastFirst.equals(first)) {
                    letterPosMap.put(first, items.size());
                    lastFirst = first;
                    items.add(first);
                }
                items.add(city);
            }

            return items;
        }

        @Override
        protected void onPreExecute() {
            startLoading();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Object> items) {
            stopLoading();
            // The adapter is only assigned here, on the main thread; until then the scroll and
            // sidebar listeners see null and do nothing.
            adapter = new CityAdapter(SelectCityActivity.this, items);
            mainList.setAdapter(adapter);
        }
    }

    // 侧边栏监听器
    public void onTouchingLetterChanged(int pos) {
        String letter = letterSideBar.getLetterByPos(pos);
        if (letter != null) {
            letterText.setVisibility(View.VISIBLE);
            letterText.setText(letter);
            // 设置列表的选中项
            // The map is read only once the adapter is set, when LoadCityTask has finished it. A
            // letter with no cities has no entry, so the list does not move.
            final Integer p = adapter != null ? letterPosMap.get(letter) : null;
            if (null != p) {
                mainList.setSelection(p);
            }
        }
    }

    /* 实现列表项点击事件的监听器 */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Header Strings are neither type and are ignored; the location row is unwrapped to its
        // City.
        if (item instanceof City) {
            onSelect((City) item);
        } else if (item instanceof LocationCity) {
            onSelect(((LocationCity) item).getCity());
        }
    }

    private void onSelect(City selectCity) {
        City curr = ShUtil.getCurrentCity();

        // If the same city is picked, the screen just closes: nothing is stored and no broadcast is
        // sent. With no current city yet, any pick is stored.
        if (curr == null || !curr.getName().equals(selectCity.getName())) {
            ShUtil.setCurrentCity(selectCity);
            // Also stored as the last city, which IndexActivity's LoadCityTask compares with the
            // located city on a later start.
            ShUtil.setLastCity(selectCity);

            sendBroadcast(new Intent(Events.EVENT_CHANGE_CITY));
        }

        finish();
    }

    /**
     * Screen y of the latest ACTION_DOWN, used to measure drag distance.
     */
    private float rawY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watches every touch on the screen before normal dispatch, which still runs through
        // super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                letterText.setVisibility(View.GONE);
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getRawY();
                int dis = (int) (y - rawY);
                // A vertical drag of more than 40 pixels either way from the down point shows the
                // letter view, and ACTION_UP hides it again.
                if (Math.abs(dis) > 40) {
                    letterText.setVisibility(View.VISIBLE);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
