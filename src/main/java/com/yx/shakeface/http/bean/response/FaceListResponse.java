package com.yx.shakeface.http.bean.response;

import com.yx.shakeface.http.bean.BaseResponse;
import com.yx.shakeface.http.bean.data.FaceListBean;

/**
 * 人脸列表
 */

public class FaceListResponse extends BaseResponse<FaceListBean> {
}
