/*
 * Pairs the customer identityMessage path with a parser that produces a UserInfoTokenBean. The
 * superclass receives the listener, params and request code, and this class adds only the path and
 * the parser.
 */
package cn.solvavan.app.model;

import cn.solvavan.app.bean.UserInfoTokenBean;

import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.net.BaseCallback;
import commonlibrary.net.DataParser;

/**
 * Description:身份认证信息
 */

public class UserInfoTokenModel extends AbstractStrPostModel {
    /**
     * 构造方法
     *
     * @param resultListener 回调接口
     * @param params         参数
     * @param requestCode    请求
     */
    public UserInfoTokenModel(BaseCallback resultListener, Object params, int requestCode) {
        super(resultListener, params, requestCode);
    }

    @Override
    public String getUrl() {
        return "rentsvc/customer/identityMessage";
    }

    @Override
    public DataParser createParser() {
        return new UserInfoTokenParser();
    }

    /**
     * One parser is made per createParser call, and the Object it returns is a UserInfoTokenBean
     * that callers cast.
     */
    private class UserInfoTokenParser extends DataParser {
        @Override
        public Object parserData(String json, Gson gson) {
            return getBean(json, gson, UserInfoTokenBean.class);
        }
    }


}
