/*
 * Callbacks BannerViaServer fires after a full banner update or after a sequence-only update.
 */
package com.zenmeria.Banner;

public interface BannerUpdatedListener {

	void onBannerUpdated();
	void onBannerSequenceUpdated();
}
