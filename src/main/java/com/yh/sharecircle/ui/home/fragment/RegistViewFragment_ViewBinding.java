/*
 * ButterKnife binding for the registration fragment: the constructor finds each required view by
 * id, casts it and stores it in the fragment's fields. The password icon, the register button and
 * the clear icon get debouncing click listeners that all forward to onViewClicked, which tells
 * them apart by view id. unbind clears those fields and listeners and may be called only once.
 */
package com.yh.sharecircle.ui.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yh.sharecircle.R;

public class RegistViewFragment_ViewBinding implements Unbinder {
  private RegistViewFragment target;

  /**
   * These three views are kept so unbind can remove their click listeners after the fragment's
   * fields have been cleared.
   */
  private View registPswImgView;
  private View registBtView;
  private View etCleanView;

  @UiThread
  public RegistViewFragment_ViewBinding(final RegistViewFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type, naming the field in the message.
    target.registEmailTv = Utils.findRequiredViewAsType(source, R.id.regist_email_tv, "field 'registEmailTv'", EditText.class);
    target.registPswEt = Utils.findRequiredViewAsType(source, R.id.regist_psw_et, "field 'registPswEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.regist_psw_img, "field 'registPswImg' and method 'onViewClicked'");
    target.registPswImg = Utils.castView(view, R.id.regist_psw_img, "field 'registPswImg'", ImageView.class);
    registPswImgView = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
    // handled, so quick double taps reach onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.regist_bt, "field 'registBt' and method 'onViewClicked'");
    target.registBt = Utils.castView(view, R.id.regist_bt, "field 'registBt'", Button.class);
    registBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.registNameTv = Utils.findRequiredViewAsType(source, R.id.regist_name_tv, "field 'registNameTv'", EditText.class);
    target.protocolTv = Utils.findRequiredViewAsType(source, R.id.protocol_tv, "field 'protocolTv'", TextView.class);
    target.rll = Utils.findRequiredViewAsType(source, R.id.rll, "field 'rll'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.et_clean, "field 'etClean' and method 'onViewClicked'");
    target.etClean = Utils.castView(view, R.id.et_clean, "field 'etClean'", ImageView.class);
    etCleanView = view;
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
    RegistViewFragment target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once
    // per bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.registEmailTv = null;
    target.registPswEt = null;
    target.registPswImg = null;
    target.registBt = null;
    target.registNameTv = null;
    target.protocolTv = null;
    target.rll = null;
    target.etClean = null;

    // Removing the listeners stops later clicks from reaching a fragment whose fields are now
    // null.
    registPswImgView.setOnClickListener(null);
    registPswImgView = null;
    registBtView.setOnClickListener(null);
    registBtView = null;
    etCleanView.setOnClickListener(null);
    etCleanView = null;
  }
}
