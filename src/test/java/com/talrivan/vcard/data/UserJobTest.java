package com.talrivan.vcard.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.talrivan.vcard.Jobs;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.data.requestmanager.VCardRequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserJobTest {

	@Test
	public void userIsCreatedForTheDevice() throws Exception {
		Jobs.backend();
		final Bundle[] result = new Bundle[1];
		android.content.Context app = RuntimeEnvironment.getApplication();
		VCardRequestManager.from(app).execute(VCardRequestFactory.getUserByDevideIdOrUserIdRequest("", "dev-1"),
				new RequestManager.RequestListener() {
					public void onRequestFinished(Request r, Bundle b) { result[0] = b; }
					public void onRequestConnectionError(Request r, int s) { }
					public void onRequestDataError(Request r) { }
					public void onRequestCustomError(Request r, Bundle b) { }
				});
		Jobs.until(() -> result[0] != null);
		assertNotNull(result[0]);
		assertEquals(String.valueOf(backend.Backend.users.keySet().iterator().next()), SharePrefenceManager.getUserId(app));
	}
}
