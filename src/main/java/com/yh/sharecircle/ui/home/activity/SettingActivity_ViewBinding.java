/*
 * Looks up SettingActivity's views by id, stores them in the activity's fields, and sends clicks
 * from six of them to target.onViewClicked. A required view that is missing or of the wrong type
 * fails at once with a message built from the description string. unbind nulls the activity's
 * fields, detaches every click listener it set, and can run only once per binding.
 */
package com.yh.sharecircle.ui.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yh.sharecircle.R;
import com.yh.sharecircle.widget.switchbutton.SwitchButton;

/**
 * One instance serves one target; after unbind it holds no references to the target or its views.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a second unbind is detected.
   */
  private SettingActivity target;

  /**
   * The clickable views are also kept here because unbind nulls the target's fields first and
   * still needs these views to remove their listeners.
   */
  private View btnPreView;

  private View settingUpdatepswLlView;

  private View settingDeleteLlView;

  private View settingFeedbackLlView;

  private View settingUpdataVLlView;

  private View logoutBtView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // With no root given, views are searched from the window's decor view, so the activity's
    // content must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description names both the field and the
    // method so the error says what needed the view.
    view = Utils.findRequiredView(source, R.id.btn_pre, "field 'btnPre' and method 'onViewClicked'");
    // castView checks the found view is a TextView before it is assigned to the field.
    target.btnPre = Utils.castView(view, R.id.btn_pre, "field 'btnPre'", TextView.class);
    btnPreView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the previous one has been
    // handled, so a quick double tap triggers onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six clickable views share onViewClicked, which has to tell them apart by the view
        // passed in.
        target.onViewClicked(p0);
      }
    });
    // Views with no click handler are found and type-checked in a single call and not kept
    // locally, because there is no listener to remove later.
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
    // The required type is the app's own SwitchButton, so the layout must use that widget at this
    // id.
    target.switchButton = Utils.findRequiredViewAsType(source, R.id.switch_button, "field 'switchButton'", SwitchButton.class);
    target.settingUpdatepswTv = Utils.findRequiredViewAsType(source, R.id.setting_updatepsw_tv, "field 'settingUpdatepswTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.setting_updatepsw_ll, "field 'settingUpdatepswLl' and method 'onViewClicked'");
    target.settingUpdatepswLl = Utils.castView(view, R.id.setting_updatepsw_ll, "field 'settingUpdatepswLl'", LinearLayout.class);
    settingUpdatepswLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.settingDeleteTv = Utils.findRequiredViewAsType(source, R.id.setting_delete_tv, "field 'settingDeleteTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.setting_delete_ll, "field 'settingDeleteLl' and method 'onViewClicked'");
    target.settingDeleteLl = Utils.castView(view, R.id.setting_delete_ll, "field 'settingDeleteLl'", LinearLayout.class);
    settingDeleteLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // settingFeedbackLl is the only row bound without a matching text view.
    view = Utils.findRequiredView(source, R.id.setting_feedback_ll, "field 'settingFeedbackLl' and method 'onViewClicked'");
    target.settingFeedbackLl = Utils.castView(view, R.id.setting_feedback_ll, "field 'settingFeedbackLl'", LinearLayout.class);
    settingFeedbackLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.settingUpdataVTv = Utils.findRequiredViewAsType(source, R.id.setting_updatav_tv, "field 'settingUpdataVTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.setting_updatav_ll, "field 'settingUpdataVLl' and method 'onViewClicked'");
    target.settingUpdataVLl = Utils.castView(view, R.id.setting_updatav_ll, "field 'settingUpdataVLl'", LinearLayout.class);
    settingUpdataVLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.logout_bt, "field 'logoutBt' and method 'onViewClicked'");
    target.logoutBt = Utils.castView(view, R.id.logout_bt, "field 'logoutBt'", Button.class);
    logoutBtView = view;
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
    SettingActivity target = this.target;
    // A second unbind fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so even if a later step throws, the binding counts
    // as unbound.
    this.target = null;

    // Nulling the fields stops the activity from holding views after unbinding.
    target.btnPre = null;
    target.headTitle = null;
    target.switchButton = null;
    target.settingUpdatepswTv = null;
    target.settingUpdatepswLl = null;
    target.settingDeleteTv = null;
    target.settingDeleteLl = null;
    target.settingFeedbackLl = null;
    target.settingUpdataVTv = null;
    target.settingUpdataVLl = null;
    target.logoutBt = null;

    // Removing each listener breaks the link from the view back to the target through the
    // anonymous listener that captured it.
    btnPreView.setOnClickListener(null);
    btnPreView = null;
    settingUpdatepswLlView.setOnClickListener(null);
    settingUpdatepswLlView = null;
    settingDeleteLlView.setOnClickListener(null);
    settingDeleteLlView = null;
    settingFeedbackLlView.setOnClickListener(null);
    settingFeedbackLlView = null;
    settingUpdataVLlView.setOnClickListener(null);
    settingUpdataVLlView = null;
    logoutBtView.setOnClickListener(null);
    logoutBtView = null;
  }
}
