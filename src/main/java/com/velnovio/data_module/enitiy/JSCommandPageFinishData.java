package com.velnovio.data_module.enitiy;

/**
 * 网页请求关闭页面 (命令 8) 的数据: 要关闭的目标页面
 */
public class JSCommandPageFinishData {
    private String target;

    public String getTarget() {
        return target;
    }

    public String component1() {
        return target;
    }
}
