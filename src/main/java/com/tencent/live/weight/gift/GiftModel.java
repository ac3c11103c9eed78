/*
 * Describes one gift send, as read by GiftControl and GiftFrameLayout. getKey decides which sends
 * are merged. giftCount is summed when queued sends merge, and jumpCombo and currentStart set how
 * a banner counts and how long it stays. Most setters return this for chaining, but setJumpCombo
 * returns nothing and has to be called on its own.
 */
package com.tencent.live.weight.gift;

/**
 * 一次送礼：礼物、送礼人、数量；setter 可链式调用
 */
public class GiftModel {
    private String giftId;
    private String giftName;
    private String giftPic;
    /**
     * How many this send adds; GiftControl raises it when a later send with the same key merges
     * into a queued one.
     */
    private int giftCount;
    private String sendUserId;
    private String sendUserName;
    private String sendUserPic;
    private long sendGiftTime;
    private boolean currentStart;
    private int jumpCombo;

    public String getGiftId() {
        return giftId;
    }

    public GiftModel setGiftId(String giftId) {
        this.giftId = giftId;
        return this;
    }

    public String getGiftName() {
        return giftName;
    }

    public GiftModel setGiftName(String giftName) {
        this.giftName = giftName;
        return this;
    }

    public String getGiftPic() {
        return giftPic;
    }

    public GiftModel setGiftPic(String giftPic) {
        this.giftPic = giftPic;
        return this;
    }

    public int getGiftCount() {
        return giftCount;
    }

    /**
     * GiftControl uses this to add a merged send's count to a queued send.
     */
    public GiftModel setGiftCount(int giftCount) {
        this.giftCount = giftCount;
        return this;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public GiftModel setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
        return this;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public GiftModel setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
        return this;
    }

    public String getSendUserPic() {
        return sendUserPic;
    }

    public GiftModel setSendUserPic(String sendUserPic) {
        this.sendUserPic = sendUserPic;
        return this;
    }

    public long getSendGiftTime() {
        return sendGiftTime;
    }

    public GiftModel setSendGiftTime(long sendGiftTime) {
        this.sendGiftTime = sendGiftTime;
        return this;
    }

    public boolean isCurrentStart() {
        return currentStart;
    }

    /**
     * true: 合并到正在显示的连击时，从本次送礼重新计算横幅停留时间
     */
    public GiftModel setCurrentStart(boolean currentStart) {
        this.currentStart = currentStart;
        return this;
    }

    public int getJumpCombo() {
        return jumpCombo;
    }

    /**
     * 新横幅的连击数从 jumpCombo + giftCount 开始显示
     */
    public void setJumpCombo(int jumpCombo) {
        // For example, 10 with a giftCount of 1 starts the banner at "x11".
        this.jumpCombo = jumpCombo;
    }

    /**
     * 同一人送的同一礼物可以合并连击
     */
    String getKey() {
        // Null ids become the text "null", so gift "7" from an unknown sender gives the key
        // "7@null", and such gifts merge with each other.
        return giftId + "@" + sendUserId;
    }
}
