/*
 * Stores one event push as a Realm object for the message box: type is fixed to "event", and id,
 * message, the url to open and the creation time are kept as given, each read through a getter.
 */
package com.welvodor.happyrail.push;

import io.realm.RealmObject;

/**
 * An advertising (event) push kept for the message box.
 */
public class EventPushObject extends RealmObject {
    private String id;
    private String type;
    private String message;
    private String url;
    private String created_at;

    public EventPushObject(String id, String message, String url, String created_at) {
        this.id = id;
        this.type = "event";
        this.message = message;
        this.url = url;
        this.created_at = created_at;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getCreated_at() {
        return created_at;
    }
}
