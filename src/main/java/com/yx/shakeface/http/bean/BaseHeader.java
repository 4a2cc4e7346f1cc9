/*
 * Status part of a server reply, read through getCode.
 */
package com.yx.shakeface.http.bean;

/**
 * The header of a server reply; code 200 means success.
 */
public class BaseHeader {

    private int code;

    public int getCode() {
        return code;
    }
}
