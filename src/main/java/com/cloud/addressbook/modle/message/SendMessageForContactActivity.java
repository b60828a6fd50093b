/*
 * Sends text messages to one contact through the contact SMS endpoint and lists earlier ones.
 * initView reads the contact id and nickname, sets the title and loads the contact's stored
 * MessageBean rows, newest first. The send button is wired only after that load. A send builds a
 * bean with a random UUID and the current time, appends it to the list, clears the input and posts
 * {id, content}. Each request gets its own SendMessageParser, whose listener marks that bean's
 * success flag and redraws the list. Resends from the adapter take the same path.
 */
package com.cloud.addressbook.modle.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.SendMessageParser;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.adapter.SendMessageAdapter;
import com.cloud.addressbook.modle.bean.MessageBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageForContactActivity extends BaseTitleActivity {

	protected static final String TAG = SendMessageForContactActivity.class
			.getSimpleName();

	/**
	 * Intent key under which the caller passes the contact id.
	 */
	public static final String CONTACT_ID = "contact_id";

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.send_message_for_contact);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	private ListView mListView;
	private SendMessageAdapter mSendMessageAdapter;
	private Button mSendButton;
	private EditText mEditText;
	private String mContactId;
	private String mName;

	private FinalDb mFinalDb;
	private List<MessageBean> messageBeans;

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.list_view);
		mSendMessageAdapter = new SendMessageAdapter(getActivity());
		mSendButton = (Button) findViewById(R.id.send_button);
		mEditText = (EditText) findViewById(R.id.input);

		mContactId = getIntent().getStringExtra(CONTACT_ID);
		mName = getIntent().getStringExtra("nickname");

		setBaseTitle(mName);

		// Message history is read from the FinalDb obtained through DBHelper.
		mFinalDb = DBHelper.getInstance(getActivity()).getFinalDb();

		mSendMessageAdapter
				.setReSendMessage(new SendMessageAdapter.ReSendMessage() {

					@Override
					public void reSend(MessageBean messageBean) {
						// A resend posts the existing bean again; its success flag is overwritten
						// when the new reply or failure arrives.
						JSONObject jsonObject = sendMessage(messageBean);
						// the result listener updates the message held in param 0
						SendMessageParser parser = newSendParser(messageBean);
						getFinalHttp()
								.postJson(
										Constants.ServiceURL.URL_CONTACT_SEND_SMS,
										jsonObject, parser);
					}
				});

		// runBackGround returns null, so the database query runs in threadCallBack below, and the
		// send button gets its listener only once the list is set.
		postRunable(1, new AsyncTaskInterface() {

			@Override
			public void threadCallBack(int tag, Object result) {

				// escape quotes since the where clause is built as raw SQL
				String contactId = mContactId == null ? null : mContactId
						.replace("'", "''");
				// Rows are matched on contactId and ordered by time, newest first.
				messageBeans = mFinalDb.findAllByWhere(MessageBean.class,
						"contactId='" + contactId + "'", " time desc;");

				// A null query result becomes an empty list, so the adapter always receives a list
				// that new messages can be appended to.
				if (messageBeans == null)
					messageBeans = new ArrayList<MessageBean>();
				mSendMessageAdapter.setList(messageBeans);
				mListView.setAdapter(mSendMessageAdapter);

				mSendButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Emptiness is tested on the untrimmed text, while the content stored and
						// sent is trimmed.
						if (!TextUtils.isEmpty(mEditText.getText())) {
							String content = mEditText.getText().toString()
									.trim();
							MessageBean messageBean = new MessageBean();
							messageBean.setContactId(mContactId);
							// The random UUID only identifies the local bean; the request's "id"
							// field carries the contact id.
							messageBean.setId(UUID.randomUUID().toString());
							messageBean.setContent(content);
							messageBean.setTime(System.currentTimeMillis());

							// The body is built before the input is cleared, but content was
							// already copied into the bean, so clearing does not affect it.
							JSONObject jsonObject = sendMessage(messageBean);
							mSendMessageAdapter
									.addListCellAtEnd(messageBean);
							SendMessageParser parser = newSendParser(messageBean);
							mEditText.setText("");
							getFinalHttp()
									.postJson(
											Constants.ServiceURL.URL_CONTACT_SEND_SMS,
											jsonObject, parser);
						}
					}
				});
			}

			@Override
			public Object runBackGround() {

				return null;
			}
		});

	}

	/**
	 * Builds {"id": contact id, "content": text} from the bean. A JSONException is only printed,
	 * and the partly filled object is returned.
	 */
	private JSONObject sendMessage(MessageBean messageBean) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", messageBean.getContactId());
			jsonObject.put("content", messageBean.getContent());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Binds one parser to one bean, both as param 0 and through the captured final reference.
	 * Success sets the bean's flag to true and failure sets it to false. Either way the adapter is
	 * invalidated, so that row redraws with its new state.
	 */
	private SendMessageParser newSendParser(final MessageBean messageBean) {
		SendMessageParser parser = new SendMessageParser(getActivity());
		parser.setParams(0, messageBean);
		parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<MessageBean, Object>() {

			@Override
			public void onAsyncEnd(MessageBean reSult, Object[] extras, int tag) {
				messageBean.setSuccess(true);
				mSendMessageAdapter.notifyDataSetInvalidated();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					int tag) {
				messageBean.setSuccess(false);
				mSendMessageAdapter.notifyDataSetInvalidated();
			}
		});
		return parser;
	}

	@Override
	protected void onResume() {
		super.onResume();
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
