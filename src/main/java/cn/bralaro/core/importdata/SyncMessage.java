/*
 * Carries the new phone's request to the old phone as plain fields that Gson writes to JSON and
 * reads back. Setters serve the sender and is-getters serve the receiver. The field names are the
 * JSON keys, so renaming one changes what both phones must agree on.
 */
package cn.bralaro.core.importdata;

import com.google.gson.Gson;

/**
 * What the new phone asks of the old phone: who it is and one flag per category. toString() is its
 * JSON, which the old phone's MessengerHandler reads back with fromJson.
 */
public class SyncMessage {
    private String code;
    private String ip;
    private String nickname;
    /**
     * An unset category flag stays false, so that category is not requested.
     */
    private boolean contact;
    private boolean sms;
    private boolean phonecall;
    private boolean photos;
    private boolean videos;
    private boolean audios;
    private boolean app;

    public static SyncMessage fromJson(String json) {
        return new Gson().fromJson(json, new SyncMessageType().getType());
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setContact(boolean contact) {
        this.contact = contact;
    }

    public void setSms(boolean sms) {
        this.sms = sms;
    }

    public void setPhonecall(boolean phonecall) {
        this.phonecall = phonecall;
    }

    public void setPhotos(boolean photos) {
        this.photos = photos;
    }

    public void setVideos(boolean videos) {
        this.videos = videos;
    }

    public void setAudios(boolean audios) {
        this.audios = audios;
    }

    public void setApp(boolean app) {
        this.app = app;
    }

    public boolean isContact() {
        return contact;
    }

    public boolean isSms() {
        return sms;
    }

    public boolean isPhonecall() {
        return phonecall;
    }

    public boolean isPhotos() {
        return photos;
    }

    public boolean isVideos() {
        return videos;
    }

    public boolean isAudios() {
        return audios;
    }

    public boolean isApp() {
        return app;
    }

    @Override
    public String toString() {
        // By default Gson skips null fields, so an unset code, ip or nickname is left out of the
        // JSON rather than written as null.
        return new Gson().toJson(this);
    }
}
