/*
 * Base activity that supplies a shared title bar (title text, a left button, and a right button
 * that can show text or an image) plus helpers for starting other activities. The subclass builds
 * its screen in onTitleActivityCreate. Only after that are the title-bar views looked up and
 * wired, so every setter here depends on that order and on a layout holding the title-bar ids. A
 * left click calls the subclass hook and then closes the activity, unless
 * setEnableLeftFinish(false) was called. A right click, on either the button or its surrounding
 * layout, goes to one shared hook.
 */
package com.cloud.addressbook.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;

public abstract class BaseTitleFragmentActivity extends BaseFragmentActivity {

    private TextView mTitle;
    private Button mLeftButton;
    private Button mRightButton;
    private ImageView mRightImageView;
    private RelativeLayout mRightLayout;
    /**
     * Read at each left click, so a change applies from the next click on; true by default, so the
     * left button closes the activity.
     */
    private boolean enableLeftFinish = true;

    protected AddressBookApplication getAppApplication() {
        return AddressBookApplication.getApplication();
    }

    public BaseTitleFragmentActivity() {
    }

    @Override
    protected final void onCreateActivity(Bundle savedInstanceState) {
        this.onTitleActivityCreate(savedInstanceState);
        this.initTilte();
    }

    protected abstract void onTitleActivityCreate(Bundle savedInstanceState);

    protected abstract void leftButtonClick();

    protected abstract void rightButtonClick();

    public void setEnableLeftFinish(boolean enable) {
        enableLeftFinish = enable;
    }

    protected void initTilte() {
        this.mTitle = (TextView) this.findViewById(R.id.title_textView);
        this.mLeftButton = (Button) this.findViewById(R.id.left_button);
        this.mRightButton = (Button) this.findViewById(R.id.right_button);
        this.mRightImageView = (ImageView) this.findViewById(R.id.image_right_button);
        this.mRightLayout = (RelativeLayout) this.findViewById(R.id.right_layout);
        this.mLeftButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The hook runs before finish, so the subclass acts while the activity has not yet
                // been finished.
                leftButtonClick();
                if (enableLeftFinish) {
                    finish();
                }
                
            }
        });
        
        // Both the layout around the right controls and the text button route to the same hook, so
        // taps on the image area and on the text are handled alike.
        this.mRightLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                rightButtonClick();
                
            }
        });
        this.mRightButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               rightButtonClick();
                
            }
        });
        
    }
    
    /**
     * Swaps the text button for an image: the button is set GONE so it takes no space, and the
     * image view is made visible in its place.
     */
    protected void setRightButtonImage(int resId) {
        this.mRightImageView.setVisibility(View.VISIBLE);
        this.mRightImageView.setImageResource(resId);
        this.mRightButton.setVisibility(View.GONE);
    }
    
    /**
     * Uses INVISIBLE rather than GONE, so a hidden button still occupies its space in the bar;
     * only the text right button is affected, not the image view.
     */
    protected void setLeftAndRightButtonIsVisibale(boolean isLeft, boolean isRight) {
        if (isLeft) {
            this.mLeftButton.setVisibility(View.VISIBLE);
        } else {
            this.mLeftButton.setVisibility(View.INVISIBLE);
        }
        if (isRight) {
            this.mRightButton.setVisibility(View.VISIBLE);
        } else {
            this.mRightButton.setVisibility(View.INVISIBLE);
        }
    }
    
    protected void setBaseTitle(String tile) {
        this.mTitle.setText(tile);
    }
    
    protected void setBaseTitle(int res) {
        this.mTitle.setText(this.getResources().getText(res));
    }
    
    protected void setBaseTitle(final CharSequence text) {
        this.mTitle.setText(text);
    }
    
    protected void setLeftButtonName(String string) {
        this.mLeftButton.setText(string);
    }
    
    protected void setRightButtonColor(int color) {
        this.mRightButton.setTextColor(color);
    }
    
    protected void setRightButtonName(String string) {
        this.mRightButton.setText(string);
    }
    
    protected void setRightButtonName(int res) {
        this.mRightButton.setText(res);
    }
    
    /**
     * The request code is also put into the extras under getIntentTag(), so the started activity
     * can read which request launched it; any result returns to onActivityResult with that same
     * code.
     */
    protected void startIntent(final Class<?> c, int resultCode) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), c);
        intent.putExtra(getIntentTag(), resultCode);
        startActivityForResult(intent, resultCode);
    }
    
    /**
     * Plain launch with no result expected and no extras.
     */
    protected void startIntent(final Class<?> c) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), c);
        startActivity(intent);
    }
    
    /**
     * Same as the two-argument form plus one extra under getIntentValueTag(); the overload below
     * stores an int there instead of a String.
     */
    protected void startIntent(final Class<?> c, int resultCode, String value) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), c);
        intent.putExtra(getIntentTag(), resultCode);
        intent.putExtra(getIntentValueTag(), value);
        startActivityForResult(intent, resultCode);
    }
    
    protected void startIntent(final Class<?> c, int resultCode, int value) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), c);
        intent.putExtra(getIntentTag(), resultCode);
        intent.putExtra(getIntentValueTag(), value);
        startActivityForResult(intent, resultCode);
    }
    
    protected void startIntentForDefaultResult(Intent intent) {
        // Uses the fixed request code 2000, so onActivityResult must check for 2000 to pick up
        // results from these launches.
        startActivityForResult(intent, 2000);
    }
    
    protected void startIntentForDefaultResult(final Class<?> c) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), c);
        startActivityForResult(intent, 2000);
    }
    
    @Override
    protected String getTagName() {
        // getClass() gives the runtime subclass, so each concrete activity reports its own simple
        // name rather than this base class's.
        return this.getClass().getSimpleName();
    }
    
}
