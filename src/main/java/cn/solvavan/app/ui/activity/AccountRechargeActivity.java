/*
 * Lets the user top up a balance by WeChat or UnionPay. The payment type arrives as the intent
 * extra "type", and the typed amount is cleaned and checked. A signed request then goes out
 * through EventalSetMoneyModel, with the payment type doubling as its request code. loadNetData
 * uses that code to choose the WeChat PayReq path or the UnionPay transaction-number path. Results
 * come back through onActivityResult or as a SuccessBean on EventBus, and both post a MoneyBean
 * built from rechargeAmount, the state shared between the click handler and those result paths.
 */
package cn.solvavan.app.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belleto.youcab.BaseActivity;
import cn.solvavan.app.bean.MoneyBean;
import cn.solvavan.app.bean.OrderPayMentBean;
import cn.solvavan.app.bean.SuccessBean;
import cn.solvavan.app.model.EventalSetMoneyModel;
import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.user.LoginActivity;
import cn.solvavan.app.util.AmountChecker;
import cn.solvavan.app.util.RequestSigner;
import cn.solvavan.app.widget.MaterialRippleLayout;

import com.belleto.youcab.R;
import com.spi.library.view.ClearableEditText;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import commonlibrary.application.BaseApplication;
import commonlibrary.event.EventBus;
import commonlibrary.net.BaseCallback;
import commonlibrary.volley.RequestMap;

/**
 * 账户充值，包括微信充值和银联充值。
 */
public class AccountRechargeActivity extends BaseActivity implements BaseCallback {
    @BindView(R.id.et_accountrecharge_rechargesum)
    ClearableEditText etAccountrechargeRechargesum;
    @BindView(R.id.btn_accountrecharge_confrim)
    Button btnAccountrechargeConfrim;
    @BindView(R.id.tv_accountrecharge_paymenttype)
    TextView tvAccountrechargePaymenttype;
    @BindView(R.id.iv_accountrecharge_icon)
    ImageView ivAccountrechargeIcon;
    @BindView(R.id.ripple_accountrecharge_comfrim)
    MaterialRippleLayout rippleAccountrechargeComfrim;

    /**
     * Both icons are loaded once in onCreate and swapped into ivAccountrechargeIcon by
     * updatePaymentView.
     */
    private Drawable wxIcon;
    private Drawable unionPayIcon;
    /**
     * Created lazily on the first WeChat payment and reused afterwards, so it stays registered
     * with the app id from that first response.
     */
    private IWXAPI wxApi;
    /**
     * Values 1, 2 and 3 select the paymentType sent to the server, and 2 and 3 also drive the view
     * and the response handling. A value of -1 means the type extra was missing.
     */
    private int paymentType = 0;
    /**
     * Compared with requestCode in onActivityResult, which ignores results carrying any other
     * code.
     */
    private final int resultRequestCode = 1;
    /**
     * The last amount submitted by charge, with any ¥ removed; both result handlers parse it again
     * to build the MoneyBean.
     */
    private String rechargeAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_recharge);
        ButterKnife.bind(this);
        // This is paired with unregister in onDestroy, so onEvent can receive SuccessBean posts
        // while the activity is alive.
        EventBus.getDefault().register(this);
        wxIcon = getResources().getDrawable(R.drawable.icon_weixin_recharge);
        unionPayIcon = getResources().getDrawable(R.drawable.icon_charge_unipay);
        paymentType = getIntent().getIntExtra("type", -1);
        // A missing extra (-1) or 0 skips this and keeps the layout's default label and icon; 1
        // passes the check, but updatePaymentView has no case for it.
        if (paymentType > 0) {
            updatePaymentView();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 发起充值 请求，
     *
     * @param amount 充值金额
     */
    protected void requestRecharge(String amount) {
        String customerId = AppPrefs.getInstance().getPhoneNumber();
        // With no stored phone number there is no customer id, so the user is sent to login and no
        // request is made.
        if (customerId.isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        RequestMap params = new RequestMap();
        params.setShowNetDialog(this);
        params.put("customerId", customerId);
        params.put("orderPrice", amount);
        // Any other type, including -1, sends no paymentType field at all.
        switch (paymentType) {
            case 1:
                params.put("paymentType", "1");
                break;
            case 2: //微信支付
                params.put("paymentType", "2");
                break;
            case 3: //银联支付
                params.put("paymentType", "3");
                break;
            default:
        }
        // The signature is computed over the map as it stands at this point, so the token key
        // added next is not part of what it signs.
        String secKey = RequestSigner.sign("rentsvc/consumption/payBalance", params);
        params.put("token", secKey);
        // loadNetData switches on this same number, 2 for WeChat and 3 for UnionPay; a type-1
        // reply matches neither case.
        new EventalSetMoneyModel(this, params, paymentType);
    }

    private void updatePaymentView() {
        switch (paymentType) {
            case 2:
                tvAccountrechargePaymenttype.setText("微信充值");
                ivAccountrechargeIcon.setImageDrawable(wxIcon);
                break;
            case 3:
                tvAccountrechargePaymenttype.setText("银联充值");

                ivAccountrechargeIcon.setImageDrawable(unionPayIcon);
                break;

        }
    }

    @OnClick(R.id.ripple_accountrecharge_comfrim)
    public void charge(View v) {
        // For example, an input of ¥50 becomes 50 before the empty and validity checks.
        rechargeAmount = etAccountrechargeRechargesum.getText().toString();
        if (rechargeAmount.contains("¥")) {
            rechargeAmount = rechargeAmount.replace("¥", "");
        }

        if (!TextUtils.isEmpty(rechargeAmount)) {
            // An amount that fails AmountChecker is dropped here; this method sends no request and
            // shows no toast for it.
            if (AmountChecker.isValidAmount(rechargeAmount)) {
                requestRecharge(rechargeAmount);
            }
        } else {
            toast("请输入充值金额");
        }

    }

    @Override
    public void loadNetData(Object response, int requestCode) {
        // Stays null for request codes other than 2 and 3, which fall through the switch
        // untouched.
        OrderPayMentBean data = null;
        switch (requestCode) {
            case 2:
                data = (OrderPayMentBean) response;
                // Only the reply code string 10000 continues to payment; any other code ends here
                // silently.
                if (data.getCode().equals("10000")) {
                    startWeChatPay(data);
                }
                break;
            case 3://银联
                data = (OrderPayMentBean) response;
                if (data.getCode().equals("10000")) {
                    // The UnionPay transaction number must be non-empty before the payment SDK is
                    // launched.
                    String transNo = data.getData().getTn();
                    if (!TextUtils.isEmpty(transNo)) {
                        startUnionPay(transNo);
                    } else {
                        toast("银联充值失败");
                    }
                }

                break;
        }
    }

    /**
     * 处理银联支付
     *
     * @param tn 交易流水号
     */
    private void startUnionPay(String tn) {
        String mMode = "";
        if (BaseApplication.isDebug)
            mMode = "01"; // 开发环境
        else
            mMode = "00"; // 正式环境

        UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, mMode);
    }

    /**
     * 处理微信支付请求
     *
     * @param data 支付订单数据
     */
    private void startWeChatPay(OrderPayMentBean data) {
        OrderPayMentBean.DataEntity mapData = data.getData();
        if (mapData != null) {
            String wxAppId = mapData.getAppid();

            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(this, null);
                wxApi.registerApp(wxAppId);
            }
            // Payment goes ahead only when the installed WeChat reports an API level at or above
            // Build.PAY_SUPPORTED_SDK_INT.
            boolean isPaySupported = wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
            if (isPaySupported) {
                String amount = mapData.getAmount();
                String nonceStr = mapData.getNoncestr();
                String orderId = mapData.getOrderId();
                String orderNo = mapData.getOrderSn();
                String partnerId = mapData.getPartnerid();
                String prepayId = mapData.getPrepayid();
                String sign = mapData.getSign();
                String timeStamp = mapData.getTimestamp();
                // Falls back to Sign=WXPay when the server sends no wx_package value.
                String packageValue = "Sign=WXPay";
                if (!TextUtils.isEmpty(mapData.getWx_package()))
                    packageValue = mapData.getWx_package();

                PayReq request = new PayReq();

                request.appId = wxAppId;
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.extData = "recharge";
                request.packageValue = packageValue;
                request.sign = sign;
                wxApi.sendReq(request);
                // Closes as soon as the request goes to WeChat, without waiting for WeChat's
                // outcome.
                finish();
            } else {
                toast("请您下载支持充值的微信版本");
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == resultRequestCode) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // pay_result is compared case-insensitively with success, fail and cancel; any
                // other value shows nothing.
                String code = bundle.getString("pay_result");
                if (code.equalsIgnoreCase("success")) {
                    MoneyBean moneyBean = new MoneyBean();
                    if (isNotEmpty(rechargeAmount)) {
                        try {
                            // Integer.parseInt accepts only whole numbers, so 50 posts 50, while
                            // 12.5 throws and the catch posts 0 instead.
                            moneyBean.setCountMoney(Integer.parseInt(rechargeAmount));
                            EventBus.getDefault().post(moneyBean);
                        } catch (Exception ex) {
                            moneyBean.setCountMoney(0);
                            EventBus.getDefault().post(moneyBean);
                        }
                    }
                    toast(" 充值成功！ ");
                } else if (code.equalsIgnoreCase("fail")) {
                    toast(" 充值失败！ ");
                } else if (code.equalsIgnoreCase("cancel")) {
                    toast(" 你已取消了本次的充值！ ");
                }
            }
        }
    }

    /**
     * Handles SuccessBean posts from EventBus. On success it publishes a MoneyBean with the same
     * whole-number parse and 0 fallback as onActivityResult. It does nothing when no amount was
     * entered.
     */
    public void onEvent(SuccessBean eventModel) {
        MoneyBean moneyBean = new MoneyBean();
        if (eventModel.isSuccess()) {
            if (isNotEmpty(rechargeAmount)) {
                try {
                    moneyBean.setCountMoney(Integer.parseInt(rechargeAmount));
                    EventBus.getDefault().post(moneyBean);
                } catch (Exception ex) {
                    moneyBean.setCountMoney(0);
                    EventBus.getDefault().post(moneyBean);
                }
            }
        }
    }
}
