// Stand-in for SuspensionIndexBar (com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean):
// a small working replacement of the called members only.
package com.mcxtzhang.indexlib.IndexBar.bean;

/**
 * An index item whose tag comes from the pinyin of getTarget(). IndexBar.setmSourceDatas fills
 * the pinyin and the tag.
 */
public abstract class BaseIndexPinyinBean extends BaseIndexBean {
    private String baseIndexPinyin;

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public BaseIndexPinyinBean setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }

    /**
     * Whether getTarget() is converted to pinyin; items that return false keep their tag.
     */
    public boolean isNeedToPinyin() {
        return true;
    }

    /**
     * The text converted to pinyin.
     */
    public abstract String getTarget();
}
