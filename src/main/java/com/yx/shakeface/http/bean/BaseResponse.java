/*
 * Generic response wrapper that pairs a header object with a typed payload; success means a header
 * is present and its code equals 200.
 */
package com.yx.shakeface.http.bean;

/**
 * 后台最普通的返回对象
 * http数据返回封装类
 */

public class BaseResponse<T extends BaseData> {

    private static final int CODE_SUCCESS = 200;

    protected T b;
    protected BaseHeader h;

    public BaseHeader getH() {
        return h;
    }

    public void setH(BaseHeader h) {
        this.h = h;
    }

    public T getData() {
        return b;
    }

    public void setData(T b) {
        this.b = b;
    }

    public boolean isSuccess() {
        // A missing header counts as failure, so no null check is needed before reading the code.
        return h != null && CODE_SUCCESS == h.getCode();
    }


}
