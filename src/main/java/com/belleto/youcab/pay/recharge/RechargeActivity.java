/*
 * Shows the user's balance and a list of recharge amounts, and pays for the chosen amount through
 * one of two pay options. Each start registers with UserManager and fetches user info; success
 * shows the balance, then loads the payment list from RechargeManager into the adapter. The
 * recharge button sends the selected payment id either to AliPay, whose order string is paid with
 * Alipay's PayTask and confirmed with the server, or to RechargeManager, which starts payment
 * itself. The adapter stays null until the list loads. Any successful payment fetches user info
 * again, repeating the chain.
 */
package com.belleto.youcab.pay.recharge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.R;
import com.belleto.youcab.api.model.Payment;
import com.belleto.youcab.api.model.UserInfo;
import com.belleto.youcab.ServerConfig;
import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.pay.alipay.AliPay;
import com.belleto.youcab.pay.alipay.AliPayInfoListener;
import com.belleto.youcab.pay.alipay.AliPayResultListener;
import com.belleto.youcab.pay.order.view.PayOrderActivity;
import com.belleto.youcab.record.trade.TradeRecordListActivity;
import com.belleto.youcab.user.PaymentListAdapter;
import com.belleto.youcab.user.WebViewActivity;
import com.belleto.youcab.util.AliPayResult;
import com.belleto.youcab.util.CommonUtils;
import com.belleto.youcab.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Map;

public class RechargeActivity extends BaseActivity implements com.belleto.youcab.user.UserInfoListener {
	private ImageView actionBack;
	private TextView actionRight;
	private TextView actionTitle;
	private TextView toast;
	private LinearLayout successLayout;
	private TextView myBalance;
	private ListViewForScrollView paymentListView;
	private RelativeLayout wxPayLayout;
	private CheckBox wxPayCB;
	private RelativeLayout aliPayLayout;
	private CheckBox aliPayCB;
	private CheckBox readRechargeProtocolCheckbox;
	private TextView readRechargeProtocolText;
	private Button rechargeBtn;
	private LinearLayout failedLayout;
	private TextView failedTitle;
	private TextView failedMessage;
	private Button btnRetry;

	private PaymentListAdapter adapter;
	/**
	 * Read from the intent extra; when true, leaving by the back key or the back icon opens
	 * PayOrderActivity before finishing.
	 */
	private boolean isFromPayOrder;
	/**
	 * 1 for the wx pay option and 4 for the Alipay option; the recharge button routes only these
	 * two values.
	 */
	private int payType;// 支付方式
	/**
	 * Message code that aliPay uses to hand the PayTask result to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);

		isFromPayOrder = getIntent().getBooleanExtra("isFromPayOrder", false);

		actionBack = (ImageView) findViewById(R.id.action_back);
		actionBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFromPayOrder) {
					startActivity(new Intent(RechargeActivity.this,
							PayOrderActivity.class));
					finish();
				} else {
					finish();
				}
			}
		});

		actionTitle = (TextView) findViewById(R.id.action_title);
		actionTitle.setText(R.string.trade_mode_recharge);

		actionRight = (TextView) findViewById(R.id.action_right);
		actionRight.setVisibility(View.VISIBLE);
		actionRight.setText(R.string.personal_center_transaction_record);
		actionRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RechargeActivity.this,
						TradeRecordListActivity.class));
			}
		});

		toast = (TextView) findViewById(R.id.toast);
		successLayout = (LinearLayout) findViewById(R.id.success_layout);

		myBalance = (TextView) findViewById(R.id.my_balance);
		// Amounts of 0 stay shown until user info and the payment list arrive.
		myBalance.setText(getString(R.string.my_balance_text, "0"));
		paymentListView = (ListViewForScrollView) findViewById(R.id.payment_list);
		paymentListView.setFocusable(false);
		wxPayLayout = (RelativeLayout) findViewById(R.id.wx_pay_layout);
		wxPayCB = (CheckBox) findViewById(R.id.cb_pay_wx);
		// Starts on 1, the value the wx pay option sets, so the wx route is used until the Alipay
		// option is tapped.
		payType = 1;
		aliPayLayout = (RelativeLayout) findViewById(R.id.ali_pay_layout);
		aliPayCB = (CheckBox) findViewById(R.id.cb_pay_ali);

		readRechargeProtocolCheckbox = (CheckBox) findViewById(R.id.read_recharge_protocol_checkbox);
		readRechargeProtocolText = (TextView) findViewById(R.id.read_recharge_protocol_text);
		readRechargeProtocolText.setText(getRechargeProtocolText());
		rechargeBtn = (Button) findViewById(R.id.recharge_btn);
		rechargeBtn.setText(getString(R.string.recharge_btn_text, "0"));
		failedLayout = (LinearLayout) findViewById(R.id.failed_layout);

		failedTitle = (TextView) findViewById(R.id.failed_title);
		failedMessage = (TextView) findViewById(R.id.failed_message);
		btnRetry = (Button) findViewById(R.id.btn_retry);

		btnRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network the tap does nothing; otherwise the whole load restarts from
				// user info.
				if (CommonUtils.isNetworkAvailable()) { // 网络可用
					getUserInfo();
				}
			}
		});

		paymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// adapter is null until onListSuccess has run, so taps before the list
						// loads are ignored; a selected row puts its amount on the button.
						if (adapter != null) {
							adapter.setSelectPosition(position);
							adapter.notifyDataSetChanged();
							Payment rechargeInfo = adapter.getRechargeInfo();
							rechargeBtn.setText(getString(R.string.recharge_btn_text, 
									CommonUtils.formatFloatNoZero(rechargeInfo.getMoney())));
						}
					}
				});

		wxPayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both checkboxes are set here so that only one option shows as checked.
				payType = 1;
				aliPayCB.setChecked(false);
				wxPayCB.setChecked(true);
			}
		});

		aliPayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payType = 4;
				wxPayCB.setChecked(false);
				aliPayCB.setChecked(true);
			}
		});

		// The stored agreement flag is reset to true on every create; onListSuccess reads it to
		// decide whether the button starts enabled.
		AppPrefs.getInstance().setChecked(true);
		readRechargeProtocolCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stored as well as applied, so the choice also holds when onListSuccess sets the
				// button state after a reload.
				AppPrefs.getInstance().setChecked(isChecked);
				if (isChecked) {
					rechargeBtn.setEnabled(true);
				} else {
					rechargeBtn.setEnabled(false);
				}
			}

		});

		// 充值协议
		readRechargeProtocolText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RechargeActivity.this,
						WebViewActivity.class);
				intent.putExtra("webView", 1); // 充值协议
				startActivity(intent);
			}
		});

		// 立即充值支付
		rechargeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a loaded list there is no payment to charge, so the network error tip is
				// shown instead; the waiting dialog opened here is closed by the query callbacks.
				if (adapter != null) {
					showWaitingDialog();
					Payment rechargeInfo = adapter.getRechargeInfo();
					// payType 4 asks AliPay for an order string, answered in
					// queryAliPayInfoListener; payType 1 asks RechargeManager, answered in
					// paymentProgressListener.
					if (payType == 4) {
						AliPay.getInstance().queryPayInfo(rechargeInfo.getPaymentId(), 0.0F,
								payType, 2, queryAliPayInfoListener);
					} else if (payType == 1) {
						RechargeManager.getInstance().queryPayInfo(payType, rechargeInfo.getPaymentId());
					}
				} else {
					CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the listener set in getPaymentList so RechargeManager stops calling into this
		// destroyed activity.
		RechargeManager.getInstance().clearListener();
	}

	private void getPaymentList() {
		// The listener is set before the query so the list result reaches paymentProgressListener.
		RechargeManager.getInstance().setListener(paymentProgressListener);
		RechargeManager.getInstance().queryPaymentList();
	}

	/**
	 * Handles the RechargeManager callbacks, both for the payment list and for a payType 1
	 * payment.
	 */
	private RechargeListener paymentProgressListener = new RechargeListener() {
		@Override
		public void onQueryInfoSuccess() {
			// The pay info is ready, so RechargeManager starts the payment with the current
			// payType.
			RechargeManager.getInstance().startPay(payType);
			dismissWaitingDialog();
		}

		@Override
		public void onListFail(String message) {
			dismissWaitingDialog();
			showFailLayout(getString(R.string.server_failed_title),
					getString(R.string.server_failed_desc_text));
		}

		@Override
		public void onListSuccess(final ArrayList<Payment> paymentList) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissWaitingDialog();
					adapter = new PaymentListAdapter(RechargeActivity.this,
							paymentList);
					paymentListView.setAdapter(adapter);
					// The button shows the amount of the adapter's current selection.
					rechargeBtn.setText(getString(R.string.recharge_btn_text,
							CommonUtils.formatFloatNoZero(adapter.getRechargeInfo().getMoney())));
					// The enabled state follows the stored agreement flag rather than reading the
					// checkbox.
					if (AppPrefs.getInstance().isChecked()) {
						rechargeBtn.setEnabled(true);
					} else {
						rechargeBtn.setEnabled(false);
					}
				}
			});
		}

		@Override
		public void onPaySuccess() {
			// 支付成功，更新用户的余额显示
			CommonUtils.showFloatingTip(toast, getString(R.string.recharge_success));
			// Fetches user info again, which refreshes the balance and reloads the list.
			getUserInfo();
		}

		@Override
		public void onQueryInfoFail(String message) {
			dismissWaitingDialog();
			CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
		}

		@Override
		public void onPayFail(String message) {
			dismissWaitingDialog();
			// Only the exact message "user cancel" gets the cancel tip; any other message gets the
			// general failure tip.
			if (message.equals("user cancel")) {
				CommonUtils.showFloatingTip(toast, getString(R.string.recharge_cancel));
			} else {
				CommonUtils.showFloatingTip(toast, getString(R.string.recharge_fail));
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same route as the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromPayOrder) {
				startActivity(new Intent(RechargeActivity.this,
						PayOrderActivity.class));
				finish();
			} else {
				finish();
			}
		}
		return false;
	}

	private void getUserInfo() {
		// The dialog is closed in onUserInfoUpdateFail, or after success once the payment list
		// call returns.
		showWaitingDialog();
		com.belleto.youcab.user.UserManager.getInstance().updateUserInfo();
	}

	private void updateView(float balance) {
		// The Runnable is posted so this can be called from a UserManager callback; when it runs,
		// the failed layout is hidden and the success layout shown.
		ServerConfig.getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				failedLayout.setVisibility(View.GONE);
				successLayout.setVisibility(View.VISIBLE);
				myBalance.setText(getString(R.string.my_balance_text, CommonUtils.formatFloatNoZero(balance)));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with removeListener in onStop, so user info updates reach this activity only
		// while it is started; every start fetches user info again.
		com.belleto.youcab.user.UserManager.getInstance().addListener(this);
		if (CommonUtils.isNetworkAvailable()) { // 网络可用
			getUserInfo();
		} else {
			showFailLayout(getString(R.string.pay_failed_title),
					getString(R.string.pay_failed_desc_text));
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		com.belleto.youcab.user.UserManager.getInstance().removeListener(this);
	}

	@Override
	public void onUserInfoUpdateSuccess(UserInfo info) {
		// The balance is shown first and the list loaded second, so each list load follows a fresh
		// user info result.
		updateView(info.getBalance());
		getPaymentList();
	}

	@Override
	public void onUserInfoUpdateFail(final String errorCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissWaitingDialog();
				// Error code "666" selects the network failure texts; any other code selects the
				// server failure texts.
				if (errorCode.equals("666")) {
					showFailLayout(getString(R.string.net_failed_title),
							getString(R.string.net_failed_desc_text));
				} else {
					showFailLayout(getString(R.string.server_failed_title),
							getString(R.string.server_failed_desc_text));
				}
			}
		});
	}

	/**
	 * Swaps the success layout for the failed one; runOnUiThread lets listener callbacks call this
	 * from any thread.
	 */
	private void showFailLayout(final String errorTitle, final String desc) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				successLayout.setVisibility(View.GONE);
				failedLayout.setVisibility(View.VISIBLE);
				failedTitle.setText(errorTitle);
				failedMessage.setText(desc);
			}
		});
	}

	@Override
	protected void onNetDisConnected() {
		super.onNetDisConnected();
		CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
	}

	@Override
	protected void onNetReConnected() {
		super.onNetReConnected();
		// A null adapter means the list never loaded, so reconnecting restarts the load; once the
		// list is loaded, nothing is fetched again.
		if (adapter == null) {
			getUserInfo();
		}
	}

	private CharSequence getRechargeProtocolText() {
		String text = getString(R.string.recharge_protocol_text_all);
		String needSetColorText = getString(R.string.recharge_protocol_text);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// ForegroundColorSpan 为文字前景色
		int start = text.indexOf(needSetColorText);
		int end = start + needSetColorText.length();
		ForegroundColorSpan protocolSpan = new ForegroundColorSpan(
				getResources().getColor(R.color.link_color));
		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span out of the color.
		builder.setSpan(protocolSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
	
	/**
	 * 支付宝支付业务
	 */
	private void aliPay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// payV2 runs Alipay's checkout and returns its result map when it finishes; the
				// map is sent to mHandler to be handled on the handler's thread.
				PayTask alipay = new PayTask(RechargeActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created without a Looper, so it binds to the thread that builds the activity, and
	 * handleMessage can update views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				AliPayResult aliPayResult = new AliPayResult(
						(Map<String, String>) msg.obj);
				String resultStatus = aliPayResult.getResultStatus();
				// Status 6001 ends the flow locally with the cancel tip; every other status,
				// success included, is confirmed by asking the server through queryPayResult.
				if (TextUtils.equals(resultStatus, "6001")) {
					// "您取消了支付"
					dismissWaitingDialog();
					CommonUtils.showFloatingTip(toast, getString(R.string.pay_cancel_remind));
				} else {
					// 其余结果向服务端查询支付结果
					showWaitingDialog();
					AliPay.getInstance().queryPayResult(2, queryAliPayResultListener);
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Server-side result of an Alipay recharge; on success it shows the tip and fetches user info
	 * again.
	 */
	private AliPayResultListener queryAliPayResultListener = new AliPayResultListener() {

		@Override
		public void onPaySuccess() {
			dismissWaitingDialog();
			runOnUiThread(new Runnable() {
				public void run() {
					CommonUtils.showFloatingTip(toast, getString(R.string.recharge_success));
					getUserInfo();
				}
			});
		}

		@Override
		public void onPayFail(String resultStatus) {
			dismissWaitingDialog();
			// Statuses -1, 2 and 3 show the order failure tip, status 1 offers the retry dialog,
			// and any other status only closes the waiting dialog.
			switch (resultStatus) {
			case "-1":
			case "2":
			case "3":
				runOnUiThread(new Runnable() {
					public void run() {
						CommonUtils.showFloatingTip(toast, getString(R.string.pay_order_fail_remind));
					}
				});
				break;
			case "1":
				runOnUiThread(new Runnable() {
					public void run() {
						showRetryQueryDialog();
					}
				});
				break;
			}
		}
	};

	/**
	 * The positive button repeats the server query with the same listener, so another status 1
	 * opens this dialog again; cancelling only closes it.
	 */
	private void showRetryQueryDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.common_remind_title)
				.setMessage(R.string.retry_query_pay_restul_message)
				.setPositiveButton(R.string.retry_query_pay_restul_positive_btn,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 查询支付宝支付结果
								showWaitingDialog();
								AliPay.getInstance().queryPayResult(2, queryAliPayResultListener);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Result of asking for the Alipay order string; an empty or null string ends after closing the
	 * dialog, otherwise aliPay starts the checkout.
	 */
	private AliPayInfoListener queryAliPayInfoListener = new AliPayInfoListener() {

		@Override
		public void onQueryInfoSuccess(String orderInfo) {
			dismissWaitingDialog();
			if (!TextUtils.isEmpty(orderInfo)) {
				aliPay(orderInfo);
			}
		}

		@Override
		public void onQueryInfoFail(String errorCode) {
			dismissWaitingDialog();
			// Only the code "net error" gets the network tip; all other codes show the parameter
			// failure tip.
			switch (errorCode) {
			case "net error":
				CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
				break;
			default:
				CommonUtils.showFloatingTip(toast, getString(R.string.order_get_param_fail));
				break;
			}
		}
	};
}
