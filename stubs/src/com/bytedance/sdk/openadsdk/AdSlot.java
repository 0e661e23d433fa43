// Stand-in for the ByteDance ad SDK's ad request (ads are not served here: see TTAdNative).
package com.bytedance.sdk.openadsdk;

/**
 * Keeps the deep-link flag and image size it is built with but, unlike the SDK's AdSlot, gives
 * back only the code id.
 */
public class AdSlot {

    private final String mCodeId;
    private final boolean mSupportDeepLink;
    private final int mImageWidth;
    private final int mImageHeight;

    private AdSlot(Builder builder) {
        mCodeId = builder.mCodeId;
        mSupportDeepLink = builder.mSupportDeepLink;
        mImageWidth = builder.mImageWidth;
        mImageHeight = builder.mImageHeight;
    }

    public String getCodeId() {
        return mCodeId;
    }

    public static class Builder {
        private String mCodeId;
        private boolean mSupportDeepLink;
        private int mImageWidth;
        private int mImageHeight;

        public Builder setCodeId(String codeId) {
            mCodeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            mSupportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            mImageWidth = width;
            mImageHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
