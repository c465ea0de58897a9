package game.syronor.kemcoad;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountTextView extends TextView {

    private boolean ondraw   = false;
    private int     countdown = 0;

    public CountTextView(Context context) {
        this(context, null);
    }

    public CountTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The countdown starts on the first draw only; later redraws do not post another timer.
        if ( ! ondraw ) {
            ondraw = true;
            handler.post(timer);
        }
    }

    public void setTimer(int countdown) {
        this.countdown = countdown;
    }

    /**
     * Restarts the one countdown chain; a later first draw does not post another.
     */
    public void start() {
        ondraw = true;
        handler.removeCallbacks(timer);
        handler.post(timer);
    }

    final Handler handler = new Handler();
    /**
     * Decrements once per second and shows the value, and stops rescheduling once the value goes
     * below zero, then clamps it to 0.
     */
    final Runnable timer = new Runnable() {
        @Override
        public void run() {
            countdown--;

            if ( countdown >= 0 ) {
                setText(String.valueOf(countdown));
                handler.postDelayed(this, 1000);
            }
            else {
                countdown = 0;
            }
        }
    };
}
