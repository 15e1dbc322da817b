package com.evvavia.model;

/**
 * One exchange of the conversation: who spoke (regId 0 for the first language, 1 for the second),
 * what was said and its translation, and the codes of the two languages.
 */
public class ConModel {

    private int regId;
    private String speech;
    private String translate;
    private String srcLang;
    private String tarLang;

    public int getRegId() {
        return regId;
    }

    public void setRegId(int regId) {
        this.regId = regId;
    }

    public String getSpeech() {
        return speech;
    }

    public void setSpeech(String speech) {
        this.speech = speech;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public String getTarLang() {
        return tarLang;
    }

    public void setTarLang(String tarLang) {
        this.tarLang = tarLang;
    }
}
