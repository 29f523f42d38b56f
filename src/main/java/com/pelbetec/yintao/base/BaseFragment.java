/*
 * Empty support-library Fragment subclass that WebViewFragment extends; it adds no behaviour.
 */
package com.pelbetec.yintao.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
