/*
 * Looks up the WebView and ProgressBar by id in source and assigns them to the activity's fields,
 * failing with the quoted field name if either is missing or of another type. unbind clears both
 * fields and throws if the bindings were already cleared.
 */
package cn.solvavan.app.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belleto.youcab.R;

public class AgreeMentActivity_ViewBinding<T extends AgreeMentActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AgreeMentActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.progress = null;

    this.target = null;
  }
}
