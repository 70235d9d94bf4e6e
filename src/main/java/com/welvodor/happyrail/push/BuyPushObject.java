/*
 * Stores one buy push as a Realm object for the message box. The constructor fixes type to "buy"
 * so stored rows carry their kind, and it keeps the other strings as PushMessagingService passes
 * them, null where the push data lacked the key. Only getters follow; no field changes after
 * construction.
 */
package com.welvodor.happyrail.push;

import io.realm.RealmObject;

/**
 * A service (buy) push kept for the message box.
 */
public class BuyPushObject extends RealmObject {
    /**
     * A random UUID string per received push, so repeated pushes with the same content stay
     * separate rows.
     */
    private String id;
    private String type;
    private String message;
    private String url;
    private String mall_code;
    private String mall_name;
    private String product_info;
    private String created_at;

    public BuyPushObject(String id, String message, String url, String mall_code, String mall_name,
                         String product_info, String created_at) {
        this.id = id;
        this.type = "buy";
        this.message = message;
        this.url = url;
        this.mall_code = mall_code;
        this.mall_name = mall_name;
        this.product_info = product_info;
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

    public String getMall_code() {
        return mall_code;
    }

    public String getMall_name() {
        return mall_name;
    }

    public String getProduct_info() {
        return product_info;
    }

    public String getCreated_at() {
        return created_at;
    }
}
