/*
 * Pairs the message list path with a WebsiteLetterBean parser. The listener, params and request
 * code are forwarded to the superclass, and the model keeps no fields of its own.
 */
package cn.solvavan.app.model;

import cn.solvavan.app.bean.WebsiteLetterBean;

import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.net.BaseCallback;
import commonlibrary.net.DataParser;

/**
 * Description:信息列表
 */

public class WebsiteLetterModel extends AbstractStrPostModel {
    /**
     * 构造方法
     *
     * @param resultListener 回调接口
     * @param params         参数
     * @param requestCode    请求
     */
    public WebsiteLetterModel(BaseCallback resultListener, Object params, int requestCode) {
        super(resultListener, params, requestCode);
    }

    @Override
    public String getUrl() {
        return "rentsvc/message/list";
    }

    @Override
    public DataParser createParser() {
        return new WebsiteLetterParser();
    }


    /**
     * Reads the raw JSON into a WebsiteLetterBean through the inherited getBean and returns the
     * result as Object.
     */
    private class WebsiteLetterParser extends DataParser {
        @Override
        public Object parserData(String json, Gson gson) {
            return getBean(json, gson, WebsiteLetterBean.class);
        }
    }
}
