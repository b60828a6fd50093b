package com.zenranex.transtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncDecUtilsTest {

	@Test
	public void encodesAndDecodesWithItsKeyAndRefusesAnotherKey() throws Exception {
		String key = EncDecUtils.generateKey();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 50; i++) {
			// Fifty near-identical records repeat enough that the compressed and encoded text
			// comes out shorter than the input.
			sb.append("{\"name\":\"张三").append(i).append("\",\"mobile\":\"1380000").append(i).append("\"},");
		}
		String longText = sb.toString();
		String encoded = EncDecUtils.encode(longText, key);
		assertTrue(encoded.length() < longText.length());// 压缩过
		assertEquals(longText, EncDecUtils.decode(encoded, key));
		// Short non-ASCII text must round-trip as well.
		assertEquals("你好", EncDecUtils.decode(EncDecUtils.encode("你好", key), key));
		try {
			EncDecUtils.decode(encoded, EncDecUtils.generateKey());
			// fail() throws an AssertionError, which is not an Exception, so the catch below does
			// not swallow it.
			fail();
		} catch (Exception e) {
			assertEquals("invalid secretkey", e.getMessage());
		}
	}
}
