/*
 * Marker type for response payloads, requiring only Java serialization.
 */
package com.yx.shakeface.http.bean;

import java.io.Serializable;

public interface BaseData extends Serializable {
}
