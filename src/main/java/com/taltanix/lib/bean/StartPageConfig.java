/*
 * Holds the start page's background resource id and duration; Core keeps one of these through
 * setStartPageConfig.
 */
package com.taltanix.lib.bean;

/**
 * 启动页参数
 */
public class StartPageConfig {
    private int startPageBgResId; // 启动页背景图片 资源id
    private int startPageDuration; // 启动页启动时间

    /**
     * Static shorthand for the constructor with the same argument order; neither checks the
     * values, so 0 or negative numbers are kept.
     */
    public static StartPageConfig create(int resId, int duration) {
        return new StartPageConfig(resId, duration);
    }

    public StartPageConfig(int startPageBgResId, int startPageDuration) {
        this.startPageBgResId = startPageBgResId;
        this.startPageDuration = startPageDuration;
    }

    public int getStartPageBgResId() {
        return startPageBgResId;
    }

    public void setStartPageBgResId(int startPageBgResId) {
        this.startPageBgResId = startPageBgResId;
    }

    public int getStartPageDuration() {
        return startPageDuration;
    }

    public void setStartPageDuration(int startPageDuration) {
        this.startPageDuration = startPageDuration;
    }
}
