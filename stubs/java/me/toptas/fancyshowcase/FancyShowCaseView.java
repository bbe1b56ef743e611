// Replacement for the FancyShowCaseView library, which no reachable registry serves: a dimmed
// overlay over the activity that shows a title and marks the focused view with a frame. A tap
// removes it.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private final View focusView;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] focusLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private Runnable onDismiss;

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        setWillNotDraw(false);
        setBackgroundColor(0xB3000000);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(8);
        markPaint.setColor(Color.YELLOW);

        TextView titleView = new TextView(activity);
        if (builder.titleStyle != 0) {
            titleView.setTextAppearance(activity, builder.titleStyle);
        }
        titleView.setText(builder.title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(40, 160, 40, 40);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, builder.titleGravity));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        ((ViewGroup) activity.getWindow().getDecorView())
                .addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (onDismiss != null) {
            onDismiss.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusView != null) {
            focusView.getLocationInWindow(focusLocation);
            getLocationInWindow(ownLocation);
            float left = focusLocation[0] - ownLocation[0];
            float top = focusLocation[1] - ownLocation[1];
            canvas.drawRect(left, top, left + focusView.getWidth(), top + focusView.getHeight(), markPaint);
        }
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private int titleStyle;
        private int titleGravity = Gravity.CENTER;
        private View focusView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleStyle(int style, int titleGravity) {
            this.titleStyle = style;
            this.titleGravity = titleGravity;
            return this;
        }

        public Builder focusOn(View view) {
            this.focusView = view;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
