package cn.solvavan.app.model;

import cn.solvavan.app.bean.AuthenticationBean;

import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.parser.DataParser;

public class AuthenticationModel extends AbstractStrPostModel {
    @Override
    public String getEndpoint() {
        return "wangqin/order/isAuthentication";
    }

    @Override
    public DataParser getParser() {
        // Returns a fresh parser on each call; none is cached.
        return new AuthenticationParser();
    }

    protected AuthenticationModel() {
        super(null, null, 0);
    }



    private class AuthenticationParser extends DataParser {
        @Override
        public Object parserData(String data, Gson gson) {
            // Parses the response text into an AuthenticationBean with the supplied Gson.
            return getBean(data, gson, AuthenticationBean.class);
        }
    }
}
