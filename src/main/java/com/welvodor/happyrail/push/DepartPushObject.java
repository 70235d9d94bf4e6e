/*
 * Stores one depart push as a Realm object for the message box: type is fixed to "depart", and
 * only id, message and creation time are kept, each read through a getter.
 */
package com.welvodor.happyrail.push;

import io.realm.RealmObject;

/**
 * A 15-minutes-after-departure (depart) push kept for the message box.
 */
public class DepartPushObject extends RealmObject {
    private String id;
    private String type;
    private String message;
    private String created_at;

    public DepartPushObject(String id, String message, String created_at) {
        this.id = id;
        this.type = "depart";
        this.message = message;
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

    public String getCreated_at() {
        return created_at;
    }
}
