/*
 * Keeps a full list of AppInfo (the list handed in, shared with the caller) and a displayed copy
 * that the adapter reports. filter narrows the copy by a case-insensitive substring, and sort
 * orders it by name, size or first install time. Changes to the displayed copy happen under one
 * static lock, and each public mutator except setArrayList ends with notifyDataSetChanged. add
 * appends to the full list and re-runs the last filter, which also re-sorts. Subclasses supply
 * getView.
 */
package com.dornelio.easy.uninstaller.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dornelio.easy.uninstaller.Utils;
import com.dornelio.easy.uninstaller.classes.AppInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AppListBaseAdapter extends BaseAdapter {

    /**
     * Static, so every instance of every subclass serializes on the same lock.
     */
    private static Object mLocker = new Object();
    /**
     * Even constants are ascending and odd ones descending; compare relies on that parity.
     */
    public static final  int SORT_BY_NAME_ASC   = 0;
    public static final  int SORT_BY_NAME_DESC  = 1;
    public static final  int SORT_BY_SIZE_ASC   = 2;
    public static final  int SORT_BY_SIZE_DESC  = 3;
    public static final  int SORT_BY_DATE_ASC   = 4;
    public static final  int SORT_BY_DATE_DESC  = 5;

    Context mContext = null;
    List<AppInfo> mAppList  = null;
    List<AppInfo> mAllAppList = null;
    /**
     * Remembered so that add can reapply the same filter.
     */
    private String mCurrentFilterStr = "";
    /**
     * -1 means no order is chosen, and sort() does nothing until sort(int) sets a type.
     */
    private int mCurrentSortType = -1;

    public AppListBaseAdapter(Context context, List<AppInfo> appList) {
        mContext  = context;
        mAllAppList = appList;
        mAppList = new ArrayList<AppInfo>();
        mAppList.addAll(appList);
    }

    /**
     * Rebuilds the copy from the full list, then drops non-matches from the end backwards so that
     * removing index i does not shift entries not yet checked. An empty key keeps everything, and
     * a null key throws NullPointerException.
     */
    public void filter(String key) {
        if (mAppList != null) {
            synchronized (mLocker) {
                mAppList.clear();
                mAppList.addAll(mAllAppList);
                for (int i = mAppList.size() - 1; i >= 0; i--) {
                    if (!mAppList.get(i).getAppNameWithVersion().toLowerCase().contains(key.toLowerCase())) {
                        mAppList.remove(i);
                    }
                }
            }
            // Copying from the full list discards the previous order, so the current sort is
            // applied again.
            sort();
            notifyDataSetChanged();
            mCurrentFilterStr = key;
        }
    }

    public int getCurrentSortType() {
        return mCurrentSortType;
    }

    public void sort(int type) {
        // Choosing the current type again neither re-sorts nor notifies.
        if (mCurrentSortType != type) {
            mCurrentSortType = type;
            sort();
            notifyDataSetChanged();
        }
    }

    /**
     * Bubble sort: each inner pass walks from the end toward i and swaps neighbours that compare
     * reports out of order, so after pass i the first i + 1 places are final. In descending modes
     * equal items are swapped too, so their relative order can change.
     */
    public void sort() {
        if (mAppList != null && mCurrentSortType > -1) {
            synchronized (mLocker) {
                for (int i = 0; i < mAppList.size() - 1; i++) {
                    for (int j = mAppList.size() - 2; j >= i; j--) {
                        if (compare(mAppList.get(j), mAppList.get(j + 1))) {
                            swap(mAppList, j, j + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when a should come after b. For example, with SORT_BY_SIZE_DESC (3), sizes 10
     * and 20 give isBigger false and isSmaller true, so they swap and 20 goes first. An unknown
     * type leaves both flags false, so nothing moves.
     */
    private boolean compare(AppInfo a, AppInfo b) {
        boolean isBigger  = false;
        boolean isSmaller = false;
        switch (mCurrentSortType) {
            case SORT_BY_NAME_ASC:
            case SORT_BY_NAME_DESC:
                // a.getAppName().compareToIgnoreCase(b.getAppName()) > 0: a is greater
                isBigger = a.getAppName().compareToIgnoreCase(b.getAppName()) > 0;
                if (mCurrentSortType == SORT_BY_NAME_DESC) {
                    isSmaller = !isBigger;
                }
                break;
            case SORT_BY_SIZE_ASC:
            case SORT_BY_SIZE_DESC:
                isBigger = a.getAppSize() > b.getAppSize();
                if (mCurrentSortType == SORT_BY_SIZE_DESC) {
                    isSmaller = !isBigger;
                }
                break;
            case SORT_BY_DATE_ASC:
            case SORT_BY_DATE_DESC:
                isBigger = a.getFirstInstalledTime() > b.getFirstInstalledTime();
                if (mCurrentSortType == SORT_BY_DATE_DESC) {
                    isSmaller = !isBigger;
                }
                break;
        }
        return mCurrentSortType % 2 == 0 ? isBigger : isSmaller;
    }

    private void swap(List list, int idx1, int idx2) {
        Object obj1 = list.get(idx1);
        list.set(idx1, list.get(idx2));
        list.set(idx2, obj1);
    }

    /**
     * Removes the first match by package name from both lists. The full list is the caller's list,
     * so the caller sees the removal too. That second removal runs outside the lock.
     */
    public void remove(String packageUrl) {
        if (mAppList != null) {
            synchronized (mLocker) {
                for (int i = 0; i < mAppList.size(); i++) {
                    if (packageUrl.equals(mAppList.get(i).getPackageName())) {
                        mAppList.remove(i);
                        break;
                    }
                }
            }
            for (int i = 0; i < mAllAppList.size(); i++) {
                if (packageUrl.equals(mAllAppList.get(i).getPackageName())) {
                    mAllAppList.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void add(AppInfo app) {
        if (mAppList != null) {
            Utils.log("mAppList = " + mAppList + ", mAllAppList = " + mAllAppList);
            mAllAppList.add(app);
            filter(mCurrentFilterStr);
        }
    }

    @Override
    public int getCount() {
        return mAppList == null ? 0 : mAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppList == null ? null : mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever a filter or sort reorders rows.
        return position;
    }

    /**
     * Returns a snapshot taken under the lock, which the caller can iterate while the adapter
     * changes.
     */
    public List<AppInfo> copyBindedAppList() {
        if (mAppList == null) {
            return null;
        } else {
            synchronized (mLocker) {
                List<AppInfo> list = new ArrayList<AppInfo>();
                list.addAll(mAppList);
                return list;
            }
        }
    }
    /**
     * Also empties the caller's list, since the full list is shared.
     */
    public void clear() {
        mAppList.clear();
        mAllAppList.clear();
        notifyDataSetChanged();
    }

    /**
     * Reapplies neither the filter nor the sort and does not notify, so views change only after a
     * later notifyDataSetChanged or filter.
     */
    public void setArrayList(List<AppInfo> list) {
        mAppList = new ArrayList<AppInfo>(list);
        mAllAppList = list;
    }
}
