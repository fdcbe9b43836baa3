/*
 * Checks MemInfo's free and total memory readers against a shadow ActivityManager that reports a
 * set MemoryInfo.
 */
package com.example.usuario.pruebanaranjito3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemInfoTest {

	@Test
	public void memoriaLibreYTotal() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memoria = new ActivityManager.MemoryInfo();
		// 1536 MiB plus 1000 bytes: getmem_UNUSED reports 1536, so the stray bytes are lost when
		// the value is turned into megabytes.
		memoria.availMem = 1536L * 1024 * 1024 + 1000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoria);

		assertEquals(1536, MemInfo.getmem_UNUSED(app));
		assertTrue(MemInfo.getmem_TOLAL() > 0);
	}
}
