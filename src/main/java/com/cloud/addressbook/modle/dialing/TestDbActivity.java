/*
 * A test screen that builds a local "phone_belong" database with city, carrier-card and phone
 * tables and fills it. The carrier rows are written inline, while city and phone rows are read on
 * background threads from '&'-separated text files on external storage. One button also
 * batch-inserts a test contact with many numbers into the system address book. initView creates
 * the database before any button can be pressed, and all handlers share mFinalDb. zipFile copies
 * the entries of a bundled zip asset into one file on external storage.
 */
package com.cloud.addressbook.modle.dialing;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.bean.CardName;
import com.cloud.addressbook.modle.bean.CityName;
import com.cloud.addressbook.modle.bean.Phone;
import com.cloud.addressbook.util.FileUtils;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.SqlBuilder;

public class TestDbActivity extends BaseTitleActivity implements View.OnClickListener{
	
	private FinalDb mFinalDb;
	private String mDBName;
	private Button button0;
	private Button button1;
	private Button button2;
	private Button button3;
	private TextView textView1;
	/**
	 * Kept so the worker threads can reach the content resolver.
	 */
	private Context contxt;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.testdb_activity);
		contxt = this;
	}
	
	@Override
	protected void initView() {
		button0 = (Button) findViewById(R.id.button0);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		textView1 = (TextView) findViewById(R.id.textView1);

		button0.setOnClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		
		// Creates the database only while mFinalDb is null, so a second initView reuses the
		// existing instance.
		readLocalToDB();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			savePhoneBelong();
			break;
		case R.id.button2:
			saveCity();
			break;
		case R.id.button3:
			saveCard();
			break;
		case R.id.button0:
			insertLocalAdreesBook();
			break;
		default:
			break;
		}
	}
	
	private void readLocalToDB(){
		if (mFinalDb == null) {
			creatDB();
		}
	}
	
	
	private void creatDB() {
		// 创建一个全局的数据库
		FinalDb.DaoConfig daoConfig = new net.tsz.afinal.FinalDb.DaoConfig();
		daoConfig.setContext(this);

			
		mDBName = "phone_belong";
		System.out.println("db_name:"+mDBName);
		daoConfig.setDbName(mDBName);
		// Version 1 with debug enabled, so FinalDb logs the SQL it runs.
		daoConfig.setDbVersion(1);

		daoConfig.setDebug(true);
		mFinalDb = FinalDb.create(daoConfig);

		// Create-table statements for the three bean classes run each time the database object is
		// created.
		mFinalDb.execSQL(SqlBuilder.getCreatTableSQL(CityName.class));
		mFinalDb.execSQL(SqlBuilder.getCreatTableSQL(CardName.class));
		mFinalDb.execSQL(SqlBuilder.getCreatTableSQL(Phone.class));
	}
	
	
	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	
	void zipFile(){
		try {
			FileOutputStream dbOut = new FileOutputStream(
					FileUtils.createSDFile("/addressbook/phone_belong","phone_belong.sqlite"));
			InputStream dbIn = getResources().getAssets().open("belong.zip");
			ZipInputStream zis = new ZipInputStream(dbIn);
			
			// Writes every entry's bytes back to back into the same stream, so an archive with
			// entries A and B yields the bytes of A followed by B in one file.
			copyFile(zis,dbOut);  
			
			dbIn.close();
			dbOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void copyFile(ZipInputStream zis,OutputStream out) throws IOException {
		int count;
		while (zis.getNextEntry()!=null) {  																							//遍历所有条目  
			byte[] buffer=new byte[1024];  
			try {
				// read returns -1 at the end of the current entry, not the archive. An error
				// inside an entry is printed and the outer loop moves on to the next entry.
				while((count = zis.read(buffer))!=-1){
					out.write(buffer, 0, count);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}

	private void saveCard(){
		//插入数据
		CardName cName= new CardName();
		// Three fixed carrier rows with ids "0", "1" and "2"; each press saves all three again.
		cName.setCardid("0");
		cName.setCardtype("电信");
		mFinalDb.save(cName);
		CardName cName1= new CardName();
		cName1.setCardid("1");
		cName1.setCardtype("移动");
		mFinalDb.save(cName1);
		CardName cName2= new CardName();
		cName2.setCardid("2");
		cName2.setCardtype("联通");
		mFinalDb.save(cName2);
	}
	
	private void saveCity(){
		new Thread(){
			String[] pbArray = null;
			int i =1;
			String cardid = "0";
			@Override
			public void run() {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(Environment.getExternalStorageDirectory().toString() + "/addressbook/phone_belong" + File.separator + "city.txt")), "UTF-8"));

					// Each line has the form a&b&c. The counter starts at 1, so the ninth
					// malformed line ends the import; finally closes the reader.
					while (true) {
						String s1 = br.readLine();
						if (s1!=null) {
							pbArray = s1.split("&");
							if (pbArray!=null&&pbArray.length==3) {
								CityName cn = new CityName(pbArray[0],pbArray[1],pbArray[2]);
								// Each city row is saved on its own, with no transaction, so rows
								// saved before an early return stay in the table.
								mFinalDb.save(cn);
							}else{
								i++;
								LogUtil.showE("have null line-----" + s1);
								if (i==10) {
									return;
								}
							}
						}else{
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeReader(br);
				}
			}
		}.start();
	}
	// 存储数据
	private void savePhoneBelong() {
		
		new Thread() {
			String[] pbArray = null;
			int i =1;
			String cardid = "0";
			@Override
			public void run() {
				BufferedReader br = null;
				// The transaction starts before the file is opened. If opening fails, finally
				// still ends it, without a commit.
				mFinalDb.beginTransaction();
				try {
					br = new BufferedReader(
							new InputStreamReader(new FileInputStream(
									new File(Environment
											.getExternalStorageDirectory()
											.toString()
											+ "/addressbook/phone_belong"
											+ File.separator
											+ "belong.txt")),
									"UTF-8"));

					while (true) {
						String s1 = br.readLine();
						if (s1!=null) {
							pbArray = s1.split("&");
							// Exactly four fields are needed: "a&b&c&d" becomes
							// Phone("a","b","c","d"), while "a&b&c" counts as a bad line.
							if (pbArray!=null&&pbArray.length==4) {
								Phone phone = new Phone(pbArray[0],pbArray[1],pbArray[2],pbArray[3]);
								mFinalDb.save(phone);
							}else{
								i++;
								// The counter is incremented before logging, so the first bad line
								// is reported as 2.
								LogUtil.showE("line"+i+"  have exception: " + s1);
								// 在工作线程中，界面文字交给主线程设置
								final String msg = "line "+i+"  have exception: " + s1;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										textView1.setText(msg);
									}
								});
								if (i==10) {
									// Leaving here rolls back the rows read so far; finally still
									// ends the transaction and closes the reader.
									return;
								}
							}
						}else{
							break;
						}
					}
					// Marked successful only when readLine returns null, i.e. the whole file was
					// read.
					mFinalDb.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mFinalDb.endTransaction();
					closeReader(br);
				}
			}
		}.start();
	}
	
	/**
	 * A failure while closing is printed and not rethrown, so the finally blocks complete.
	 */
	private static void closeReader(BufferedReader br) {
		if (br != null) {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 在后台线程中向系统通讯录批量插入一个测试联系人及其号码
	private void insertLocalAdreesBook() {
		
		new Thread() {
			@Override
			public void run() {
				try {
					ContentValues values = new ContentValues();
					// 首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId  
					Uri rawContactUri = contxt.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
					// The new raw contact's id is the last path segment of the returned URI; every
					// data row below links to it.
					long rawContactId = ContentUris.parseId(rawContactUri);
					// 往data表里写入姓名数据  
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "啊test");
					ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
					
					// Adds 497 phone rows, for i from 1 to 497. The number is the prefix with i
					// appended, so i=1 gives "15500000001" and i=10 gives "155000000010"; each row
					// has the custom label "标签" followed by i.
					for (int i = 1; i < 498; i++) {
						values.clear();
						values.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
						values.put(android.provider.ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "1550000000"+i);
						values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
						values.put(ContactsContract.CommonDataKinds.Phone.LABEL, "标签"+i);
						ops.add(ContentProviderOperation.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
					}
					// Sends the name row plus the 497 phone rows, 498 operations in all, in one
					// batch; each result's URI is logged, and any failure is only printed.
					ContentProviderResult[] results = contxt.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
					for (ContentProviderResult result : results) {
						LogUtil.showE(result.uri.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
