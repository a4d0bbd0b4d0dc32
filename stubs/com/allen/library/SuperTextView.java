/* Stand-in for SuperTextView (com.allen.library): a settings row with an optional left icon, a left
   text, a right text (with an optional drawable on its right), an optional right icon (arrow) and
   an optional checkbox; set from the s* attributes or from code. */
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lj.fjw.R;

/**
 * Unlike the library's SuperTextView, which also has center texts and top and bottom texts on each
 * side, this stub builds one horizontal row of left icon, left text, spacer, right text, right
 * icon and checkbox, and it reads only the few s* attributes in readAttributes. Any other
 * attribute set in a layout is ignored without an error.
 */
public class SuperTextView extends LinearLayout {

    private final ImageView leftIcon;
    private final TextView leftText;
    private final TextView rightText;
    private final ImageView rightIcon;
    private final CheckBox checkBox;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(dp(15), getPaddingTop(), dp(15), getPaddingBottom());
        }
        if (getMinimumHeight() == 0) setMinimumHeight(dp(50));

        leftIcon = new ImageView(context);
        leftIcon.setId(R.id.stv_left_icon);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        leftIcon.setVisibility(GONE);
        LayoutParams iconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLp.rightMargin = dp(10);
        addView(leftIcon, iconLp);

        leftText = new TextView(context);
        leftText.setId(R.id.stv_left_text);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftText.setTextColor(Color.parseColor("#333333"));
        addView(leftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(new View(context), new LayoutParams(0, 0, 1f));

        rightText = new TextView(context);
        rightText.setId(R.id.stv_right_text);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightText.setTextColor(Color.parseColor("#999999"));
        rightText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        rightText.setCompoundDrawablePadding(dp(5));
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightIcon = new ImageView(context);
        rightIcon.setId(R.id.stv_right_icon);
        rightIcon.setVisibility(GONE);
        LayoutParams arrowLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowLp.leftMargin = dp(5);
        addView(rightIcon, arrowLp);

        checkBox = new CheckBox(context);
        checkBox.setId(R.id.stv_check_box);
        checkBox.setVisibility(GONE);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        try {
            leftText.setText(a.getString(R.styleable.SuperTextView_sLeftTextString));
            rightText.setText(a.getString(R.styleable.SuperTextView_sRightTextString));
            if (a.hasValue(R.styleable.SuperTextView_sLeftTextColor)) {
                leftText.setTextColor(a.getColor(R.styleable.SuperTextView_sLeftTextColor, 0));
            }
            if (a.hasValue(R.styleable.SuperTextView_sRightTextColor)) {
                rightText.setTextColor(a.getColor(R.styleable.SuperTextView_sRightTextColor, 0));
            }
            if (a.hasValue(R.styleable.SuperTextView_sLeftIconSize)) {
                int size = a.getDimensionPixelSize(R.styleable.SuperTextView_sLeftIconSize, 0);
                leftIcon.getLayoutParams().width = size;
                leftIcon.getLayoutParams().height = size;
                leftIcon.setVisibility(VISIBLE);
            }
            Drawable icon = a.getDrawable(R.styleable.SuperTextView_sLeftIconRes);
            if (icon != null) {
                leftIcon.setImageDrawable(icon);
                leftIcon.setVisibility(VISIBLE);
            }
            Drawable drawableRight = a.getDrawable(R.styleable.SuperTextView_sRightTvDrawableRight);
            if (drawableRight != null) setRightTvDrawableRight(drawableRight);
            Drawable arrow = a.getDrawable(R.styleable.SuperTextView_sRightIconRes);
            if (arrow != null) {
                rightIcon.setImageDrawable(arrow);
                rightIcon.setVisibility(VISIBLE);
            }
            if (a.getBoolean(R.styleable.SuperTextView_sRightCheckBox, false)) {
                checkBox.setVisibility(VISIBLE);
            }
        } finally {
            a.recycle();
        }
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public String getLeftString() {
        return leftText.getText().toString();
    }

    public void setLeftString(String text) {
        leftText.setText(text);
    }

    public String getRightString() {
        return rightText.getText().toString();
    }

    public void setRightString(String text) {
        rightText.setText(text);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(VISIBLE);
    }

    /** The left icon's view, to load a picture into; asking for it shows it. */
    public ImageView getLeftIconIV() {
        leftIcon.setVisibility(VISIBLE);
        return leftIcon;
    }

    public void setRightTvDrawableRight(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        rightText.setCompoundDrawables(null, null, drawable, null);
    }

    public void setCbClickable(boolean clickable) {
        checkBox.setClickable(clickable);
        checkBox.setFocusable(clickable);
    }

    public void setCbChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
