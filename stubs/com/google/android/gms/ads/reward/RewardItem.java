// Stand-in for Google Mobile Ads' RewardItem (not served by any registry): the reward a watched video gives.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
