/* Stand-in for Google Mobile Ads' rewarded video (not served here): loads at once, and show() plays it through to the reward. Listeners are called directly, on the caller's thread. */
package com.google.android.gms.ads.reward;

import android.content.Context;
import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final RewardItem REWARD = new RewardItem() {
        public String getType() {
            return "reward";
        }

        public int getAmount() {
            return 1;
        }
    };

    private RewardedVideoAdListener rewardedVideoAdListener;
    private boolean loaded;

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return rewardedVideoAdListener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        rewardedVideoAdListener = listener;
    }

    /**
     * The stub calls onRewardedVideoAdLoaded before returning, whereas Mobile Ads loads over the
     * network and calls back later.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        rewardedVideoAdListener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        RewardedVideoAdListener l = rewardedVideoAdListener;
        l.onRewardedVideoAdOpened();
        l.onRewardedVideoStarted();
        l.onRewardedVideoCompleted();
        l.onRewarded(REWARD);
        l.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
    }
}
