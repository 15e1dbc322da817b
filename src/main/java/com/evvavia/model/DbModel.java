/*
 * Mutable holder for one saved translation row: an int id and four strings for source language,
 * target language, source text and target text. Each field has a plain getter and setter with no
 * checks, so the id stays 0 and each string stays null until it is set.
 */
package com.evvavia.model;

/**
 * One saved translation, a row of the translator table.
 */
public class DbModel {

    private int id;
    private String srcLang;
    private String tarLang;
    private String srcText;
    private String tarText;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getSrcText() {
        return srcText;
    }

    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    public String getTarText() {
        return tarText;
    }

    public void setTarText(String tarText) {
        this.tarText = tarText;
    }
}
