/*
 * Generic reply envelope whose body type T is chosen per request; only the body has a getter.
 */
package com.yx.shakeface.http.responsebean;

import com.yx.shakeface.http.bean.BaseHeader;

/**
 * A server reply: header h, body b.
 */
public class BaseResponseBean<T> {

    private BaseHeader h;
    private T b;

    public T getB() {
        return b;
    }
}
