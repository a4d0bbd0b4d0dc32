/*
 * Binds a UserBankcard to four text fields in both directions. executeBindings copies bank, stype,
 * bname and cnumber into the EditTexts, and four text watchers write edits back through the
 * matching setters. setViewModel and invalidateAll record pending work as bits in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the object's lock and
 * picks its steps from them: bit 0x1 means the view model reference changed, and bit 0x2 means a
 * full rebind that also attaches the watchers.
 */
package com.lj.fjw.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lj.fjw.BR;
import com.lj.fjw.R;
import com.lj.fjw.user.mine.UserBankcard;

public class AddBankFragmentBindingImpl extends AddBankFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id rather than by binding tag, each mapped to its slot in the bindings
        // array (6, 7 and 8); tagged views in the layout fill the other slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_bank_name, 6);
        sViewsWithIds.put(R.id.iv_bank_type, 7);
        sViewsWithIds.put(R.id.tv_sure, 8);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    // Inverse Binding Event Handlers
    private InverseBindingListener edtBankNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write edtBankName's text back to viewModel.bank
            String bank = TextViewBindingAdapter.getTextString(edtBankName);
            UserBankcard viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setBank(bank);
            }
        }
    };
    private InverseBindingListener edtBankTypeandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write edtBankType's text back to viewModel.stype
            String stype = TextViewBindingAdapter.getTextString(edtBankType);
            UserBankcard viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setStype(stype);
            }
        }
    };
    private InverseBindingListener edtNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write edtName's text back to viewModel.bname
            String bname = TextViewBindingAdapter.getTextString(edtName);
            UserBankcard viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setBname(bname);
            }
        }
    };
    private InverseBindingListener edtNumberandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write edtNumber's text back to viewModel.cnumber
            String cnumber = TextViewBindingAdapter.getTextString(edtNumber);
            UserBankcard viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setCnumber(cnumber);
            }
        }
    };

    /**
     * Collects the layout's nine views into an array, which the private constructor then hands out
     * to the fields.
     */
    public AddBankFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private AddBankFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order follows the layout, not field order: slot 2 is edtName, 3 is edtNumber, 4 is
        // edtBankName and 5 is edtBankType.
        super(bindingComponent, root, 0
            , (EditText) bindings[4]
            , (EditText) bindings[5]
            , (EditText) bindings[2]
            , (EditText) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (com.noober.background.view.BLTextView) bindings[8]
            );
        // Clears the tags that mapBindings read to locate these views.
        this.edtBankName.setTag(null);
        this.edtBankType.setTag(null);
        this.edtName.setTag(null);
        this.edtNumber.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Tags the root with this binding, then invalidateAll replaces the field's initial
        // all-ones flags with 0x2 to schedule a first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 is dropped; that loses nothing,
                // because 0x2 alone passes the 0x3 test and re-reads the view model.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from any setViewModel or invalidateAll call until executeBindings clears
            // the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than the viewModel variable's is reported as not set by returning false.
        if (BR.viewModel == variableId) {
            setViewModel((com.lj.fjw.user.mine.UserBankcard) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    /**
     * Stores the reference before setting bit 0x1; a null model is accepted and blanks the four
     * fields on the next pass.
     */
    public void setViewModel(@Nullable com.lj.fjw.user.mine.UserBankcard ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners of this binding about the change; requestRebind schedules
        // executeBindings instead of binding immediately.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields registered, changes inside UserBankcard never trigger a rebind,
        // so only a new setViewModel or invalidateAll refreshes the fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags in one locked step, so bits set by another thread during
        // this pass survive for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelBank = null;
        java.lang.String viewModelStype = null;
        java.lang.String viewModelCnumber = null;
        com.lj.fjw.user.mine.UserBankcard viewModel = mViewModel;
        java.lang.String viewModelBname = null;

        // Example: after setViewModel alone the flags are 0x1, so the read and setText blocks run
        // and the watcher block (0x2) is skipped. After invalidateAll the flags are 0x2, so all
        // three run.
        if ((dirtyFlags & 0x3L) != 0) {



                // read viewModel != null
                boolean ViewModelJavaLangObjectNull = false;
                // read viewModel
                ViewModelJavaLangObjectNull = (viewModel) != (null);
            // With a null view model all four strings stay null, and the fields are given null
            // text.
            if (ViewModelJavaLangObjectNull) {


                // read viewModel.bank
                viewModelBank = viewModel.getBank();
                // read viewModel.stype
                viewModelStype = viewModel.getStype();
                // read viewModel.cnumber
                viewModelCnumber = viewModel.getCnumber();
                // read viewModel.bname
                viewModelBname = viewModel.getBname();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // On a full pass the text is set before the watchers below are attached, so the first
            // fill does not fire the write-back listeners.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtBankName, viewModelBank);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtBankType, viewModelStype);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtName, viewModelBname);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtNumber, viewModelCnumber);
        }
        // Watchers are attached only on a full rebind; swapping the view model keeps the existing
        // ones, since they look up mViewModel at each change.
        if ((dirtyFlags & 0x2L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtBankName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, com.lj.fjw.databinding.AddBankFragmentBindingImpl.this.edtBankNameandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtBankType, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, com.lj.fjw.databinding.AddBankFragmentBindingImpl.this.edtBankTypeandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, com.lj.fjw.databinding.AddBankFragmentBindingImpl.this.edtNameandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtNumber, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, com.lj.fjw.databinding.AddBankFragmentBindingImpl.this.edtNumberandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
