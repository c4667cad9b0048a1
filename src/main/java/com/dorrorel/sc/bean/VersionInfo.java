/*
 * Holds version data: a version string, url, display state, integer version code and update text,
 * each set through its own setter. Only url and versionCode can be read back.
 */
package com.dorrorel.sc.bean;

/**
 * 版本信息
 */
public class VersionInfo {

    private String ver;
    private String url;
    private int showState;
    /**
     * An int, so versions compare numerically here, unlike the text ver field.
     */
    private int versionCode;
    private String updateContent;

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
