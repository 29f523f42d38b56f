/*
 * Main screen that shows one city's web page in a WebViewFragment, with the city's name in the
 * action bar. The city comes from the shortcut-name extra of the launching intent. When that names
 * no known city, LoadCityTask weighs the located, last and default cities off the main thread, and
 * showCitys applies the result, prompting when needed. ShUtil holds the current and last city
 * shared with SelectCityActivity, which stores a pick and sends EVENT_CHANGE_CITY so
 * cityChangeReceiver can redraw. The menu adds a launcher shortcut or reloads the page, and back
 * walks the web history before asking to quit.
 */
package com.pelbetec.yintao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.yintao.base.BaseActivity;
import com.pelbetec.yintao.constants.Events;
import com.pelbetec.yintao.constants.Params;
import com.pelbetec.yintao.entity.City;
import com.pelbetec.yintao.fragment.WebViewFragment;
import com.pelbetec.yintao.util.CityHelper;
import com.pelbetec.yintao.util.ShUtil;
import com.pelbetec.yintao.util.ShortCutHelper;
import com.pelbetec.yintao.widget.AlertDialogImpl;

public class IndexActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fragment now on screen, replaced by each showCity call; refresh and back navigation go to it
     * and are skipped while it is null.
     */
    private WebViewFragment webViewFragment;
    private final int REQUEST_FOR_SELECT_CITY = 1;  //选择城市的请求

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        String name = getIntent().getStringExtra(Params.SHORTCUT_NAME);

        City city = CityHelper.getCityByName(name);

        if (city == null) {
            // With no extra or an unknown name, the city is chosen in the background, and no page
            // is shown until that result arrives.
            new LoadCityTask().execute();
        } else {
            ShUtil.setCurrentCity(city);
            showCity(city);
        }

        // Registered here and unregistered in onDestroy, so the receiver only runs while this
        // activity exists.
        registerReceiver(cityChangeReceiver, new IntentFilter(Events.EVENT_CHANGE_CITY));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(cityChangeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A shortcut tap that reaches a running instance switches city only if its name matches;
        // otherwise the current page stays, with no background fallback as in onCreate.
        String name = intent.getStringExtra(Params.SHORTCUT_NAME);

        City city = CityHelper.getCityByName(name);
        if (city != null) {
            ShUtil.setCurrentCity(city);
            showCity(city);
        }

        super.onNewIntent(intent);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectArea:
                Intent intent = new Intent(IndexActivity.this, SelectCityActivity.class);
                // The picked city does not come back as a result: SelectCityActivity stores it and
                // broadcasts EVENT_CHANGE_CITY, which cityChangeReceiver shows.
                startActivityForResult(intent, REQUEST_FOR_SELECT_CITY);
                break;
        }
    }

    private void showCitys(final City[] citys) {
        if (citys != null && citys.length > 0) {
            if (citys.length == 1) {
                ShUtil.setCurrentCity(citys[0]);

                // lastCity is read before setLastCity overwrites it; in the other order it would
                // never be null, and the shortcut offer would never appear.
                City lastCity = ShUtil.getLastCity();
                ShUtil.setLastCity(citys[0]);

                showCity(citys[0]);

                String cutName = getFullName(citys[0]);
                // The offer is made only on a first run, when no last city was stored, and only if
                // the launcher reports no shortcut with this full name.
                if (lastCity != null || ShortCutHelper.hasShortcut(this, cutName)) {
                    return;
                }

                //提示用户创建快捷方式
                new AlertDialogImpl.Builder(this, true)
                        .setContent("是否创建 " + getFullName(citys[0]) + " 快捷方式？")
                        .setPositive("确定", new AlertDialogImpl.DialogBtnClick() {
                            @Override
                            public void onClick(AlertDialogImpl dialog) {
                                dialog.dismiss();

                                addShortcut(citys[0]);
                                ShUtil.setCurrentCity(citys[0]);
                                ShUtil.setLastCity(citys[0]);
                                showCity(citys[0]);
                            }
                        })
                        .setNegative("取消", new AlertDialogImpl.DialogBtnClick() {
                            @Override
                            public void onClick(AlertDialogImpl dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                //提示用户是否切换
                new AlertDialogImpl.Builder(this, true)
                        .setContent("当前城市为" + citys[0].getName() + ",是否切换？")
                        .setPositive("确定", new AlertDialogImpl.DialogBtnClick() {
                            @Override
                            public void onClick(AlertDialogImpl dialog) {
                                dialog.dismiss();
                                // Two cities means the located city differs from the last one, in
                                // the order now, last. Confirming makes the located city both
                                // current and last.
                                ShUtil.setCurrentCity(citys[0]);
                                ShUtil.setLastCity(citys[0]);
                                showCity(citys[0]);
                            }
                        })
                        .setNegative("取消", new AlertDialogImpl.DialogBtnClick() {
                            @Override
                            public void onClick(AlertDialogImpl dialog) {
                                dialog.dismiss();
                                // Cancelling keeps the last city on screen as the current one and
                                // leaves the stored last city unchanged.
                                ShUtil.setCurrentCity(citys[1]);
                                showCity(citys[1]);
                            }
                        })
                        .show();
            }
        } else {
            // Reached when the task found no located, last or default city.
            Toast.makeText(IndexActivity.this, "找不到对应城市", Toast.LENGTH_SHORT).show();
        }
    }

    private void showCity(City city) {
        ActionBar actionBar = getSupportActionBar();
        // The custom view is replaced on every call, so the name view and its click listener are
        // set up again each time.
        actionBar.setCustomView(R.layout.item_loc);
        actionBar.setDisplayShowCustomEnabled(true);

        TextView select = (TextView) actionBar.getCustomView().findViewById(R.id.selectArea);
        select.setOnClickListener(this);
        select.setText(city.getName());

        Bundle bundle = new Bundle();
        bundle.putString(Params.WEBVIEW_URL, city.getUrl());

        webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);

        // showCity is also reached from onPostExecute and cityChangeReceiver, which can run after
        // the state is saved; a plain commit would throw there.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, webViewFragment)
                .commitAllowingStateLoss();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // With no current city nothing is added. This case then falls through to the
            // superclass call below, while refresh returns true.
            case R.id.action_send: {
                City city = ShUtil.getCurrentCity();
                if (city != null) {
                    addShortcut(city);
                }
            }
            break;
            case R.id.action_refresh:
                if (webViewFragment != null) {
                    webViewFragment.refresh();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // goBack returning true means the web view stepped back in its own history, so the
        // activity stays open.
        if (webViewFragment != null && webViewFragment.goBack()) {
            return;
        }

        new AlertDialogImpl.Builder(this, true)
                .setContent("确认退出?")
                .setPositive("确定", new AlertDialogImpl.DialogBtnClick() {
                    @Override
                    public void onClick(AlertDialogImpl dialog) {
                        dialog.dismiss();
                        doClose();
                    }
                }).show();
    }

    public void doClose() {
        // Only the current city is cleared; the last city stays stored for LoadCityTask to weigh
        // on the next launch.
        ShUtil.clearCurrentCity();
        finish();
    }

    private void addShortcut(City city) {
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getFullName(city));
        shortcut.putExtra("duplicate", false); // 不允许重复创建

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, IndexActivity.class);
        // The shortcut launches this activity with the city's plain name in SHORTCUT_NAME, which
        // onCreate and onNewIntent look up through CityHelper.
        intent.putExtra(Params.SHORTCUT_NAME, city.getName());

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(this, R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        // 发送广播给launcher创建快捷方式
        sendBroadcast(shortcut);
    }

    private String getFullName(City city) {
        // This text is both the shortcut's label and the name hasShortcut checks; for example, a
        // city named 北京 gives 示例 北京店.
        return "示例 " + city.getName() + "店";
    }

    private class LoadCityTask extends AsyncTask<Void, Integer, City[]> {
        @Override
        protected City[] doInBackground(Void... params) {
            // Cases: with no location, the last city is used, or else the default; with a location
            // but no last city, the location is used; when both exist with the same name, the
            // location is used. Different names give {now, last}, which showCitys answers with a
            // switch prompt. A null result means no city was found at all.
            City now = ShUtil.getLocationCity();
            City last = ShUtil.getLastCity();
            City defaultCity = ShUtil.getDefaultCity();

            City city = null;

            if (now == null) {
                city = (last != null) ? last : defaultCity;
            } else if (last == null) {
                city = now;
            } else {
                if (now.getName().equals(last.getName()))
                    city = now;
                else
                    return new City[]{now, last};
            }

            return city != null ? new City[]{city} : null;
        }

        @Override
        protected void onPreExecute() {
            startLoading();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(City[] citys) {
            stopLoading();
            showCitys(citys);
        }
    }

    private BroadcastReceiver cityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries no city, so the one SelectCityActivity stored in ShUtil is
            // read instead.
            City city = ShUtil.getCurrentCity();
            if (city != null) {
                showCity(city);
            }
        }
    };
}
