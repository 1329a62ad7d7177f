/*
 * Pairs the message detail path with a parser that yields a WebsiteLetterDetailBean. The
 * constructor forwards the listener, params and request code, and the overrides supply the rest.
 */
package cn.solvavan.app.model;

import cn.solvavan.app.bean.WebsiteLetterDetailBean;

import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.net.BaseCallback;
import commonlibrary.net.DataParser;

/**
 * Description:系统信息详情数据
 */

public class WebsiteDelListModel extends AbstractStrPostModel {

    /**
     * 构造方法
     *
     * @param resultListener 回调接口
     * @param params         参数
     * @param requestCode    请求
     */
    public WebsiteDelListModel(BaseCallback resultListener, Object params, int requestCode) {
        super(resultListener, params, requestCode);
    }

    @Override
    public String getUrl() {
        return "rentsvc/message/detail";
    }

    @Override
    public DataParser createParser() {
        return new WebsiteLetterDetailParser();
    }

    /**
     * This parser calls getBean with WebsiteLetterDetailBean.class and returns the result as
     * Object for the caller to cast.
     */
    private class WebsiteLetterDetailParser extends DataParser {
        @Override
        public Object parserData(String json, Gson gson) {
            return getBean(json, gson, WebsiteLetterDetailBean.class);
        }
    }
}
