// Stand-in for the splash-ad SDK's ad request description.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private final String codeId;
    private final int imgAcceptedWidth;
    private final int imgAcceptedHeight;

    private AdSlot(Builder builder) {
        this.codeId = builder.codeId;
        this.imgAcceptedWidth = builder.imgAcceptedWidth;
        this.imgAcceptedHeight = builder.imgAcceptedHeight;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }

    public static class Builder {
        private String codeId;
        private int imgAcceptedWidth;
        private int imgAcceptedHeight;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.imgAcceptedWidth = width;
            this.imgAcceptedHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
