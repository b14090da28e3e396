// Stand-in for MaterialChipsInput's com.pchmn.materialchips.ChipsInput: a row of removable chips over
// an EditText whose text filters the filterable list in a drop-down; listeners hear of every chip
// added or removed and of every text change.
package com.pchmn.materialchips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.pchmn.materialchips.model.Chip;
import com.pchmn.materialchips.model.ChipInterface;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChipsInput extends LinearLayout {

    public interface ChipsListener {
        void onChipAdded(ChipInterface chip, int newSize);

        void onChipRemoved(ChipInterface chip, int newSize);

        void onTextChanged(CharSequence text);
    }

    private final List<ChipInterface> chips = new ArrayList<>();
    private final List<ChipsListener> listeners = new ArrayList<>();
    private final LinearLayout chipRow;
    private final EditText editText;
    private final ListPopupWindow dropDown;
    private List<? extends ChipInterface> filterableList;

    public ChipsInput(Context context) {
        this(context, null);
    }

    public ChipsInput(Context context, AttributeSet attrs) {
        // Layout attributes reach only the LinearLayout superclass; the library reads its own
        // attributes, such as the hint and chip colours, to style the input.
        super(context, attrs);
        setOrientation(VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        chipRow = new LinearLayout(context);
        scroll.addView(chipRow);
        addView(scroll);
        editText = new AppCompatEditText(context);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dropDown = new ListPopupWindow(context);
        dropDown.setAnchorView(editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (ChipsListener listener : new ArrayList<>(listeners)) {
                    listener.onTextChanged(s);
                }
                filter(s.toString().trim().toLowerCase(Locale.ROOT));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void setFilterableList(List<? extends ChipInterface> list) {
        filterableList = list;
    }

    public void addChipsListener(ChipsListener listener) {
        listeners.add(listener);
    }

    public void removeChipsListener() {
        listeners.clear();
    }

    public void addChip(String label, String info) {
        addChip(new Chip(label, info));
    }

    public void addChip(Drawable icon, String label, String info) {
        addChip(new Chip(icon, label, info));
    }

    public void removeChipByLabel(String label) {
        for (int i = 0; i < chips.size(); i++) {
            if (chips.get(i).getLabel().equals(label)) {
                removeChip(i);
                return;
            }
        }
    }

    public void removeChipByInfo(String info) {
        for (int i = 0; i < chips.size(); i++) {
            if (info.equals(chips.get(i).getInfo())) {
                removeChip(i);
                return;
            }
        }
    }

    private void addChip(ChipInterface chip) {
        for (ChipInterface c : chips) if (c.getLabel().equals(chip.getLabel())) return; // as the library: a label already there adds no chip
        float dp = getResources().getDisplayMetrics().density;
        TextView view = new TextView(getContext());
        view.setText(chip.getLabel() + "  \u2715");
        view.setPadding((int) (10 * dp), (int) (4 * dp), (int) (10 * dp), (int) (4 * dp));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.LTGRAY);
        background.setCornerRadius(16 * dp);
        view.setBackground(background);
        Drawable avatar = avatar(chip);
        if (avatar != null) {
            avatar.setBounds(0, 0, (int) (20 * dp), (int) (20 * dp));
            view.setCompoundDrawables(avatar, null, null, null);
            view.setCompoundDrawablePadding((int) (6 * dp));
        }
        // Tapping a chip removes it at once, whereas in MaterialChipsInput a tap opens the chip's
        // detailed view, which has its own delete button.
        view.setOnClickListener(v -> removeChip(chips.indexOf(chip)));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (2 * dp), (int) (2 * dp), (int) (2 * dp), (int) (2 * dp));
        chipRow.addView(view, params);
        chips.add(chip);
        for (ChipsListener listener : new ArrayList<>(listeners)) {
            listener.onChipAdded(chip, chips.size());
        }
    }

    private void removeChip(int index) {
        ChipInterface chip = chips.remove(index);
        chipRow.removeViewAt(index);
        for (ChipsListener listener : new ArrayList<>(listeners)) {
            listener.onChipRemoved(chip, chips.size());
        }
    }

    private Drawable avatar(ChipInterface chip) {
        // A chip with no avatar drawable or uri gets no icon here, whereas the library draws a
        // letter tile from the label.
        if (!(chip instanceof Chip)) {
            return null;
        }
        Chip c = (Chip) chip;
        if (c.getAvatarDrawable() != null || c.getAvatarUri() == null) {
            return c.getAvatarDrawable();
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(c.getAvatarUri())) {
            return Drawable.createFromStream(in, null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Shows the list entries whose label or info contains the typed text and that are not chips yet. */
    private void filter(String text) {
        List<ChipInterface> matches = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        if (!text.isEmpty() && filterableList != null) {
            for (ChipInterface item : filterableList) {
                boolean hit = item.getLabel().toLowerCase(Locale.ROOT).contains(text)
                        || (item.getInfo() != null && item.getInfo().toLowerCase(Locale.ROOT).contains(text));
                if (hit && !chips.contains(item)) {
                    matches.add(item);
                    rows.add(item.getInfo() == null ? item.getLabel() : item.getInfo() + " <" + item.getLabel() + ">");
                }
            }
        }
        if (matches.isEmpty()) {
            dropDown.dismiss();
            return;
        }
        dropDown.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        dropDown.setOnItemClickListener((parent, view, position, id) -> {
            dropDown.dismiss();
            editText.setText("");
            addChip(matches.get(position));
        });
        if (isAttachedToWindow()) {
            dropDown.show();
        }
    }
}
