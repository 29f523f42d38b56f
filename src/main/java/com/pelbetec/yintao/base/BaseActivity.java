/*
 * Base activity that gives subclasses three shared behaviours. The action-bar home button calls
 * onHomeBackBtnClick, which finishes by default. startLoading and stopLoading show or hide a
 * loading overlay and run its frame animation. onResume and onPause open and close the Umeng
 * analytics session.
 */
package com.pelbetec.yintao.base;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.leaf.library.widget.LoadingPage;
import com.umeng.analytics.MobclickAgent;
import com.pelbetec.yintao.R;

public class BaseActivity extends ActionBarActivity {
	private LoadingPage loadingPage;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Subclasses override onHomeBackBtnClick to change what the home button does.
			onHomeBackBtnClick();
			break;
		default:
			handle = super.onOptionsItemSelected(item);
		}
		return handle;
	}

	protected void onHomeBackBtnClick() {
		finish();
	}

	/**
	 * The lookup is cached only once it finds a view. In a layout without R.id.loadingPage it
	 * returns null on every call, and start/stop do nothing.
	 */
	private LoadingPage getLoadingPage() {
		if (loadingPage == null) {
			loadingPage = (LoadingPage) findViewById(R.id.loadingPage);
		}
		return loadingPage;
	}

	protected void startLoading() {
		LoadingPage load = getLoadingPage();
		if (load != null) {
			load.setVisibility(View.VISIBLE);
			ImageView progressbarImg = (ImageView) load.findViewById(R.id.progressbarImg);
			// Needs the progressbarImg drawable to be an AnimationDrawable; any other drawable
			// throws ClassCastException.
			AnimationDrawable animationDrawable = (AnimationDrawable) progressbarImg.getDrawable();
			animationDrawable.start();
		}
	}

	protected void stopLoading() {
		LoadingPage load = getLoadingPage();
		if (load != null) {
			load.setVisibility(View.GONE);
			ImageView progressbarImg = (ImageView) load.findViewById(R.id.progressbarImg);
			AnimationDrawable animationDrawable = (AnimationDrawable) progressbarImg.getDrawable();
			animationDrawable.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so each visible period of an activity is
		// counted.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
