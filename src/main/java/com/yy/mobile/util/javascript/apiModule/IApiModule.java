package com.yy.mobile.util.javascript.apiModule;

import android.content.Context;

public interface IApiModule {

    /**
     * 返回 Api 模块的名称
     * @return API 模块名称
     */
    String moduleName();

    /**
     * 处理方法调用请求
     * @param action 请求的方法
     * @param data 额外参数
     * @param cb 回调
     */
    JsInvokeResult invoke(String action, String data, IJSCallback cb);

    /**
     * 销毁 Module，跟随生命周期
     */
    void release();

    interface IBaseApiMethod {
        String methodName();
    }

    @Deprecated
    interface IApiMethod extends IBaseApiMethod {
        String invoke(String data, IJSCallback cb, Context context);
    }

    interface IJSCallback {
        void invokeCallback(String data);
    }

    /**
     * A new instance reports invokeSupport false and invokeResult null until the module sets them.
     */
    class JsInvokeResult {
        /**
         * js invoke 返回结果
         */
        public String invokeResult;
        /**
         * 是否支持 invoke
         */
        public boolean invokeSupport;

        @Override
        public String toString() {
            // An unset invokeResult appears as the text null inside the quotes, because string
            // concatenation renders null that way.
            return "JsInvokeResult{" +
                    "invokeResult='" + invokeResult + '\'' +
                    ", invokeSupport=" + invokeSupport +
                    '}';
        }
    }
}
