/*
 * An EditText that keeps the real text but shows it only as boxes and dots. The constructor limits
 * input to numeric password characters and hides the cursor. onTextChanged clears the error flag,
 * redraws, and reports completion. onDraw paints from the current text length and the error flag
 * alone.
 */
package com.obvono.ui.password;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input of the 6-digit trade password: draws one box per digit and a dot for each digit entered,
 * and reports the password once the last digit is in. showError draws the boxes red and clears
 * the entry until the next digit is typed.
 */
public class PasswordInputView extends AppCompatEditText {

    private static final int LENGTH = 6;
    private static final int BOX_COLOR = Color.parseColor("#CCCCCC");
    private static final int ERROR_COLOR = Color.parseColor("#F44336");
    private static final int DOT_COLOR = Color.parseColor("#333333");

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnEditCompleteListener listener;
    /**
     * Set by showError and cleared only by a text change that inserts characters, so deleting
     * digits keeps the boxes red.
     */
    private boolean error;

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter keeps the text at most LENGTH long, which onDraw relies on to give
        // each dot its own box.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        boxPaint.setStyle(Paint.Style.STROKE);
        // 2dp converted to pixels; at density 3 the stroke is 6px.
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        dotPaint.setColor(DOT_COLOR);
    }

    public void setEditCompleteListener(OnEditCompleteListener listener) {
        this.listener = listener;
    }

    public void showError() {
        clear();
        error = true;
        invalidate();
    }

    public void clear() {
        setText("");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // lengthAfter is the number of characters this change inserted, so only typing, not
        // deleting or clearing, turns the boxes back from red.
        if (lengthAfter > 0) {
            error = false;
        }
        invalidate();
        // Requiring an insertion means the listener fires when the sixth digit is typed, and never
        // on a deletion.
        if (text.length() == LENGTH && lengthAfter > 0 && listener != null) {
            listener.onEditComplete(text.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // There is no super.onDraw call, so the EditText's own text is never painted. For a view
        // 600px wide and 80px high, each box is 100px and each dot has radius min(100, 80) / 8 =
        // 10px.
        float box = (float) getWidth() / LENGTH;
        // Insetting by half the stroke keeps the whole outline inside the view; a rectangle drawn
        // on the edge would lose half its line.
        float half = boxPaint.getStrokeWidth() / 2;
        boxPaint.setColor(error ? ERROR_COLOR : BOX_COLOR);
        int entered = getText() == null ? 0 : getText().length();
        for (int i = 0; i < LENGTH; i++) {
            canvas.drawRect(i * box + half, half, (i + 1) * box - half, getHeight() - half, boxPaint);
            if (i < entered) {
                canvas.drawCircle(i * box + box / 2, getHeight() / 2f, Math.min(box, getHeight()) / 8, dotPaint);
            }
        }
    }

    public interface OnEditCompleteListener {
        void onEditComplete(String s);
    }
}
