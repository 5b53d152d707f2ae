/*
 * Pairs a raw response body with its numeric HTTP status and judges success from the status's
 * hundreds digit.
 */
package com.zalnovo.sparc.imsbyod.domain.service.base.response;

public class ResponseWrapper {
    private int mStatus = 0;
    private String mPayload = "";
    public ResponseWrapper(String payload, int status) {
        mStatus = status;
        mPayload = payload;
    }

    public final int getStatus() {
        return mStatus;
    }

    public final String getPayload() {
        return mPayload;
    }

    public final boolean isSuccess() {
        boolean result = false;
        // Integer division picks the class: 204 gives 2, so true; 404 gives 4, so false; 0, 99 or
        // 600 fall to default and stay false. Only 200 to 299 count as success.
        switch (mStatus / 100) {
            case 1://1XX 信息，请求收到，继续处理
                result = false;
                break;
            case 2:// 2XX 成功，行为被成功地接受、理解和采纳
                result = true;
                break;
            case 3:// 3XX 重定向，为了完成请求，必须进一步执行的动作
                result = false;
                break;
            case 4:// 4XX 客户端错误，请求包含语法错误或者请求无法实现
                result = false;
                break;
            case 5:// 5XX 服务器错误，服务器不能实现一种明显无效的请求
                result = false;
                break;
            default:
                break;
        }

        return result;
    }

}
