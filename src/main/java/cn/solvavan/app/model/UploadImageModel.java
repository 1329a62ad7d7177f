/*
 * Unlike the string-post models beside it, this one extends AbstractUpLoaderPostModel. It points
 * at the rentsvc/upload path and reads the reply as an UploaderImageBean.
 */
package cn.solvavan.app.model;

import cn.solvavan.app.bean.UploaderImageBean;

import com.google.gson.Gson;

import commonlibrary.model.AbstractUpLoaderPostModel;
import commonlibrary.net.BaseCallback;
import commonlibrary.net.DataParser;

public class UploadImageModel extends AbstractUpLoaderPostModel {
    /**
     * 构造方法
     *
     * @param resultListener 回调接口
     * @param params         参数
     * @param requestCode    请求
     */
    public UploadImageModel(BaseCallback resultListener, Object params, int requestCode) {
        super(resultListener, params, requestCode);
    }

    @Override
    public String getUrl() {
        return "rentsvc/upload";
    }

    @Override
    public DataParser createParser() {
        return new UploadImageParser();
    }

    /**
     * getBean is given UploaderImageBean.class, so the parsed reply comes back as that bean inside
     * the Object result.
     */
    private class UploadImageParser extends DataParser {
        @Override
        public Object parserData(String json, Gson gson) {
            return getBean(json, gson, UploaderImageBean.class);
        }
    }
}
