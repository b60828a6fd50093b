/*
 * Hosts the birthday list screen. A radio group swaps the single fragment container between the
 * recorded-birthday list and the recommended-birthday list, starting with the recorded list. The
 * right title button opens the create-birthday screen.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.RadioGroup;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 生日列表
 */
public class BirthdayListActivity extends BaseTitleActivity {
    protected static final String TAG = BirthdayListActivity.class.getSimpleName();
    /**
     * 单选
     */
    private RadioGroup mRadioGroup;
    private FragmentManager mFragmentManager;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.birthday_list_layout);
    }

    @Override
    protected void leftButtonClick() {

    }

    @Override
    protected void rightButtonClick() {
        Intent intent = new Intent(getActivity(), CreateBirthdayActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void initView() {
        mFragmentManager = getSupportFragmentManager();
        setRightButtonName(R.string.create);
        mRadioGroup = (RadioGroup) findViewById(R.id.group_layout);
        // Shows the recorded list first, because setting the listener below does not fire it for
        // the current selection.
        mFragmentManager.beginTransaction().replace(R.id.view_frame, new BirthdayListFragment())
                .commit();
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each switch builds a new fragment and replaces the old one, so fragment state is
                // not kept across tab changes; any other id leaves the container as it is.
                switch (checkedId) {
                case R.id.record_birthday:
                    mFragmentManager.beginTransaction()
                            .replace(R.id.view_frame, new BirthdayListFragment()).commit();
                    break;
                case R.id.recommend_birthday:
                    mFragmentManager.beginTransaction()
                            .replace(R.id.view_frame, new RecommendBirthdayFragment()).commit();
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracks the analytics session only; unlike the detail screen, no page start or end is
        // logged here.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public interface BirthdayDataChange {
        void onBirthdayChange();
    }
}
