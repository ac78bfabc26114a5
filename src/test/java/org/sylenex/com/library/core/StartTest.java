package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sylenex.com.library.R;
import org.sylenex.stub.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherRestsOnTheLoginScreen() {
		Activity top = new AppHost().launch(main.class);
		assertTrue("rests on " + top, top instanceof validateUser);
		assertNotNull(top.findViewById(R.id.login_layout));
		assertTrue(top.findViewById(R.id.edit1) instanceof EditText);
		assertEquals("Submit", ((Button) top.findViewById(R.id.btn2)).getText().toString());
		assertTrue(main.divFactor > 0);
	}
}
