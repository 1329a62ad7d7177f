/*
 * Supplies a request path and a parser that turns the response string into an AuthenticationBean
 * with Gson, and passes the callback, params and request code unchanged to the base class.
 */
package cn.solvavan.app.model;

import cn.solvavan.app.bean.AuthenticationBean;

import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.net.BaseCallback;
import commonlibrary.net.DataParser;

public class AuthenticationModel extends AbstractStrPostModel {
    @Override
    public String getUrl() {
        return "wangqin/order/isAuthentication";
    }

    @Override
    public DataParser createParser() {
        // Each call builds a fresh parser instance.
        return new AuthenticationParser();
    }

    public AuthenticationModel(BaseCallback resultListener, Object params, int requestCode) {
        super(resultListener, params, requestCode);
    }



    /**
     * As a non-static inner class, each parser keeps a reference to its enclosing model.
     */
    private class AuthenticationParser extends DataParser {
        @Override
        public Object parserData(String data, Gson gson) {
            return getBean(data, gson, AuthenticationBean.class);
        }
    }
}
