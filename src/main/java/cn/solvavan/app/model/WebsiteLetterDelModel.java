/*
 * Pairs the message deleteAll path with a DelWebsiteBean parser. The listener, params and request
 * code go to the superclass unchanged.
 */
package cn.solvavan.app.model;

import cn.solvavan.app.bean.DelWebsiteBean;

import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.net.BaseCallback;
import commonlibrary.net.DataParser;

/**
 * Description:删除全部信息
 */

public class WebsiteLetterDelModel extends AbstractStrPostModel {

    /**
     * 构造方法
     *
     * @param resultListener 回调接口
     * @param params         参数
     * @param requestCode    请求
     */
    public WebsiteLetterDelModel(BaseCallback resultListener, Object params, int requestCode) {
        super(resultListener, params, requestCode);
    }

    @Override
    public String getUrl() {
        return "rentsvc/message/deleteAll";
    }

    @Override
    public DataParser createParser() {
        return new DelWebsiteParser();
    }

    /**
     * Each createParser call returns a new DelWebsiteParser, which reads the raw JSON into a
     * DelWebsiteBean through getBean and returns it as Object for the caller to cast.
     */
    private class DelWebsiteParser extends DataParser {
        @Override
        public Object parserData(String json, Gson gson) {
            return getBean(json, gson, DelWebsiteBean.class);
        }
    }
}
