/*
 * Fragment base whose final onCreateView inflates the layout id returned by setCurrentView. Its
 * final onActivityCreated marks the fragment as added and then calls onFragmentCreate.
 * BaseFragment's setup runs first, so the HTTP client exists before onFragmentCreate.
 */
package com.cloud.addressbook.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基类 带标题的Fragment
 */
public abstract class BaseTitleFragment extends BaseFragment implements IBackPressed {
    /**
     * Stays false until onActivityCreated; setAdd lets callers reset it.
     */
    private boolean isAdd = false;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(setCurrentView(), container, false);
        return view;
    }

    public abstract int setCurrentView();

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // super must run first so that BaseFragment creates mFinalHttp before onFragmentCreate.
        super.onActivityCreated(savedInstanceState);
        isAdd = true;
        onFragmentCreate();
    }

    public abstract void onFragmentCreate();

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    @Override
    protected String getTagName() {
        return getClass().getSimpleName();
    }
}
