/*
 * Declares typed handles for the post_activity views, a bindable PostViewModel slot, and static
 * inflate and bind entry points. The subclass constructor hands in eight EditTexts, three
 * ImageViews, a sortable nine-photo layout, two TextViews and four BLTextViews, which are kept as
 * final fields. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.post_activity, and bind goes through ViewDataBinding.bind. The non-deprecated overloads
 * pass DataBindingUtil's default component.
 */
package com.lj.fjw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.lj.fjw.R;
import com.lj.fjw.merchant.mine.PostViewModel;
import com.noober.background.view.BLTextView;

public abstract class PostActivityBinding extends ViewDataBinding {
  @NonNull
  public final EditText edtAddressDetail;

  @NonNull
  public final EditText edtArea;

  @NonNull
  public final EditText edtCellName;

  @NonNull
  public final EditText edtRentMoney;

  @NonNull
  public final EditText edtRentRate;

  @NonNull
  public final EditText edtRoomMoney;

  @NonNull
  public final EditText edtTitle;

  @NonNull
  public final EditText edtZjnx;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivVideo;

  @NonNull
  public final BGASortableNinePhotoLayout snplMomentAddPhotos;

  @NonNull
  public final TextView tvDecorationStatus;

  @NonNull
  public final TextView tvPayStatus;

  @NonNull
  public final BLTextView tvPost;

  @NonNull
  public final BLTextView tvRoomNum;

  @NonNull
  public final BLTextView tvTingNum;

  @NonNull
  public final BLTextView tvWeiNum;

  /**
   * Changed only through the subclass's setViewModel; getViewModel returns null until it is set.
   */
  @Bindable
  protected PostViewModel mViewModel;

  /**
   * Each view argument is stored in the field of the same name, and _localFieldCount goes
   * unchanged to ViewDataBinding.
   */
  protected PostActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText edtAddressDetail, EditText edtArea, EditText edtCellName, EditText edtRentMoney,
      EditText edtRentRate, EditText edtRoomMoney, EditText edtTitle, EditText edtZjnx,
      ImageView ivAdd, ImageView ivDelete, ImageView ivVideo,
      BGASortableNinePhotoLayout snplMomentAddPhotos, TextView tvDecorationStatus,
      TextView tvPayStatus, BLTextView tvPost, BLTextView tvRoomNum, BLTextView tvTingNum,
      BLTextView tvWeiNum) {
    super(_bindingComponent, _root, _localFieldCount);
    this.edtAddressDetail = edtAddressDetail;
    this.edtArea = edtArea;
    this.edtCellName = edtCellName;
    this.edtRentMoney = edtRentMoney;
    this.edtRentRate = edtRentRate;
    this.edtRoomMoney = edtRoomMoney;
    this.edtTitle = edtTitle;
    this.edtZjnx = edtZjnx;
    this.ivAdd = ivAdd;
    this.ivDelete = ivDelete;
    this.ivVideo = ivVideo;
    this.snplMomentAddPhotos = snplMomentAddPhotos;
    this.tvDecorationStatus = tvDecorationStatus;
    this.tvPayStatus = tvPayStatus;
    this.tvPost = tvPost;
    this.tvRoomNum = tvRoomNum;
    this.tvTingNum = tvTingNum;
    this.tvWeiNum = tvWeiNum;
  }

  public abstract void setViewModel(@Nullable PostViewModel viewModel);

  @Nullable
  public PostViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * When attachToRoot is true the inflated layout is added to root; in either case root supplies
   * the layout params.
   */
  @NonNull
  public static PostActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PostActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PostActivityBinding>inflateInternal(inflater, R.layout.post_activity, root, attachToRoot, component);
  }

  /**
   * With no parent, the inflated view is not attached and receives no parent layout params.
   */
  @NonNull
  public static PostActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PostActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PostActivityBinding>inflateInternal(inflater, R.layout.post_activity, null, false, component);
  }

  /**
   * Uses the default component, then defers to the deprecated overload below.
   */
  public static PostActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds only if the view came from post_activity, since the runtime chooses the binding
   * class by layout id.
   */
  @Deprecated
  public static PostActivityBinding bind(@NonNull View view, @Nullable Object component) {
    return (PostActivityBinding)bind(component, view, R.layout.post_activity);
  }
}
