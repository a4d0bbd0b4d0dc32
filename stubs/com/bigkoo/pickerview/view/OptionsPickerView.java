/* Stand-in for Android-PickerView (com.bigkoo.pickerview): options picker with up to three linked
   wheels (R.id.pickerview_options1..3); level 2 lists the items under the chosen level-1 item,
   level 3 those under the chosen level-2 item. Confirm reports the three indexes. */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;
import com.lj.fjw.R;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final NumberPicker wheel3;
    private List<? extends T> items1 = Collections.emptyList();
    private List<? extends List<? extends T>> items2;
    private List<? extends List<? extends List<? extends T>>> items3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = addWheel(R.id.pickerview_options1, (picker, oldVal, newVal) -> level1Changed());
        wheel2 = addWheel(R.id.pickerview_options2, (picker, oldVal, newVal) -> level2Changed());
        wheel3 = addWheel(R.id.pickerview_options3, (picker, oldVal, newVal) -> {
        });
        setPicker(Collections.emptyList(), null, null);
    }

    private void level1Changed() {
        updating = true;
        setTexts(wheel2, texts(level2()), 0);
        setTexts(wheel3, texts(level3()), 0);
        updating = false;
    }

    private void level2Changed() {
        updating = true;
        setTexts(wheel3, texts(level3()), 0);
        updating = false;
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        items1 = options1Items == null ? Collections.emptyList() : options1Items;
        items2 = options2Items;
        items3 = options3Items;
        wheel2.setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        updating = true;
        setTexts(wheel1, texts(items1), 0);
        setTexts(wheel2, texts(level2()), 0);
        setTexts(wheel3, texts(level3()), 0);
        updating = false;
    }

    private static int index(NumberPicker wheel, List<?> items) {
        if (items == null || items.isEmpty()) return 0;
        return Math.max(0, Math.min(wheel.getValue(), items.size() - 1));
    }

    private List<? extends T> level2() {
        if (items2 == null) return null;
        int o1 = index(wheel1, items1);
        return o1 < items2.size() ? items2.get(o1) : null;
    }

    private List<? extends T> level3() {
        if (items3 == null) return null;
        int o1 = index(wheel1, items1);
        if (o1 >= items3.size() || items3.get(o1) == null) return null;
        int o2 = index(wheel2, level2());
        return o2 < items3.get(o1).size() ? items3.get(o1).get(o2) : null;
    }

    private static String[] texts(List<?> items) {
        if (items == null) return new String[0];
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }

    @Override
    protected void onSubmit(View v) {
        // Clamped to the lists, in case a wheel was left out of step.
        int o1 = index(wheel1, items1);
        int o2 = items2 == null ? 0 : index(wheel2, level2());
        int o3 = items3 == null ? 0 : index(wheel3, level3());
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(o1, o2, o3, v);
        }
    }
}
