/*
 * Targets the order isAuthentication path and parses the reply as a SendToHomeBean, not the
 * StatusBean most neighbouring models use. The callback, parameters and request code are handed to
 * the superclass.
 */
package cn.solvavan.app.model;

import cn.solvavan.app.bean.SendToHomeBean;

import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.net.BaseCallback;
import commonlibrary.net.DataParser;

/**
 * Description:检测是否认证模型
 *
 */

public class SendToHomeModel extends AbstractStrPostModel {
    /**
     * 构造方法
     *
     * @param resultListener 回调接口
     * @param params         参数
     * @param requestCode    请求
     */
    public SendToHomeModel(BaseCallback resultListener, Object params, int requestCode) {
        super(resultListener, params, requestCode);
    }

    @Override
    public String getUrl() {
        return "rentsvc/order/isAuthentication";
    }

    @Override
    public DataParser createParser() {
        return new SendToHomeParser();
    }

    /**
     * getBean receives SendToHomeBean.class, so the Object result holds that type and callers must
     * cast it.
     */
    private class SendToHomeParser extends DataParser {
        @Override
        public Object parserData(String json, Gson gson) {
            return getBean(json, gson, SendToHomeBean.class);
        }
    }
}
