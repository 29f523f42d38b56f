/*
 * Adapts one mixed list to rows: City items and the located-city item show a name, and any other
 * object is a group header showing its toString. getItemViewType sorts items into three view types
 * so that recycled views always come from the matching layout. isEnabled lets only real City rows,
 * and a located row that holds a city, be clicked.
 */
package com.pelbetec.yintao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelbetec.yintao.R;
import com.pelbetec.yintao.entity.City;
import com.pelbetec.yintao.entity.LocationCity;

import java.util.List;

public class CityAdapter extends ArrayAdapter<Object> {
	private final int TYPE_CITY = 0;
	private final int TYPE_GROUP = 1;
	private final int TYPE_LOCATION = 2;

	public CityAdapter(Context context, List<Object> datas) {
		// Resource id 0 is never used because getView inflates its own layouts.
		super(context, 0, datas);
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE constants, or recycled views could be handed to rows of
		// another type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		// City is checked first, then LocationCity; anything else, such as a letter string, falls
		// through to TYPE_GROUP.
		return (item instanceof City) ? TYPE_CITY : ((item instanceof LocationCity) ? TYPE_LOCATION : TYPE_GROUP);
	}

	@Override
	public boolean isEnabled(int position) {
		boolean enabled = false;
		Object item = getItem(position);
		if (item instanceof City) {
			enabled = true;
		} else {
			// The located row is disabled when the location found no known city, so the failure
			// row cannot be chosen.
			enabled = (item instanceof LocationCity) ? (((LocationCity) item).getCity() != null) : enabled;
		}
		return enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item instanceof City) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_city, null, false);
			}
			City city = (City) item;
			// The cast requires item_city's root view to be a TextView; item_city_group must be
			// one too.
			TextView cityText = (TextView) convertView;
			cityText.setText(city.getName());
		} else if (item instanceof LocationCity) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_city, null, false);
			}
			LocationCity locationCity = (LocationCity) item;
			TextView cityText = (TextView) convertView;
			if (locationCity.getCity() != null) {
				cityText.setText(locationCity.getCity().getName());
			} else {
				// Shown when the located row holds no city.
				cityText.setText("定位失败");
			}
		} else {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_city_group, null, false);
			}
			String cityGroup = item.toString();
			TextView cityGroupText = (TextView) convertView;
			cityGroupText.setText(cityGroup);
		}
		return convertView;

	}
}
