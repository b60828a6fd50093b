/*
 * Abstract dialog base that applies the base_dialog style by default and leaves onClick to
 * subclasses through View.OnClickListener.
 */
package com.cloud.addressbook.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cloud.addressbook.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {


    public BaseDialog(Context context) {
        super(context, R.style.base_dialog);
    }

    /**
     * Lets a subclass choose a theme other than base_dialog.
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    protected String getTagName() {
        return getClass().getSimpleName();
    }

}
