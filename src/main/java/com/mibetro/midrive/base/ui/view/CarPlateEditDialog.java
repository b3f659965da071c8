/*
 * Dialog for entering a vehicle plate split into two parts: a prefix chosen from the R.array.plate
 * string array through a sliding grid, and a typed remainder. setupWindow loads the array and
 * pre-fills both parts from setInitialPlate when its first character matches an entry. It also
 * attaches a TextWatcher that keeps the remainder to at most 7 upper-case letters and digits and
 * enables the confirm button from 6 characters. Tapping the prefix swaps the edit area for the
 * grid, and choosing an entry or pressing a key swaps back. Confirming dismisses the dialog and
 * passes prefix plus remainder to the PlateSelectListener.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

public class CarPlateEditDialog extends BaseDialog implements View.OnClickListener {
    private EditText plateInput;
    private TextView plateView;
    private String initialPlate;
    private View editContainer;
    private GridView gridView;
    /**
     * Loaded in setupWindow. findPlateByPrefix and PlateAdapter read it, and the adapter reports 0
     * items while it is null.
     */
    private String[] plates;
    private LayoutInflater inflater;
    private PlateSelectListener listener;

    public void setListener(PlateSelectListener listener) {
        this.listener = listener;
    }

    /** Same as setListener. */
    public void setOnPlateSelectListener(PlateSelectListener listener) {
        setListener(listener);
    }

    public CarPlateEditDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_car_plate_edit;
    }

    @Override
    public void setupWindow(Window window) {
        inflater = LayoutInflater.from(getContext());
        plates = getContext().getResources().getStringArray(R.array.plate);
        plateInput = window.findViewById(R.id.edit);
        plateView = window.findViewById(R.id.car_plate);
        plateView.setOnClickListener(this);
        // The first character of initialPlate selects the prefix, and the rest goes into the input
        // with the cursor at the end. With no match, the first array entry is shown and the input
        // stays empty.
        String initPlate = findPlateByPrefix(initialPlate);
        if (!TextUtils.isEmpty(initPlate)) {
            plateView.setText(initPlate);
            plateInput.setText(initialPlate.substring(1));
            plateInput.setSelection(plateInput.getEditableText().length());
        } else {
            plateView.setText(plates[0]);
        }
        window.findViewById(R.id.btn_left).setOnClickListener(this);
        final Button rightButton = window.findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);

        // Keeps only letters and digits, at most 7 characters, upper-cased.
        plateInput.addTextChangedListener(new TextWatcher() {

            // Snapshot of the text taken in beforeTextChanged; onTextChanged rebuilds from it.
            private String previousText;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the text from the old part before start, then the accepted new
                // characters, then the old tail after start + before. remaining is the old length
                // minus the replaced characters, so insertion stops once the total reaches 7.
                // Example: old text AB12 with c-d5 pasted at the end (start 4, before 0, count 4)
                // keeps c, d and 5, drops -, and yields AB12CD5 with the cursor at 7.
                int sourceLength = previousText == null ? 0 : previousText.length();
                int remaining = sourceLength - before;
                StringBuilder sb = new StringBuilder();
                // Ends just after the last accepted character, or at start when no character was
                // accepted.
                int cursor = -1;
                if (start > 0) sb.append(previousText.substring(0, start));

                int added = 0;
                for (int i = 0; i < count; i++) {
                    if (remaining + added < 7) {
                        char cha = s.charAt(start + i);
                        if (isPlateChar(cha)) {
                            sb.append(cha);
                            added++;
                            cursor = start + added;
                        } else {
                            if (cursor < 0) cursor = start;
                        }
                    } else {
                        if (cursor < 0) cursor = start;
                        break;
                    }
                }
                if (previousText != null && start + before < previousText.length()) {
                    sb.append(previousText.substring(start + before));
                }
                String result = sb.toString().toUpperCase();
                // setText re-enters this watcher, but the second pass rebuilds text that is
                // already valid and equal to s, so it stops there.
                if (!result.equals(s.toString())) {
                    plateInput.setText(result);
                    if (cursor > 0) {
                        plateInput.setSelection(cursor);
                    }
                }
                // Confirm requires at least 6 characters in the remainder.
                if (plateInput.length() < 6) {
                    rightButton.setEnabled(false);
                } else {
                    rightButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editContainer = window.findViewById(R.id.edit_container);
        gridView = window.findViewById(R.id.grid);
        // A transparent selector removes the grid's press highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(new PlateAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                plateView.setText(plates[position]);
                hidePlateList();
            }
        });
        showKeyboardDelayed(plateInput);
    }

    @Override
    public void dismiss() {
        hideKeyboard(plateInput);
        super.dismiss();
    }

    /**
     * Compares the first character of initPlate against whole array entries, so only one-character
     * entries can match. Returns null for null or empty input, or when nothing matches.
     */
    public String findPlateByPrefix(String initPlate) {
        if (initPlate != null && initPlate.length() > 0) {
            for (String plate : plates) {
                if (plate.equals(initPlate.substring(0, 1))) {
                    return plate;
                }
            }

        }
        return null;
    }

    public boolean isPlateChar(char c) {
        return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9');
    }

    /**
     * Applies the same character filter as the TextWatcher but without the 7-character limit; null
     * or empty input gives an empty string.
     */
    public String sanitizePlate(String plate) {
        if (TextUtils.isEmpty(plate)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plate.length(); i++) {
            char c = plate.charAt(i);
            if (isPlateChar(c)) {
                sb.append(c);
            }
        };
        return sb.toString().toUpperCase();
    }

    /**
     * The grid is set GONE before its slide-out animation starts, and the edit area reappears only
     * in onAnimationEnd.
     */
    public void hidePlateList() {
        gridView.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.design_bottom_sheet_slide_out);
        anim.setRepeatCount(0);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        gridView.startAnimation(anim);
    }

    public void setInitialPlate(String initialPlate) {
        this.initialPlate = initialPlate;
    }

    @Override
    public void onClick(View v) {

        // Dismisses before checking, so an empty remainder closes the dialog without notifying.
        // Without a listener, the confirm button falls through to the last branch and only
        // dismisses.
        if (v.getId() == R.id.btn_right && listener != null) {
            dismiss();
            if (TextUtils.isEmpty(plateInput.getText())) {
                return;
            }
            // The result is the prefix text followed by the filtered, upper-cased remainder.
            String plate = plateView.getText().toString() + plateInput.getText().toString();
            listener.onPlateSelected(plate);


        } else if (v.getId() == R.id.car_plate) {
            showPlateList();

        } else {
            dismiss();
        }
    }

    /**
     * While the grid is showing, any key only closes the grid and is consumed, so it never reaches
     * the dialog's default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (gridView.getVisibility() == View.VISIBLE) {
            hidePlateList();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The edit area becomes INVISIBLE, keeping its space, while the grid slides in.
     */
    public void showPlateList() {
        gridView.setVisibility(View.VISIBLE);
        editContainer.setVisibility(View.INVISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.design_bottom_sheet_slide_in);
        anim.setRepeatCount(0);
        gridView.startAnimation(anim);
    }

    class PlateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return plates == null ? 0 : plates.length;
        }

        @Override
        public Object getItem(int position) {
            return plates[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is given, and every call rebinds its
            // text.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_plate_select, parent, false);
            }
            TextView textView = convertView.findViewById(R.id.item);
            textView.setText(plates[position]);
            return convertView;
        }
    }

    /**
     * Receives the combined plate string on confirm.
     */
    public interface PlateSelectListener {
        void onPlateSelected(String plate);
    }
}
