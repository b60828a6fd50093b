/*
 * Activity base that adds a custom title bar on top of BaseActivity. Its final onCreateActivity
 * first runs the subclass's onTitleActivityCreate and then initTilte, which finds the title views
 * and wires the left and right clicks to the abstract handlers. The left click also finishes the
 * activity unless setEnableLeftFinish(false) was called. The remaining helpers set title text,
 * button labels, colors, images and visibility, and start other activities with the request flag
 * stored under BaseActivity's intent keys.
 */
package com.cloud.addressbook.base.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;

public abstract class BaseTitleActivity extends BaseActivity {
    protected Button mRightButton;
    protected Button mLeftButton;
    protected TextView mTitle;
    private ImageView mRightImageView;
    private RelativeLayout mRightLayout;
    private LinearLayout mTitlebarLayout;
    /**
     * Defaults to true, so the left button closes the activity after leftButtonClick unless this
     * is turned off.
     */
    private boolean enableLeftFinish = true;

    public void setEnableLeftFinish(boolean enableLeftFinish) {
        this.enableLeftFinish = enableLeftFinish;
    }

    /**
     * onTitleActivityCreate must set a content view containing the title bar ids before initTilte
     * runs, or its findViewById calls return null and setting the listeners fails.
     */
    @Override
    protected final void onCreateActivity(Bundle savedInstanceState) {
        onTitleActivityCreate(savedInstanceState);
        initTilte();
    }

    protected AddressBookApplication getAppApplication() {
        return AddressBookApplication.getApplication();
    }

    protected abstract void leftButtonClick();

    protected abstract void rightButtonClick();

    protected abstract void onTitleActivityCreate(Bundle savedInstanceState);

    protected TextView getBaseTitle() {
        return mTitle;
    }

    protected Button getLeftButton() {
        return mLeftButton;
    }

    protected void setLeftButtonClickAble(boolean flage) {
        mLeftButton.setClickable(flage);
    }

    protected void setRightButtonClickAble(boolean flage) {
        if (mRightButton != null) {
            mRightButton.setClickable(flage);
        }
        if (mRightImageView != null) {
            mRightImageView.setClickable(flage);
        }
    }

    /**
     * The layout must contain title_textView, left_button, right_button, image_right_button,
     * titlebar_layout and right_layout; the image view gets no listener of its own.
     */
    protected void initTilte() {
        mTitle = (TextView) findViewById(R.id.title_textView);
        mLeftButton = (Button) findViewById(R.id.left_button);
        mRightButton = (Button) findViewById(R.id.right_button);
        mRightImageView = (ImageView) findViewById(R.id.image_right_button);
        mTitlebarLayout = (LinearLayout) findViewById(R.id.titlebar_layout);
        mRightLayout = (RelativeLayout) findViewById(R.id.right_layout);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftButtonClick();
                // finish runs after leftButtonClick, so the handler can still act, for example by
                // setting a result, before the activity closes.
                if (enableLeftFinish)
                    finish();
            }
        });

        // Clicks on the right layout and on the right button both go to rightButtonClick.
        mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightButtonClick();
            }
        });

        mRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rightButtonClick();
            }
        });
    }

    protected void setLeftButtonImage(int res) {
        Drawable drawable = this.getResources().getDrawable(res);
        // Bounds must be set before setCompoundDrawables, which uses the drawable's own bounds;
        // the drawable's minimum size is used here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mLeftButton.setCompoundDrawables(drawable, null, null, null);
    }

    protected void setTitleBackgroundResource(int resId) {
        // The argument is passed to setBackgroundColor, so it is read as a color value.
        mTitlebarLayout.setBackgroundColor(resId);
    }

    /**
     * Returns whichever right control is in use: the image view while it is visible, otherwise the
     * text button.
     */
    protected View getRightButton() {
        return (mRightImageView.getVisibility() == View.VISIBLE ? mRightImageView : mRightButton);
    }

    /**
     * Shows the image in place of the text button; the button is set to GONE and takes no space.
     */
    protected void setRightButtonImage(int res) {
        mRightImageView.setVisibility(View.VISIBLE);
        mRightImageView.setImageResource(res);
        mRightButton.setVisibility(View.GONE);
    }

    /**
     * A hidden left button is INVISIBLE and keeps its space. For right false, the layout becomes
     * unclickable, the image is GONE and the button INVISIBLE. Passing true only shows the button
     * again and does not restore the layout's clickability or the image.
     */
    protected void setLeftAndRightButtonIsVisibale(boolean left, boolean right) {
        if (left) {
            mLeftButton.setVisibility(View.VISIBLE);
        } else {
            mLeftButton.setVisibility(View.INVISIBLE);
        }

        if (right) {
            mRightButton.setVisibility(View.VISIBLE);
        } else {
            mRightLayout.setClickable(false);
            mRightImageView.setVisibility(View.GONE);
            mRightButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void setBaseTitle(String name) {
        mTitle.setText(name);
    }

    /**
     * Writes into the custom title bar's text view instead of the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    protected void setTitleInvisible() {
        mTitle.setVisibility(View.INVISIBLE);
    }

    protected void setTitleVisible() {
        mTitle.setVisibility(View.VISIBLE);
    }

    protected void setBaseTitle(int name) {
        mTitle.setText(getResources().getText(name));
    }

    /**
     * Takes a color value, not a color resource id.
     */
    protected void setTitleTextColor(int id) {
        mTitle.setTextColor(id);
    }

    protected void setBaseTitle(CharSequence name) {
        mTitle.setText(name);
    }

    protected void setLeftButtonName(String string) {
        mLeftButton.setText(string);
    }

    protected void setLeftButtonName(int res) {
        mLeftButton.setText(getText(res));
    }


    protected void setLeftButtonColor(int res) {
        mLeftButton.setTextColor(res);
    }

    protected void setRightButtonColor(int res) {
        mRightButton.setTextColor(res);
    }

    public void setRightButtonName(String string) {
        mRightButton.setText(string);
    }

    public void setRightButtonName(int res) {
        mRightButton.setText(getText(res));
    }

    /**
     * flage is used both as the intentTag extra and as the request code; for example 5 puts
     * intentTag=5 and returns to onActivityResult with requestCode 5.
     */
    protected void startIntent(Class<?> class1, int flage) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), class1);
        intent.putExtra(getIntentTag(), flage);
        startActivityForResult(intent, flage);
    }


    protected void startIntent(Class<?> class1) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), class1);
        startActivity(intent);
    }

    /**
     * Like the two-argument variant, and also stores flageValue under the intentValue key.
     */
    protected void startIntent(Class<?> class1, int flage, String flageValue) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), class1);
        intent.putExtra(getIntentTag(), flage);
        intent.putExtra(getIntentValueTag(), flageValue);
        startActivityForResult(intent, flage);
    }

    protected void startIntent(Class<?> class1, int flage, int flageValue) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), class1);
        intent.putExtra(getIntentTag(), flage);
        intent.putExtra(getIntentValueTag(), flageValue);
        startActivityForResult(intent, flage);
    }

    /**
     * No intentTag extra is stored; the result comes back with DEFAULT_REQUEST, 2000.
     */
    protected void startIntent(Class<?> class1, String flageValue) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), class1);
        intent.putExtra(getIntentValueTag(), flageValue);
        startActivityForResult(intent, DEFAULT_REQUEST);
    }

    /**
     * Starts the caller's intent unchanged, with request code DEFAULT_REQUEST.
     */
    protected void startIntentForDefaultResult(Intent intent) {
        startActivityForResult(intent, DEFAULT_REQUEST);

    }

    protected void startIntentForDefaultResult(Class<?> class1) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), class1);
        startActivityForResult(intent, DEFAULT_REQUEST);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected String getTagName() {
        return getClass().getSimpleName();
    }
}
