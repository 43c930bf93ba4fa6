/*
 * Share request: a target platform code, a content type code, a title, text, a content url and an
 * icon url.
 */
package com.taltanix.lib.bean;

/**
 * Description: 分享内容 com.taltanix.lib.bean.ShareBean
 */
public class ShareBean {
    //1: 微信好友 2: 微信朋友圈 3: QQ 4: QQ空间
    int sharePlat;
    //1: 本地图片 2: 网页
    int shareContentType;
    String title;
    String contentText;
    String contentUrl;
    String iconUrl;

    public int getSharePlat() {
        return sharePlat;
    }

    /**
     * Codes 1 to 4 follow the field comment, but the setter does not check the range, so the
     * default 0 or a value such as 5 is stored as is.
     */
    public void setSharePlat(int sharePlat) {
        this.sharePlat = sharePlat;
    }

    public int getShareContentType() {
        return shareContentType;
    }

    /**
     * Only 1 (local image) and 2 (web page) are documented; this setter also stores any other
     * value without a check.
     */
    public void setShareContentType(int shareContentType) {
        this.shareContentType = shareContentType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
