package com.ellavel.yzcz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

import com.ellavel.yzcz.AppTestBase;
import com.utils.PerfHelper;

public class SmokeStartTest extends AppTestBase {
	@Test
	public void start() {
		InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		idleUntil("main started", () -> shadowOf(init).peekNextStartedActivity() != null);
		Intent next = nextStarted(init);
		assertFalse(PerfHelper.getStringData("p_user_setting").isEmpty());
		MainActivity main = launch(next);
		assertNotNull(main.findViewById(com.ellavel.yzcz.R.id.part_content));
	}
}
