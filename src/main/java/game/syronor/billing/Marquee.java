/*
 * Keeps a single-line text view's marquee scrolling even when the view has no focus, by reporting
 * itself focused whenever the marquee start or tick code is the caller.
 */
package game.syronor.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class Marquee extends AppCompatTextView
{
	public Marquee(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public Marquee(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Marquee(Context context)
	{
		super(context);
	}

	@Override
	public boolean isFocused()
	{
		// Entry 3 of the current thread's stack is read as the method that called isFocused; every
		// other caller gets the real focus state.
		final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// startMarquee()やtick()から呼ばれた場合はフォーカスありとして扱い、マーキーを動かし続ける
		if((trace[3].getMethodName().equals("startMarquee")) || (trace[3].getMethodName().equals("tick"))){
			return true;
		}else {
			return super.isFocused();
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// These settings are applied only when the view is inflated from XML, since
		// onFinishInflate is not called for views built in code.
		this.setSingleLine(true);
		this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
}
