/*
 * Defines one balance top-up request. The constructor passes the listener, params and request code
 * to AbstractStrPostModel. getUrl supplies the relative path, and createParser turns the reply
 * text into an OrderPayMentBean.
 */
package cn.solvavan.app.model;

import cn.solvavan.app.bean.OrderPayMentBean;

import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.net.BaseCallback;
import commonlibrary.net.DataParser;

/**
 * Description:账户充值下单（微信或银联），回复为 {@link OrderPayMentBean}
 */
public class EventalSetMoneyModel extends AbstractStrPostModel {
    /**
     * 构造方法
     *
     * @param resultListener 回调接口
     * @param params         参数
     * @param requestCode    请求
     */
    public EventalSetMoneyModel(BaseCallback resultListener, Object params, int requestCode) {
        super(resultListener, params, requestCode);
    }

    @Override
    public String getUrl() {
        return "rentsvc/consumption/payBalance";
    }

    @Override
    public DataParser createParser() {
        return new PayBalanceParser();
    }

    /**
     * A non-static inner class, so each parser holds a reference to its model. getBean maps the
     * whole reply JSON onto OrderPayMentBean with the Gson instance it is given.
     */
    private class PayBalanceParser extends DataParser {
        @Override
        public Object parserData(String json, Gson gson) {
            return getBean(json, gson, OrderPayMentBean.class);
        }
    }
}
