// Stand-in for Google's AdMob SDK type RewardItem: an empty reward handed to OnUserEarnedRewardListener.
package com.google.android.gms.ads.rewarded;

public class RewardItem {

	public RewardItem() {
	}
}
