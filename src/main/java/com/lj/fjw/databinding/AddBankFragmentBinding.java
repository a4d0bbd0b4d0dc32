/*
 * Declares typed handles for the add_bank_fragment views, a bindable UserBankcard slot, and static
 * inflate and bind entry points. Every inflate overload ends in ViewDataBinding.inflateInternal
 * with that layout id, and bind goes through ViewDataBinding.bind. The data binding runtime
 * therefore decides which concrete object comes back. The non-deprecated overloads only fill in
 * DataBindingUtil's default component.
 */
package com.lj.fjw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lj.fjw.R;
import com.lj.fjw.user.mine.UserBankcard;
import com.noober.background.view.BLTextView;

public abstract class AddBankFragmentBinding extends ViewDataBinding {
  @NonNull
  public final EditText edtBankName;

  @NonNull
  public final EditText edtBankType;

  @NonNull
  public final EditText edtName;

  @NonNull
  public final EditText edtNumber;

  @NonNull
  public final ImageView ivBankName;

  @NonNull
  public final ImageView ivBankType;

  @NonNull
  public final BLTextView tvSure;

  /**
   * Written only by the subclass's setViewModel; getViewModel returns null until that has been
   * called.
   */
  @Bindable
  protected UserBankcard mViewModel;

  /**
   * Each view argument is stored in the field of the same name, and _localFieldCount is passed
   * straight to ViewDataBinding.
   */
  protected AddBankFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText edtBankName, EditText edtBankType, EditText edtName, EditText edtNumber,
      ImageView ivBankName, ImageView ivBankType, BLTextView tvSure) {
    super(_bindingComponent, _root, _localFieldCount);
    this.edtBankName = edtBankName;
    this.edtBankType = edtBankType;
    this.edtName = edtName;
    this.edtNumber = edtNumber;
    this.ivBankName = ivBankName;
    this.ivBankType = ivBankType;
    this.tvSure = tvSure;
  }

  public abstract void setViewModel(@Nullable UserBankcard viewModel);

  @Nullable
  public UserBankcard getViewModel() {
    return mViewModel;
  }

  /**
   * When attachToRoot is true the inflated layout is added to root; in either case root supplies
   * the layout params.
   */
  @NonNull
  public static AddBankFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AddBankFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AddBankFragmentBinding>inflateInternal(inflater, R.layout.add_bank_fragment, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the view is never attached and gets no parent layout params.
   */
  @NonNull
  public static AddBankFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AddBankFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AddBankFragmentBinding>inflateInternal(inflater, R.layout.add_bank_fragment, null, false, component);
  }

  public static AddBankFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds only if the view was inflated from add_bank_fragment, since the runtime picks
   * the binding class by layout id.
   */
  @Deprecated
  public static AddBankFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (AddBankFragmentBinding)bind(component, view, R.layout.add_bank_fragment);
  }
}
