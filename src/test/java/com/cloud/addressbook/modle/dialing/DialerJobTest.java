package com.cloud.addressbook.modle.dialing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialerJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void placeMissingLocallyComesFromWebServiceAndIsKeptForNextTime() throws Exception {
		Activity main = DialerSteps.main();
		Host.numberPlace("1990755", "广东 深圳 广东电信天翼卡");
		DialerSteps.tab(main, R.id.radio4);
		DialerSteps.press(main, "1990755");
		assertEquals("广东  深圳", DialerSteps.text(main.findViewById(R.id.tv_position)));

		Host.numberPlace("1990755", "广东 广州 广东电信天翼卡");
		DialerSteps.tab(main, R.id.radio1);
		DialerSteps.tab(main, R.id.radio4);
		DialerSteps.press(main, "1990755");
		assertEquals("广东 深圳 电信", DialerSteps.text(main.findViewById(R.id.tv_position)));
	}
}
