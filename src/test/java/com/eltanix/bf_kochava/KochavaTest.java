/*
 * Builds a Kochava wrapper for the app id "app" and checks, through the Feature stub's received()
 * log that setUp empties, the order and text of the three events it forwards.
 */
package com.eltanix.bf_kochava;

import static org.junit.Assert.assertEquals;

import com.kochava.android.tracker.Feature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KochavaTest
{
	@Before
	public void setUp()
	{
		Feature.clear();
	}

	@Test
	public void sendsIdentitySpatialEventAndEvent() throws Exception
	{
		// Native code builds it through its private constructor.
		Constructor<Kochava> l_constructor = Kochava.class.getDeclaredConstructor(String.class);
		l_constructor.setAccessible(true);
		Kochava l_kochava = l_constructor.newInstance("app");
		l_kochava.identityLinkEvent(new String[] {"user"}, new String[] {"u1"});
		l_kochava.spacialEvent("open", 1.5, 2.5, 3.5);
		l_kochava.trackEvent("buy", "iap");
		// Each entry starts with the app id, and the identity pairs arrive as one map built from
		// the two parallel arrays.
		assertEquals(Arrays.asList("app identity {user=u1}", "app spatial open 1.5 2.5 3.5 null", "app event buy iap"),
				Feature.received());
	}
}
