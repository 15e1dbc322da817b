package com.evvavia.model;

/**
 * One row of the language lists: code, display name, speech-recognizer locale, and downed, 1 when
 * its model is on the device.
 */
public class LangUtils {

    private String code;
    private String lang;
    private String micCode;
    private int downed;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getMicCode() {
        return micCode;
    }

    public void setMicCode(String micCode) {
        this.micCode = micCode;
    }

    public int getDowned() {
        return downed;
    }

    public void setDowned(int downed) {
        this.downed = downed;
    }
}
