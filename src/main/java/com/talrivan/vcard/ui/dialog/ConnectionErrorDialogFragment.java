package com.talrivan.vcard.ui.dialog;

import android.support.v4.app.DialogFragment;

import com.foxykeep.datadroid.requestmanager.Request;

public class ConnectionErrorDialogFragment extends DialogFragment {

	public interface ConnectionErrorDialogListener {
		void connectionErrorDialogCancel(Request request);

		void connectionErrorDialogRetry(Request request);
	}
}
