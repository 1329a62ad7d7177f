/*
 * Binds the customer sendValidateCode path to a StatusBean parser. The model holds no state of its
 * own, so everything request-specific comes in through the constructor's params.
 */
package cn.solvavan.app.model;

import cn.solvavan.app.bean.StatusBean;

import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.net.BaseCallback;
import commonlibrary.net.DataParser;

/**
 * Description:发送验证码
 *
 */

public class SendValidateCodeModel extends AbstractStrPostModel {
    /**
     * 构造方法
     *
     * @param resultListener 回调接口
     * @param params         参数
     * @param requestCode    请求
     */
    public SendValidateCodeModel(BaseCallback resultListener, Object params, int requestCode) {
        super(resultListener, params, requestCode);
    }

    @Override
    public String getUrl() {
        return "rentsvc/customer/sendValidateCode";
    }

    @Override
    public DataParser createParser() {
        return new SendValidateCodeParser();
    }


    /**
     * A new instance is built by each createParser call, and it reads the raw JSON into a
     * StatusBean through the inherited getBean.
     */
    private class SendValidateCodeParser extends DataParser {
        @Override
        public Object parserData(String json, Gson gson) {
            return getBean(json, gson, StatusBean.class);
        }
    }
}
