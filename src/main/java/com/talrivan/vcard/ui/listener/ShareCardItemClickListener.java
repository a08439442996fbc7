/*
 * Implements every callback of ShareCardLayout.OnShareCardItemClickListener with an empty body, so
 * share-card item clicks do nothing by default. A subclass can override only the callbacks it
 * needs.
 */
package com.talrivan.vcard.ui.listener;

import com.talrivan.vcard.ui.view.ShareCardLayout;

public class ShareCardItemClickListener implements ShareCardLayout.OnShareCardItemClickListener {

	@Override
	public void onShareCardWeichatClick() {
	}

	@Override
	public void onShareCardWeichatQuanClick() {
	}

	@Override
	public void onShareCardWeiboClick() {
	}

	@Override
	public void onShareCardQQClick() {
	}

	@Override
	public void onShareCardQzoneClick() {
	}

	@Override
	public void onShareCardTCClick() {
	}

	@Override
	public void onShareCardEmailClick() {
	}

	@Override
	public void onShareCardSmsClick() {
	}

	@Override
	public void onShareCardSaveClick() {
	}

	@Override
	public void onShareCardCloseClick() {
	}

}
