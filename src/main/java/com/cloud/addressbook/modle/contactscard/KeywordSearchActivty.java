/*
 * Shows the add-card search screen with a row-wrapped set of suggested keywords fetched from the
 * server. initView posts one keyword request. The parser's end listener unwraps the reply and
 * passes its "speech" array to initKeywordItem, which builds one tappable text chip per keyword.
 * Tapping a chip opens SearchByServerActivity with that keyword under "keyword_value". Tapping the
 * search bar opens the same screen without a keyword.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.discovery.SyncContactNActivity;
import com.cloud.addressbook.util.CharUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import net.tsz.afinal.FinalHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordSearchActivty extends BaseTitleActivity implements
		View.OnClickListener {
	protected static final String TAG = KeywordSearchActivty.class
			.getSimpleName();
	/**
	 * HTTP client created in initView and used for the single keyword request.
	 */
	private FinalHttp mFinalHttp;
	private LinearLayout mKeywordLayout;
	private LinearLayout mSearchLayout;
	/**
	 * Reused by onClick for whichever target screen was tapped, so it only ever holds the last
	 * intent started.
	 */
	private Intent mIntent;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.keyword_search_layout);

	}

	@Override
	protected void initView() {
		setBaseTitle(getResources().getString(R.string.add_card));

		setLeftAndRightButtonIsVisibale(true, false);
		mSearchLayout = (LinearLayout) this.findViewById(R.id.search_layout);
		mFinalHttp = new FinalHttp(getActivity());

		setTitle(R.string.search_people_btntext);

		CommonParser commonParser = new CommonParser(getActivity());
		// The raw reply goes to commonParser, whose end listener (attached below) turns it into
		// keyword rows.
		mFinalHttp.post(Constants.ServiceURL.URL_KEYWORD_SEARCH, commonParser);
		mKeywordLayout = (LinearLayout) findViewById(R.id.func_holder);
		commonParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

					// Failures are ignored, so the keyword area simply stays empty.
					@Override
					public void onFailure(Throwable e, int errerCode,
							String msg, int tag) {

					}

					@Override
					public void onAsyncEnd(String obj, Object[] obj2, int tag) {
						// The result envelope is unwrapped first. An empty result skips layout
						// entirely, and a malformed body or a missing "speech" key is caught and
						// only logged.
						JsonResultBean rBean = ResultUtil.parserJson(obj);
						obj = rBean.getResult();
						if (!TextUtils.isEmpty(obj)) {
							try {
								JSONArray jsonArray = new JSONObject(obj)
										.getJSONArray("speech");
								initKeywordItem(jsonArray);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
		initData();
		bindListener();
	}

	// Lays the keywords out as rows of text views, wrapping to a new row when the screen width is used up
	private void initKeywordItem(JSONArray jsonArray) {

		// Row currently being filled. It is created for the first keyword and replaced each time a
		// keyword does not fit.
		LinearLayout linearLayout = null;

		int buttonMargin = getResources().getDimensionPixelSize(
				R.dimen.common_10dp_pandding);
		int topMargin = getResources().getDimensionPixelSize(
				R.dimen.common_4dp_pandding);
		// Usable width of one row: screen width minus the row's left and right padding. For
		// example, 1080 - 2*30 = 1020 px when the 10dp padding is 30 px.
		int finalSpace = getScreenW() - buttonMargin * 2;
		// Width still free in the current row. A value equal to finalSpace means the row has no
		// chip yet.
		int leaveUseSpace = finalSpace;
		for (int i = 0; i < jsonArray.length(); i++) {
			// Only the first iteration creates a row here, so an empty array adds no rows at all.
			if (i == 0) {
				linearLayout = new LinearLayout(getActivity());
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setPadding(buttonMargin, topMargin, buttonMargin,
						topMargin);
				mKeywordLayout.addView(linearLayout);

			}
			try {
				final String keyword = jsonArray.getString(i);
				final TextView textView = (TextView) View.inflate(
						getActivity(), R.layout.keyword_text, null);
				// Chip width is the measured text width plus the chip's horizontal padding on both
				// sides.
				int textViewW = (int) CharUtil.getStringW(getActivity(),
						keyword)
						+ getResources().getDimensionPixelSize(
								R.dimen.search_l_r_pannding) * 2;
				// The first chip in a row needs only its own width, while later ones also need a
				// buttonMargin gap. With 1020 px, 300 px chips and a 30 px margin, the row goes
				// 720, 390, 60 px left; a fourth chip needs 330 > 60 and wraps.
				int needSpace = leaveUseSpace == finalSpace ? textViewW
						: textViewW + buttonMargin;
				if (leaveUseSpace >= needSpace) {

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					linearLayout.setPadding(buttonMargin, topMargin,
							buttonMargin, topMargin);
					if (leaveUseSpace != finalSpace) {
						params.leftMargin = buttonMargin;
					}

					textView.setLayoutParams(params);
				} else {
					// A chip that does not fit starts a fresh row as its first chip, so it costs
					// only its width. A chip wider than a whole row is still placed alone, and
					// leaveUseSpace goes negative so the next chip wraps too.
					leaveUseSpace = finalSpace;
					linearLayout = new LinearLayout(getActivity());
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					mKeywordLayout.addView(linearLayout);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					linearLayout.setPadding(buttonMargin, topMargin,
							buttonMargin, topMargin);
					textView.setLayoutParams(params);
					needSpace = textViewW;
				}
				// Charge the row for this chip, including its leading gap when it is not first.
				leaveUseSpace = leaveUseSpace - needSpace;
				textView.setText(keyword);
				linearLayout.addView(textView);
				textView.setVisibility(View.VISIBLE);
				textView.setText(jsonArray.getString(i));
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// keyword is captured per iteration, so each chip opens the search with
						// its own text.
						Intent intent = new Intent(getActivity(),
								SearchByServerActivity.class);
						intent.putExtra("keyword_value", keyword);
						startActivity(intent);
					}
				});

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
	}

	private void initData() {

	}

	private void bindListener() {

		// Only the search bar is registered with onClick here.
		mSearchLayout.setOnClickListener(this);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	public void onClick(View v) {
		// Each case opens a different add-card route. An unlisted id does nothing.
		switch (v.getId()) {

		case R.id.search_layout:
			mIntent = new Intent(getActivity(), SearchByServerActivity.class);
			startActivity(mIntent);
			break;
		case R.id.scan_holder:
			mIntent = new Intent(getActivity(), CaptureActivity.class);
			startActivity(mIntent);
			break;
		case R.id.import_holder:
			mIntent = new Intent(getActivity(), SyncContactNActivity.class);
			startActivity(mIntent);
			break;
		case R.id.input_phone_holder:
			mIntent = new Intent(getActivity(), AddCardViaMobileActivity.class);
			startActivity(mIntent);
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts this screen's analytics page under TAG; onPause ends the same page so the calls
		// pair up.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
