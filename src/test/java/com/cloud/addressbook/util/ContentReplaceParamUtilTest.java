package com.cloud.addressbook.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentReplaceParamUtilTest {

	@Test
	public void fillsPlaceholdersInOrderAndDropsUnfilledOnes() {
		// "[2]" has no argument, so it is dropped; null content gives an empty string.
		assertEquals("张三邀请你加入同事", ContentReplaceParamUtil.formatContent("[0]邀请你加入[1][2]", "张三", "同事"));
		assertEquals("", ContentReplaceParamUtil.formatContent(null, "x"));
	}
}
