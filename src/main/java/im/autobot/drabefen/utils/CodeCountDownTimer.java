/*
 * Drives a countdown on a text label and a ShadowViews button. Each tick shows the remaining
 * seconds, switches the view to darker colours and makes it unclickable; finishing restores its
 * colours, text and clickability. isTicking reports whether a tick has run since the last finish.
 */
package im.autobot.drabefen.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import im.autobot.drabefen.R;
import im.autobot.drabefen.views.ShadowViews;

public class CodeCountDownTimer extends CountDownTimer {

	private Context context;
	private TextView textView;
	private ShadowViews shadowView;
	private boolean ticking=false;
	public CodeCountDownTimer(Context context,ShadowViews shadowView,TextView textView,long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.context=context;
		this.textView=textView;
		this.shadowView=shadowView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		ticking=true;
		// Integer division floors the remaining time, so 59,999 ms shows as 59.
		textView.setText(context.getResources().getString(R.string.sent)+millisUntilFinished / 1000+"s)");
		shadowView.setBackGroundColor(context.getResources().getColor(R.color.login_button_bark));
		shadowView.setSecondBackGroundColor(context.getResources().getColor(R.color.login_button_bark));
		shadowView.setShadowColor(context.getResources().getColor(R.color.transparent_bg));
		shadowView.setClickable(false);
		textView.setTextColor(context.getResources().getColor(R.color.colorOverlay));
		SpannableString spanStr = new SpannableString(textView.getText().toString());
		// Colours the characters at indices 4 and 5 red (end exclusive); the composed text must be
		// at least six characters long or setSpan throws.
		spanStr.setSpan(new ForegroundColorSpan(Color.RED),4,6,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(spanStr);
	}

	@Override
	public void onFinish() {
		// Cleared here so that isTicking returns false once the countdown completes.
		ticking=false;
		textView.setText(context.getResources().getString(R.string.regain));
		shadowView.setClickable(true);
		shadowView.setBackGroundColor(context.getResources().getColor(R.color.search_gradient_first));
		shadowView.setSecondBackGroundColor(context.getResources().getColor(R.color.search_gradient_second));
		shadowView.setShadowColor(context.getResources().getColor(R.color.shadowColor));
		textView.setTextColor(context.getResources().getColor(R.color.font_color));
	}
	
	public boolean isTicking()
	{
		return ticking;
	}

}
