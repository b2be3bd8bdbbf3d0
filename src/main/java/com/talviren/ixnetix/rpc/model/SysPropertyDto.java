/*
 * Holds one system setting as a key/value pair of Strings plus its id and its add and update
 * times. It does not extend BaseDto and never parses the value.
 */
package com.talviren.ixnetix.rpc.model;

/**
 * 系统配置
 */
public class SysPropertyDto {
    private String addTime; // 添加时间
    private Integer id; // id
    private String keyWord; // 键
    private String updateTime; // 修改时间
    /**
     * Always a String, so a number or a flag stored here has to be converted by whoever reads it,
     * and that reader must also handle null.
     */
    private String value; // 值

    public String getAddTime() {
        return addTime;
    }

    public Integer getId() {
        return id;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getValue() {
        return value;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
