package com.cloud.addressbook.util.keyboardutil;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * 按键音：构造时装入一个音效，按编号播放
 */
public class KeyboardVoiceUtil {
	private final SoundPool mSoundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
	private final SparseIntArray mSounds = new SparseIntArray();

	public KeyboardVoiceUtil(Activity activity, int rawId, int index) {
		// load returns at once while decoding goes on, so an early play may be silent.
		mSounds.put(index, mSoundPool.load(activity, rawId, 1));
	}

	public void play(int index) {
		// An index never loaded gives 0 and is skipped.
		int sound = mSounds.get(index);
		if (sound != 0) {
			mSoundPool.play(sound, 1, 1, 0, 0, 1);
		}
	}
}
