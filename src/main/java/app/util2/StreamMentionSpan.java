/*
 * Clickable span for a stream mention. A tap passes the type "stream_mention" and the stored value
 * to the listener, and the text is drawn without underline in the given typeface and a fixed
 * color.
 */
package app.util2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.listener.ChatStore;

final class StreamMentionSpan extends ClickableSpan {
    final ChatStore listener;
    final String mentionValue;
    final Typeface typeface;
    StreamMentionSpan(ChatStore listener, String mentionValue, Typeface typeface) {
        this.listener = listener;
        this.mentionValue = mentionValue;
        this.typeface = typeface;
    }

    @Override
    public void onClick(View view) {
        // A null listener leaves the span styled but unresponsive to taps.
        if(listener!=null) {
            listener.onLinkClick("stream_mention", this.mentionValue);
        }
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
        textPaint.setTypeface(this.typeface);
        textPaint.setColor(Color.parseColor("#181818"));
    }
}
