/*
 * Writes a PaymentAppConfig to a Parcel and reads it back through CREATOR, checking each getter.
 */
package com.oblarix.instorepaymentapi;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentAppConfigTest {

	@Test
	public void viajaEnUnParcel() {
		Parcel parcel = Parcel.obtain();
		new PaymentAppConfig("TPV-07", "oblarix", "false").writeToParcel(parcel, 0);
		// Rewinds so createFromParcel reads from the start.
		parcel.setDataPosition(0);

		PaymentAppConfig leida = PaymentAppConfig.CREATOR.createFromParcel(parcel);
		assertEquals("TPV-07", leida.getDeviceId());
		assertEquals("oblarix", leida.getPaymentApp());
		assertEquals("false", leida.getAutoInit());
		// The constructor takes no pin pad or totals value, yet these come back as "false" and
		// "true".
		assertEquals("false", leida.getPinPad());
		assertEquals("true", leida.isTotalsTransactionsEnabled());
		parcel.recycle();
	}
}
