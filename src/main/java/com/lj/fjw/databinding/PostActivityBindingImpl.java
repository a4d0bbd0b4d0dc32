/*
 * Keeps the post-listing form's views in step with a PostViewModel in both directions. The view
 * model's three LiveData sources are observed under local ids 0, 1 and 2: the room being posted,
 * the post type and the post status. A change to any of them, a new view model or a full
 * invalidation sets bits in mDirtyFlags and asks for a rebind. executeBindings then takes and
 * clears those bits, recomputes only the values those bits cover and writes them into the views.
 * In the other direction, text watchers installed on the first pass call the inverse listeners,
 * which copy each edited text back into the current PostRooms value.
 */
package com.lj.fjw.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.lj.fjw.BR;
import com.lj.fjw.R;
import com.lj.fjw.merchant.mine.PostRooms;
import com.lj.fjw.merchant.mine.PostStatus;
import com.lj.fjw.merchant.mine.PostType;
import com.lj.fjw.merchant.mine.PostViewModel;
import com.lj.fjw.util.ConvertUtils;

public class PostActivityBindingImpl extends PostActivityBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings has no include slots to resolve.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // tv_post carries an id but no binding expression; listing it here gives it slot 25 of the
        // bindings array, from which it reaches the base constructor among the BLTextView
        // arguments.
        sViewsWithIds.put(R.id.tv_post, 25);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Like mboundView0, each of these views is taken once in the constructor from the bindings
     * slot its suffix names, and is never reassigned.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    /**
     * Remarks box, two-way bound through its own inverse listener and enabled only while the form
     * is editable.
     */
    @NonNull
    private final com.noober.background.view.BLEditText mboundView15;
    /**
     * Shows the price label, which switches between the rent-rate and rent-money titles by post
     * type.
     */
    @NonNull
    private final android.widget.TextView mboundView18;
    /**
     * Visible only when the post type is Housing.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView22;
    /**
     * Developers box, two-way bound the same way as the remarks box.
     */
    @NonNull
    private final android.widget.EditText mboundView23;
    /**
     * Shows the type title, room_title for Housing and rent_title for any other type.
     */
    @NonNull
    private final android.widget.TextView mboundView6;
    /**
     * Shares the Housing-only visibility with mboundView22 and edtRentRate.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView9;
    // Inverse Binding Event Handlers
    private InverseBindingListener edtAddressDetailandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Runs after each edit once its watcher is installed by the 0x10 block of
            // executeBindings. The chain of null checks means an edit made while there is no view
            // model, no postRoom LiveData or no PostRooms value is dropped, not stored.
            String text = TextViewBindingAdapter.getTextString(edtAddressDetail);
            PostViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<PostRooms> viewModelPostRoom = viewModel.getPostRoom();
                if (viewModelPostRoom != null) {
                    PostRooms viewModelPostRoomValue = viewModelPostRoom.getValue();
                    if (viewModelPostRoomValue != null) {
                        // Changes the object held by the LiveData in place rather than through
                        // setValue.
                        viewModelPostRoomValue.setDetailAdress(text);
                    }
                }
            }
        }
    };
    private InverseBindingListener edtAreaandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same null-check path as the address listener, but the text is parsed to a Double
            // with ConvertUtils before it is stored. It is shown again through
            // convertDoubleToString, so the box displays the stored number, not the raw
            // keystrokes, after the next room rebind.
            String text = TextViewBindingAdapter.getTextString(edtArea);
            PostViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<PostRooms> viewModelPostRoom = viewModel.getPostRoom();
                if (viewModelPostRoom != null) {
                    PostRooms viewModelPostRoomValue = viewModelPostRoom.getValue();
                    if (viewModelPostRoomValue != null) {
                        ConvertUtils.convertStringToDouble(text);
                        viewModelPostRoomValue.setBuildArea(ConvertUtils.convertStringToDouble(text));
                    }
                }
            }
        }
    };
    /**
     * Stores the cell name text unchanged by the same path as the address listener.
     */
    private InverseBindingListener edtCellNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(edtCellName);
            PostViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<PostRooms> viewModelPostRoom = viewModel.getPostRoom();
                if (viewModelPostRoom != null) {
                    PostRooms viewModelPostRoomValue = viewModelPostRoom.getValue();
                    if (viewModelPostRoomValue != null) {
                        viewModelPostRoomValue.setCellName(text);
                    }
                }
            }
        }
    };
    /**
     * Stores the rent box into expectPrice. The room money listener writes the same property and
     * both boxes display expectPrice, so the box edited last decides the stored price.
     */
    private InverseBindingListener edtRentMoneyandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(edtRentMoney);
            PostViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<PostRooms> viewModelPostRoom = viewModel.getPostRoom();
                if (viewModelPostRoom != null) {
                    PostRooms viewModelPostRoomValue = viewModelPostRoom.getValue();
                    if (viewModelPostRoomValue != null) {
                        viewModelPostRoomValue.setExpectPrice(text);
                    }
                }
            }
        }
    };
    /**
     * Parses the rate box to a Double and stores it as cash. The binding shows it back as
     * cashString.
     */
    private InverseBindingListener edtRentRateandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(edtRentRate);
            PostViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<PostRooms> viewModelPostRoom = viewModel.getPostRoom();
                if (viewModelPostRoom != null) {
                    PostRooms viewModelPostRoomValue = viewModelPostRoom.getValue();
                    if (viewModelPostRoomValue != null) {
                        ConvertUtils.convertStringToDouble(text);
                        viewModelPostRoomValue.setCash(ConvertUtils.convertStringToDouble(text));
                    }
                }
            }
        }
    };
    /**
     * Writes expectPrice exactly as the rent money listener does.
     */
    private InverseBindingListener edtRoomMoneyandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(edtRoomMoney);
            PostViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<PostRooms> viewModelPostRoom = viewModel.getPostRoom();
                if (viewModelPostRoom != null) {
                    PostRooms viewModelPostRoomValue = viewModelPostRoom.getValue();
                    if (viewModelPostRoomValue != null) {
                        viewModelPostRoomValue.setExpectPrice(text);
                    }
                }
            }
        }
    };
    /**
     * Stores the title text unchanged.
     */
    private InverseBindingListener edtTitleandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(edtTitle);
            PostViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<PostRooms> viewModelPostRoom = viewModel.getPostRoom();
                if (viewModelPostRoom != null) {
                    PostRooms viewModelPostRoomValue = viewModelPostRoom.getValue();
                    if (viewModelPostRoomValue != null) {
                        viewModelPostRoomValue.setTitle(text);
                    }
                }
            }
        }
    };
    /**
     * Parses the box with convertStringToInt and stores the result through setZjnf. It is shown
     * back through convertIntToString.
     */
    private InverseBindingListener edtZjnxandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(edtZjnx);
            PostViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<PostRooms> viewModelPostRoom = viewModel.getPostRoom();
                if (viewModelPostRoom != null) {
                    PostRooms viewModelPostRoomValue = viewModelPostRoom.getValue();
                    if (viewModelPostRoomValue != null) {
                        ConvertUtils.convertStringToInt(text);
                        viewModelPostRoomValue.setZjnf(ConvertUtils.convertStringToInt(text));
                    }
                }
            }
        }
    };
    /**
     * Keeps remarks in step with the BLEditText at slot 15.
     */
    private InverseBindingListener mboundView15androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(mboundView15);
            PostViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<PostRooms> viewModelPostRoom = viewModel.getPostRoom();
                if (viewModelPostRoom != null) {
                    PostRooms viewModelPostRoomValue = viewModelPostRoom.getValue();
                    if (viewModelPostRoomValue != null) {
                        viewModelPostRoomValue.setRemarks(text);
                    }
                }
            }
        }
    };
    /**
     * Keeps developers in step with the EditText at slot 23.
     */
    private InverseBindingListener mboundView23androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(mboundView23);
            PostViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<PostRooms> viewModelPostRoom = viewModel.getPostRoom();
                if (viewModelPostRoom != null) {
                    PostRooms viewModelPostRoomValue = viewModelPostRoom.getValue();
                    if (viewModelPostRoomValue != null) {
                        viewModelPostRoomValue.setDevelopers(text);
                    }
                }
            }
        }
    };
    /**
     * tvPayStatus is a BLTextView, so edits come only from code that sets its text. Each such
     * change is still copied into addPrice.
     */
    private InverseBindingListener tvPayStatusandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(tvPayStatus);
            PostViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<PostRooms> viewModelPostRoom = viewModel.getPostRoom();
                if (viewModelPostRoom != null) {
                    PostRooms viewModelPostRoomValue = viewModelPostRoom.getValue();
                    if (viewModelPostRoomValue != null) {
                        viewModelPostRoomValue.setAddPrice(text);
                    }
                }
            }
        }
    };

    /**
     * mapBindings walks the inflated root once and fills a 26-slot array. Slot 25 is tv_post via
     * sViewsWithIds, and the private constructor hands out the other slots.
     */
    public PostActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    /**
     * The bindings array comes from mapBindings; each slot index here must match the place its
     * view holds in that mapping.
     */
    private PostActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the count of observed LiveData fields, matching local ids 0 to 2 in onFieldChange
        // and updateLiveDataRegistration. The view arguments must keep the order the base
        // constructor declares.
        super(bindingComponent, root, 3
            , (android.widget.EditText) bindings[24]
            , (android.widget.EditText) bindings[11]
            , (android.widget.EditText) bindings[8]
            , (android.widget.EditText) bindings[20]
            , (android.widget.EditText) bindings[19]
            , (android.widget.EditText) bindings[10]
            , (android.widget.EditText) bindings[7]
            , (android.widget.EditText) bindings[17]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout) bindings[2]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[21]
            , (com.noober.background.view.BLTextView) bindings[25]
            , (com.noober.background.view.BLTextView) bindings[12]
            , (com.noober.background.view.BLTextView) bindings[13]
            , (com.noober.background.view.BLTextView) bindings[14]
            );
        // Clears the tags the views carried for mapping, now that each view is held in a field.
        this.edtAddressDetail.setTag(null);
        this.edtArea.setTag(null);
        this.edtCellName.setTag(null);
        this.edtRentMoney.setTag(null);
        this.edtRentRate.setTag(null);
        this.edtRoomMoney.setTag(null);
        this.edtTitle.setTag(null);
        this.edtZjnx.setTag(null);
        this.ivAdd.setTag(null);
        this.ivDelete.setTag(null);
        this.ivVideo.setTag(null);
        // Views without a field in the base class are stored here from their slots.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView15 = (com.noober.background.view.BLEditText) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView18 = (android.widget.TextView) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView22 = (android.widget.LinearLayout) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView23 = (android.widget.EditText) bindings[23];
        this.mboundView23.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView9 = (android.widget.LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.snplMomentAddPhotos.setTag(null);
        this.tvDecorationStatus.setTag(null);
        this.tvPayStatus.setTag(null);
        this.tvRoomNum.setTag(null);
        this.tvTingNum.setTag(null);
        this.tvWeiNum.setTag(null);
        // Links the root view to this binding so the binding can be found from the view.
        setRootTag(root);
        // Replaces the all-ones initial flags with the single bit 0x10 and schedules the first
        // executeBindings.
        invalidateAll();
    }

    /**
     * Sets only bit 0x10. Every section mask in executeBindings includes that bit, so the next
     * pass rebinds everything and also installs the watchers and fixed hints that only 0x10
     * triggers. It assigns rather than ORs, dropping other pending bits, which the full pass
     * covers anyway.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit awaits executeBindings. The read uses the same lock as every writer
     * of mDirtyFlags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets callers that only know BR ids set variables. BR.viewModel is the only one; any other id
     * returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.lj.fjw.merchant.mine.PostViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x8, which falls in the room (0x19), type (0x1a) and status (0x1c) masks. The next
     * pass therefore rereads all three LiveData from the new model and moves the observers to
     * them. Watchers are not reinstalled, because 0x10 stays clear. The field itself is written
     * outside the lock, so the pass reads whichever model was set last.
     */
    @Override
    public void setViewModel(@Nullable com.lj.fjw.merchant.mine.PostViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * The base class calls this when an observed LiveData changes; localFieldId is the id given to
     * updateLiveDataRegistration. Returning true makes the base class request a rebind. An unknown
     * id, or a fieldId other than BR._all, returns false and sets no bit.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPostRoom((androidx.lifecycle.LiveData<com.lj.fjw.merchant.mine.PostRooms>) object, fieldId);
            case 1 :
                return onChangeViewModelPostType((androidx.lifecycle.LiveData<com.lj.fjw.merchant.mine.PostType>) object, fieldId);
            case 2 :
                return onChangeViewModelPostStatus((androidx.lifecycle.LiveData<com.lj.fjw.merchant.mine.PostStatus>) object, fieldId);
        }
        return false;
    }
    /**
     * Bit 0x1 falls only in the 0x19 mask among the inner sections. A new PostRooms value
     * therefore rewrites texts and images but leaves visibility, titles and editability as they
     * were.
     */
    private boolean onChangeViewModelPostRoom(androidx.lifecycle.LiveData<com.lj.fjw.merchant.mine.PostRooms> ViewModelPostRoom, int fieldId) {
        // BR._all is the whole-value change a LiveData reports. Returning true asks for a rebind
        // after the bit is set.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 selects only the 0x1a section: a type change redoes visibilities, titles and hints,
     * not the texts.
     */
    private boolean onChangeViewModelPostType(androidx.lifecycle.LiveData<com.lj.fjw.merchant.mine.PostType> ViewModelPostType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 selects only the 0x1c section, so a status change toggles editability alone.
     */
    private boolean onChangeViewModelPostStatus(androidx.lifecycle.LiveData<com.lj.fjw.merchant.mine.PostStatus> ViewModelPostStatus, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bits: 0x1 room, 0x2 type, 0x4 status, 0x8 view model, 0x10 full invalidation. Each section
     * runs when its mask meets the bits taken. For example, a type change sets 0x2; 0x2 & 0x19 = 0
     * and 0x2 & 0x1c = 0, but 0x2 & 0x1a = 0x2, so only the type values are computed and applied.
     * Values are computed first and written to views afterwards, grouped by the same masks.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock means a change arriving during this pass
        // sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PostViewModel viewModel = mViewModel;
        String pictures = null;
        String pics = null;
        String detailAdress = null;
        String cellName = null;
        String expectPrice = null;
        String addPrice = null;
        String remarks = null;
        String title = null;
        String developers = null;
        String zjnfString = null;
        String buildAreaString = null;
        String cashString = null;
        String roomNumString = null;
        String tingNumString = null;
        String weiNumString = null;
        String decorationStatusString = null;
        // These defaults are written only to views whose section mask matched, and that same mask
        // also computes the real value, so a skipped section never pushes a placeholder into a
        // view.
        int addVisibility = 0;
        String titleHint = null;
        String priceTitle = null;
        String typeTitle = null;
        int rentVisibility = 0;
        int housingVisibility = 0;
        boolean editable = false;
        int deleteVisibility = 0;

        // 0x1f is the union of all five input bits; nothing is computed if none is set.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                LiveData<PostRooms> viewModelPostRoom = null;
                if (viewModel != null) {
                    viewModelPostRoom = viewModel.getPostRoom();
                }
                // Registering id 0 moves the observer to the current postRoom LiveData, or drops
                // it when that is null. Later value changes then arrive in onFieldChange. LiveData
                // observation also needs a lifecycle owner set on the binding.
                updateLiveDataRegistration(0, viewModelPostRoom);
                PostRooms viewModelPostRoomValue = null;
                if (viewModelPostRoom != null) {
                    viewModelPostRoomValue = viewModelPostRoom.getValue();
                }
                int zjnf = 0;
                Double buildArea = null;
                Double cash = null;
                int fitment = 0;
                String houseType = null;
                // With no room value every string stays null and the numbers stay zero or null.
                // Texts are then cleared, zjnf is formatted from 0, and area and cash from 0.0.
                if (viewModelPostRoomValue != null) {
                    detailAdress = viewModelPostRoomValue.getDetailAdress();
                    zjnf = viewModelPostRoomValue.getZjnf();
                    buildArea = viewModelPostRoomValue.getBuildArea();
                    cellName = viewModelPostRoomValue.getCellName();
                    fitment = viewModelPostRoomValue.getFitment();
                    pics = viewModelPostRoomValue.getPics();
                    houseType = viewModelPostRoomValue.getHouseType();
                    expectPrice = viewModelPostRoomValue.getExpectPrice();
                    addPrice = viewModelPostRoomValue.getAddPrice();
                    remarks = viewModelPostRoomValue.getRemarks();
                    title = viewModelPostRoomValue.getTitle();
                    cash = viewModelPostRoomValue.getCash();
                    developers = viewModelPostRoomValue.getDevelopers();
                    pictures = viewModelPostRoomValue.getPictures();
                }
                zjnfString = ConvertUtils.convertIntToString(zjnf);
                // safeUnbox turns a null Double into 0.0, so a room without an area still yields a
                // formatted value rather than failing.
                double buildAreaValue = ViewDataBinding.safeUnbox(buildArea);
                // Only fitment 1 picks fitment_one. Any other value, including the 0 used when
                // there is no room, picks fitment_two.
                boolean fitmentOne = fitment == 1;
                // house type is split into room, hall and bathroom counts
                tingNumString = ConvertUtils.getHouseTypeString(houseType, 1);
                roomNumString = ConvertUtils.getHouseTypeString(houseType, 0);
                weiNumString = ConvertUtils.getHouseTypeString(houseType, 2);
                double cashValue = ViewDataBinding.safeUnbox(cash);
                if ((dirtyFlags & 0x19L) != 0) {
                    dirtyFlags |= fitmentOne ? 0x100L : 0x80L;
                }
                // A null or empty pictures string gives length 0, so hasPictures is false and the
                // add button stays visible.
                int picturesLength = pictures != null ? pictures.length() : 0;
                buildAreaString = ConvertUtils.convertDoubleToString(buildAreaValue);
                decorationStatusString = fitmentOne
                        ? tvDecorationStatus.getResources().getString(R.string.fitment_one)
                        : tvDecorationStatus.getResources().getString(R.string.fitment_two);
                cashString = ConvertUtils.convertDoubleToString(cashValue);
                boolean hasPictures = picturesLength > 0;
                if ((dirtyFlags & 0x19L) != 0) {
                    dirtyFlags |= hasPictures ? 0x400000L : 0x200000L;
                }
                // the add button is hidden once a video/picture is set
                addVisibility = hasPictures ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                LiveData<PostType> viewModelPostType = null;
                if (viewModel != null) {
                    viewModelPostType = viewModel.getPostType();
                }
                // Id 1 tracks the post type LiveData the same way id 0 tracks the room.
                updateLiveDataRegistration(1, viewModelPostType);
                PostType viewModelPostTypeValue = null;
                if (viewModelPostType != null) {
                    viewModelPostTypeValue = viewModelPostType.getValue();
                }
                // An enum compared by identity. A null value, or any type other than Rent and
                // Housing, makes both flags false. Then the rent box and every Housing-only view
                // are hidden, and the non-housing titles and hints are used.
                boolean isRent = viewModelPostTypeValue == PostType.Rent;
                boolean isHousing = viewModelPostTypeValue == PostType.Housing;
                if ((dirtyFlags & 0x1aL) != 0) {
                    dirtyFlags |= isRent ? 0x4000L : 0x2000L;
                }
                if ((dirtyFlags & 0x1aL) != 0) {
                    if (isHousing) {
                        dirtyFlags |= 0x400L | 0x1000L | 0x40000L | 0x100000L;
                    }
                    else {
                        dirtyFlags |= 0x200L | 0x800L | 0x20000L | 0x80000L;
                    }
                }
                rentVisibility = isRent ? View.VISIBLE : View.GONE;
                // Housing shows the rent rate title; every other type, a null one included, shows
                // the rent money title.
                priceTitle = mboundView18.getResources()
                        .getString(isHousing ? R.string.rent_rate_title : R.string.rent_money_title);
                if (isHousing) {
                    typeTitle = mboundView6.getResources().getString(R.string.room_title);
                }
                else {
                    typeTitle = mboundView6.getResources().getString(R.string.rent_title);
                }
                titleHint = edtTitle.getResources()
                        .getString(isHousing ? R.string.plz_input_room_title : R.string.plz_input_rent_room_title);
                housingVisibility = isHousing ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                LiveData<PostStatus> viewModelPostStatus = null;
                if (viewModel != null) {
                    viewModelPostStatus = viewModel.getPostStatus();
                }
                // Id 2 tracks the post status. A null LiveData or null value is not DETAIL, so the
                // form stays editable.
                updateLiveDataRegistration(2, viewModelPostStatus);
                // fields are editable unless only the details are shown
                editable = (viewModelPostStatus != null ? viewModelPostStatus.getValue() : null) != PostStatus.DETAIL;
                if ((dirtyFlags & 0x1cL) != 0) {
                    if (editable) {
                        dirtyFlags |= 0x40L | 0x10000L;
                    }
                    else {
                        dirtyFlags |= 0x20L | 0x8000L;
                    }
                }
                // The delete icon is shown only while editing is allowed.
                deleteVisibility = editable ? View.VISIBLE : View.GONE;
            }
        }

        // Applies editability. EditTexts are enabled or disabled, while picker-style views are
        // made clickable or not.
        if ((dirtyFlags & 0x1cL) != 0) {
            this.edtAddressDetail.setEnabled(editable);
            this.edtArea.setEnabled(editable);
            this.edtCellName.setEnabled(editable);
            this.edtRentMoney.setEnabled(editable);
            this.edtRentRate.setEnabled(editable);
            this.edtRoomMoney.setEnabled(editable);
            this.edtTitle.setEnabled(editable);
            this.edtZjnx.setEnabled(editable);
            this.ivAdd.setClickable(editable);
            this.ivDelete.setVisibility(deleteVisibility);
            this.mboundView15.setEnabled(editable);
            this.mboundView23.setEnabled(editable);
            // The photo grid receives the same flag through an adapter from the photo picker
            // library.
            cn.bingoogolapple.photopicker.adapters.BGASortableNinePhotoLayoutAdapter.setData(this.snplMomentAddPhotos, editable);
            this.tvDecorationStatus.setClickable(editable);
            this.tvPayStatus.setClickable(editable);
            this.tvRoomNum.setClickable(editable);
            this.tvTingNum.setClickable(editable);
            this.tvWeiNum.setClickable(editable);
        }
        // Runs before the 0x10 block below. On the first pass the initial texts are written before
        // any watcher exists, so they do not flow back through the inverse listeners. Both money
        // boxes show the same expectPrice.
        if ((dirtyFlags & 0x19L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtAddressDetail, detailAdress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtArea, buildAreaString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtCellName, cellName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtRentMoney, expectPrice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtRentRate, cashString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtRoomMoney, expectPrice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtTitle, title);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtZjnx, zjnfString);
            this.ivAdd.setVisibility(addVisibility);
            // The image view and the photo grid are filled by ConvertUtils from the pictures and
            // pics strings.
            com.lj.fjw.util.ConvertUtils.setImgView(this.ivVideo, pictures);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView15, remarks);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView23, developers);
            com.lj.fjw.util.ConvertUtils.setImgDatas(this.snplMomentAddPhotos, pics);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDecorationStatus, decorationStatusString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPayStatus, addPrice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvRoomNum, roomNumString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTingNum, tingNumString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWeiNum, weiNumString);
        }
        // Only a full invalidation sets 0x10, so watchers are attached once per invalidateAll
        // rather than on every model change.
        if ((dirtyFlags & 0x10L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtAddressDetail, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtAddressDetailandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtArea, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtAreaandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtCellName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtCellNameandroidTextAttrChanged);
            // These two hints are fixed strings, so they are set only in this one-time block,
            // unlike the title hint, which follows the post type.
            edtRentMoney.setHint(this.edtRentMoney.getResources().getString(R.string.plz_input_correct_rent_money));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtRentMoney, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtRentMoneyandroidTextAttrChanged);
            edtRentRate.setHint(this.edtRentRate.getResources().getString(R.string.plz_input_correct_rent_rate));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtRentRate, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtRentRateandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtRoomMoney, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtRoomMoneyandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtTitle, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtTitleandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtZjnx, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtZjnxandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView15, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView15androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView23, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView23androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvPayStatus, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, tvPayStatusandroidTextAttrChanged);
        }
        // Applies type-driven state: the rent money box is shown only for Rent, while the rate box
        // and the two containers are shown only for Housing.
        if ((dirtyFlags & 0x1aL) != 0) {
            this.edtRentMoney.setVisibility(rentVisibility);
            this.edtRentRate.setVisibility(housingVisibility);
            edtTitle.setHint(titleHint);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView18, priceTitle);
            this.mboundView22.setVisibility(housingVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, typeTitle);
            this.mboundView9.setVisibility(housingVisibility);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
