/*
 * Connects an AccountRechargeActivity to its views. The constructor looks up each field's view by
 * id in source, casts it, and hooks the ripple layout's click to the activity's charge method.
 * unbind reverses this by clearing every field and the click listener, and it may run only once.
 */
package cn.solvavan.app.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.solvavan.app.widget.MaterialRippleLayout;

import com.belleto.youcab.R;
import com.spi.library.view.ClearableEditText;

public class AccountRechargeActivity_ViewBinding<T extends AccountRechargeActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener from the same view.
   */
  private View rippleView;

  @UiThread
  public AccountRechargeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field name if the id is missing or the view has
    // a different type.
    target.ivAccountrechargeIcon = Utils.findRequiredViewAsType(source, R.id.iv_accountrecharge_icon, "field 'ivAccountrechargeIcon'", ImageView.class);
    target.tvAccountrechargePaymenttype = Utils.findRequiredViewAsType(source, R.id.tv_accountrecharge_paymenttype, "field 'tvAccountrechargePaymenttype'", TextView.class);
    target.etAccountrechargeRechargesum = Utils.findRequiredViewAsType(source, R.id.et_accountrecharge_rechargesum, "field 'etAccountrechargeRechargesum'", ClearableEditText.class);
    target.btnAccountrechargeConfrim = Utils.findRequiredViewAsType(source, R.id.btn_accountrecharge_confrim, "field 'btnAccountrechargeConfrim'", Button.class);
    view = Utils.findRequiredView(source, R.id.ripple_accountrecharge_comfrim, "field 'rippleAccountrechargeComfrim' and method 'charge'");
    target.rippleAccountrechargeComfrim = Utils.castView(view, R.id.ripple_accountrecharge_comfrim, "field 'rippleAccountrechargeComfrim'", MaterialRippleLayout.class);
    rippleView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a single tap reaches charge once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charge(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivAccountrechargeIcon = null;
    target.tvAccountrechargePaymenttype = null;
    target.etAccountrechargeRechargesum = null;
    target.btnAccountrechargeConfrim = null;
    target.rippleAccountrechargeComfrim = null;

    rippleView.setOnClickListener(null);
    rippleView = null;

    this.target = null;
  }
}
