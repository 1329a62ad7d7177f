/*
 * Shows the user's coupons in two tabs, cash (type 1) and special (type 2). onCreate binds the
 * views and calls queryCouponList. That shows a waiting dialog and, when a token exists, submits a
 * CouponListRequest whose callback stores both coupon lists. updateView recolours the tabs and
 * hands the chosen list to updateCouponList, which sets a new CouponAdapter or falls back to the
 * empty view. showEmptyView, showFailedView and updateView each show one of the list, empty layout
 * and failed layout, hide the other two and dismiss the waiting dialog, all through runOnUiThread.
 */
package com.belleto.youcab;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.youcab.api.model.Coupon;
import com.belleto.youcab.api.model.CouponListResult;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.request.CouponListRequest;

import java.util.ArrayList;

public class CouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 代替抵用券的类型
     */
    private static final int CASH_COUPON_TYPE = 1;

    /**
     * 特殊活动抵用券的类型
     */
    private static final int SPECIAL_COUPON_TYPE = 2;

    /**
     * 返回按钮
     */
    private ImageView actionBack;

    /**
     * 标题
     */
    private TextView actionTitle;

    /**
     * 抵用券列表
     */
    private ListView couponList;

    /**
     * 代替抵用券底部游标
     */
    private View cashCouponBottomLine;

    /**
     * 代替抵用券容器
     */
    private RelativeLayout cashCouponLayout;

    /**
     * 代替抵用券文本
     */
    private TextView cashCouponTab;

    /**
     * 特殊抵用券的容器
     */
    private RelativeLayout specialCouponLayout;

    /**
     * 特殊抵用券的底部游标
     */
    private View specialCouponBottomLine;

    /**
     * 特殊抵用券的文本
     */
    private TextView specialCouponTab;

    /**
     * 显示失败理由的控件容器
     */
    private LinearLayout failedLayout;

    /**
     * 失败标题
     */
    private TextView failedTitle;

    /**
     * 失败理由
     */
    private TextView failedMessage;

    /**
     * 显示空的布局
     */
    private LinearLayout emptyLayout;

    /**
     * 代替抵用券的集合
     */
    private ArrayList<Coupon> cashCoupons;

    /**
     * 特殊抵用券的集合
     */
    private ArrayList<Coupon> specialCoupons;

    /**
     * 初始化数据
     */
    private void queryCouponList() {
        // The dialog is shown before the token check, and each path in this method and its
        // callback dismisses it through one of the three view methods.
        showWaitingDialog();
        String ticket = AppPrefs.getInstance().getToken();
        // With no stored token, no request is made and the empty view is shown rather than a
        // failure.
        if (TextUtils.isEmpty(ticket)) {
            showEmptyView();
            return;
        }
        // The callback touches views only through the runOnUiThread wrappers below.
        RequestDispatcher.submit(new CouponListRequest(ticket, new ResponseCallback<CouponListResult>() {
            @Override
            public void onResponse(ApiRequest request, CouponListResult response, ApiError error) {
                // An error other than SUCCESS means the request itself failed and shows the
                // network texts. Only response code "0" fills the lists; any other code shows the
                // server texts.
                if (error.getResultCode() != ResultCode.SUCCESS) {
                    showFailedView(getString(R.string.net_failed_title), getString(R.string.net_failed_desc_text));
                    return;
                }
                if ("0".equals(response.getStatus())) {
                    // The cash coupons fill the cash tab and the special coupons the special tab. The cash
                    // tab is always shown first after a load.
                    cashCoupons = response.getCashCoupons();
                    specialCoupons = response.getSpecialCoupons();
                    updateView(CASH_COUPON_TYPE);
                } else {
                    showFailedView(getString(R.string.server_failed_title), getString(R.string.server_failed_desc_text));
                }
            }
        }));
    }

    /**
     * 显示空视图
     */
    private void showEmptyView() {
        // Used both for a missing token and for a tab whose list is null or empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
                couponList.setVisibility(View.GONE);
                failedLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 显示失败的视图
     */
    private void showFailedView(final String title, final String msg) {
        // Callers pass either the network pair or the server pair of string resources as title and
        // msg.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
                couponList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.VISIBLE);
                failedTitle.setText(title);
                failedMessage.setText(msg);
            }
        });
    }

    /**
     * 更新优惠券列表
     *
     * @param couponInfos 优惠券列表
     * @param couponType  优惠券类型
     */
    private void updateCouponList(ArrayList<Coupon> couponInfos, int couponType) {
        // cashCoupons and specialCoupons stay null until a response with status "0". A null list
        // is treated like an empty one, so choosing a tab before then shows the empty view.
        if (couponInfos == null || couponInfos.size() <= 0) {

            showEmptyView();
            return;
        }
        // A new adapter is built on every call; it holds the list by reference and the type that
        // picks which amount view each row shows.
        couponList.setAdapter(new CouponAdapter(couponInfos, couponType));
    }

    /**
     * 更新视图
     *
     * @param couponType 抵用券类型
     */
    private void updateView(final int couponType) {
        // The list is made visible first; if the chosen list is empty, updateCouponList then calls
        // showEmptyView, which hides it again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
                emptyLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.GONE);
                couponList.setVisibility(View.VISIBLE);
                // The chosen tab gets main_color for its line and text, and the other gets a white
                // line and auxiliary_black_color text. Any other type value changes only the
                // visibility above.
                switch (couponType) {

                    case CASH_COUPON_TYPE:
                        cashCouponBottomLine.setBackgroundColor(getResources().getColor(R.color.main_color));
                        cashCouponTab.setTextColor(getResources().getColor(R.color.main_color));
                        specialCouponBottomLine.setBackgroundColor(getResources().getColor(R.color.white));
                        specialCouponTab.setTextColor(getResources().getColor(R.color.auxiliary_black_color));
                        updateCouponList(cashCoupons, couponType);
                        break;
                    case SPECIAL_COUPON_TYPE:
                        specialCouponBottomLine.setBackgroundColor(getResources().getColor(R.color.main_color));
                        specialCouponTab.setTextColor(getResources().getColor(R.color.main_color));
                        cashCouponBottomLine.setBackgroundColor(getResources().getColor(R.color.white));
                        cashCouponTab.setTextColor(getResources().getColor(R.color.auxiliary_black_color));
                        updateCouponList(specialCoupons, couponType);
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        actionBack = (ImageView) findViewById(R.id.action_back);
        actionBack.setOnClickListener(this);

        actionTitle = (TextView) findViewById(R.id.action_title);
        actionTitle.setText(R.string.coupon_activity_title);

        cashCouponLayout = (RelativeLayout) findViewById(R.id.cash_coupon_layout);
        cashCouponBottomLine = findViewById(R.id.cash_coupon_bottom_line);
        cashCouponTab = (TextView) findViewById(R.id.cash_coupon_tab);
        cashCouponLayout.setOnClickListener(this);

        specialCouponLayout = (RelativeLayout) findViewById(R.id.special_coupon_layout);
        specialCouponBottomLine = findViewById(R.id.special_coupon_bottom_line);
        specialCouponTab = (TextView) findViewById(R.id.special_coupon_tab);
        specialCouponLayout.setOnClickListener(this);

        couponList = (ListView) findViewById(R.id.coupon_list);

        failedLayout = (LinearLayout) findViewById(R.id.failed_layout);
        failedTitle = (TextView) findViewById(R.id.failed_title);
        failedMessage = (TextView) findViewById(R.id.failed_message);

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // Called once per onCreate. Tab clicks in onClick only redraw from the lists already
        // fetched and send no new request.
        queryCouponList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.action_back:
                finish();
                break;

            case R.id.cash_coupon_layout:
                updateView(CASH_COUPON_TYPE);
                break;
            case R.id.special_coupon_layout:
                updateView(SPECIAL_COUPON_TYPE);
                break;
        }
    }

    /**
     * 优惠券列表的Adapter
     */
    private class CouponAdapter extends BaseAdapter {

        private ArrayList<Coupon> couponInfos;

        private int couponType;

        private CouponAdapter(ArrayList<Coupon> couponInfos, int couponType) {
            this.couponInfos = couponInfos;
            this.couponType = couponType;
        }

        /**
         * 现金抵用券的显示
         */
        private CharSequence getCouponAmount(String moneyRMB) {
            // Enlarges the part from the first '.' to the end to 24 dp. Example: '12.50' gives
            // endString '.50'; indexOf finds it at 2, so the span covers 2 to 5. It is called only
            // when the amount contains '.', and the second indexOf returns the same position as
            // the first.
            String endString = moneyRMB.substring(moneyRMB.indexOf("."), moneyRMB.length());
            Logger.logError("sampleuser", "endString =>" + endString);
            SpannableStringBuilder ssb = new SpannableStringBuilder(moneyRMB);
            int fromIndex = moneyRMB.indexOf(endString);
            int toIndex = fromIndex + endString.length();
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(24, true);
            ssb.setSpan(absoluteSizeSpan, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ssb;
        }

        @Override
        public int getCount() {
            // Never zero in practice, since updateCouponList builds an adapter only for a
            // non-empty list.
            return couponInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return couponInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A new view and ViewHolder are made only when convertView is null; otherwise the
            // holder stored as the tag is reused, so every field below must be set for each row.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.coupon_adapter, null);
                viewHolder = new ViewHolder();

                viewHolder.specialCouponDerate = (TextView) convertView.findViewById(R.id.special_coupon_derate);
                viewHolder.cashCouponDerate = (LinearLayout) convertView.findViewById(R.id.cash_coupon_derate);
                viewHolder.cashCouponAmount = (TextView) convertView.findViewById(R.id.cash_coupon_amount);
                viewHolder.cashCouponUnit = (TextView) convertView.findViewById(R.id.cash_coupon_unit);
                viewHolder.couponTitle = (TextView) convertView.findViewById(R.id.coupon_title);
                viewHolder.couponUseCondition = (TextView) convertView.findViewById(R.id.coupon_use_condition);
                viewHolder.couponExpire = (TextView) convertView.findViewById(R.id.coupon_expire);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both derate views are set on every call because a recycled row keeps the visibility
            // from its last use.
            if (couponType == CASH_COUPON_TYPE) {
                viewHolder.specialCouponDerate.setVisibility(View.GONE);
                viewHolder.cashCouponDerate.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cashCouponDerate.setVisibility(View.GONE);
                viewHolder.specialCouponDerate.setVisibility(View.VISIBLE);
            }

            final Coupon couponInfo = couponInfos.get(position);
            String moneyRMB = couponInfo.getAmount();
            // The amount goes to both views; only the one made visible above is seen.
            viewHolder.specialCouponDerate.setText(moneyRMB);

            // Amounts with a '.' get the 24 dp span from getCouponAmount; others are shown as
            // given.
            if (moneyRMB.contains(".")) {
                viewHolder.cashCouponAmount.setText(getCouponAmount(moneyRMB));
            } else {
                viewHolder.cashCouponAmount.setText(moneyRMB);
            }

            viewHolder.cashCouponUnit.setText(couponInfo.getUnit());
            viewHolder.couponTitle.setText(couponInfo.getTitle());
            viewHolder.couponUseCondition.setText(couponInfo.getCondition());
            viewHolder.couponExpire.setText(couponInfo.getExpiry());

            return convertView;
        }

        /**
         * Holds the row's views so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {
            TextView specialCouponDerate;
            LinearLayout cashCouponDerate;
            TextView cashCouponAmount;
            TextView cashCouponUnit;
            TextView couponTitle;
            TextView couponUseCondition;
            TextView couponExpire;
        }
    }
}
