/*
 * Pairs the customer morePayRecords path with a parser that yields a SolvavanMoneyBean. The
 * listener, params and request code pass unchanged to the superclass.
 */
package cn.solvavan.app.model;

import cn.solvavan.app.bean.SolvavanMoneyBean;

import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.net.BaseCallback;
import commonlibrary.net.DataParser;

public class YiWeiMoneyModel extends AbstractStrPostModel {
    /**
     * 构造方法
     *
     * @param resultListener 回调接口
     * @param params         参数
     * @param requestCode    请求
     */
    public YiWeiMoneyModel(BaseCallback resultListener, Object params, int requestCode) {
        super(resultListener, params, requestCode);
    }

    @Override
    public String getUrl() {
        return "rentsvc/customer/morePayRecords";
    }

    @Override
    public DataParser createParser() {
        return new MoneyRecordsParser();
    }

    /**
     * A new instance is built by createParser on each call; it hands the raw JSON and Gson to
     * getBean with SolvavanMoneyBean.class and returns that bean as Object.
     */
    private class MoneyRecordsParser extends DataParser {
        @Override
        public Object parserData(String json, Gson gson) {
            return getBean(json, gson, SolvavanMoneyBean.class);
        }
    }
}
