/*
 * Connects UpdatePswActivity's annotated fields to views found under a source view, by default the
 * window's decor view. Clicks on the back and submit views go to onViewClicked through debouncing
 * listeners. unbind reverses this by clearing the target's fields and both click listeners, and it
 * can run only once.
 */
package com.yh.sharecircle.ui.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yh.sharecircle.R;

public class UpdatePswActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind. A null value marks the binding as already released.
   */
  private UpdatePswActivity target;

  /**
   * Kept so that unbind can remove the click listener set on this view.
   */
  private View btnPreView;

  private View updatePswBtView;

  @UiThread
  public UpdatePswActivity_ViewBinding(UpdatePswActivity target) {
    // Searches from the decor view, so setContentView must have run before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdatePswActivity_ViewBinding(final UpdatePswActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the id is not in the layout. castView then
    // checks that the view is a TextView.
    view = Utils.findRequiredView(source, R.id.btn_pre, "field 'btnPre' and method 'onViewClicked'");
    target.btnPre = Utils.castView(view, R.id.btn_pre, "field 'btnPre'", TextView.class);
    btnPreView = view;
    // The debouncing listener drops rapid repeat clicks before passing the click to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
    target.passwordOldEt = Utils.findRequiredViewAsType(source, R.id.password_old_et, "field 'passwordOldEt'", EditText.class);
    target.passwordNewEt = Utils.findRequiredViewAsType(source, R.id.password_new_et, "field 'passwordNewEt'", EditText.class);
    target.passwordConfirmEt = Utils.findRequiredViewAsType(source, R.id.password_confirm_et, "field 'passwordConfirmEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.update_psw_bt, "field 'updatePswBt' and method 'onViewClicked'");
    target.updatePswBt = Utils.castView(view, R.id.update_psw_bt, "field 'updatePswBt'", Button.class);
    updatePswBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdatePswActivity target = this.target;
    // A second call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnPre = null;
    target.headTitle = null;
    target.passwordOldEt = null;
    target.passwordNewEt = null;
    target.passwordConfirmEt = null;
    target.updatePswBt = null;

    // Removing the listeners drops their references to the activity held by these views.
    btnPreView.setOnClickListener(null);
    btnPreView = null;
    updatePswBtView.setOnClickListener(null);
    updatePswBtView = null;
  }
}
