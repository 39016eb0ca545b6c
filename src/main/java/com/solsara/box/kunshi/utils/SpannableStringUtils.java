package com.solsara.box.kunshi.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

/**
 * Builds styled text segment by segment: getBuilder starts the first segment, append starts the
 * next one, and a style setter applies to the current (last started) segment.
 */
public class SpannableStringUtils {

    public static Builder getBuilder(CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {
        private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
        private CharSequence mText;
        /** Relative text size of the current segment; -1 leaves it unchanged. */
        private float mProportion = -1;

        private Builder(CharSequence text) {
            mText = text;
        }

        /** Scales the current segment's text size, e.g. 0.7f for 70%. */
        public Builder setProportion(float proportion) {
            mProportion = proportion;
            return this;
        }

        public Builder append(CharSequence text) {
            flush();
            mText = text;
            return this;
        }

        public SpannableStringBuilder create() {
            flush();
            return mBuilder;
        }

        /** Writes the current segment with its style and starts an empty one. */
        private void flush() {
            if (mText == null) {
                return;
            }
            int start = mBuilder.length();
            mBuilder.append(mText);
            int end = mBuilder.length();
            if (mProportion != -1) {
                mBuilder.setSpan(new RelativeSizeSpan(mProportion), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mText = null;
            mProportion = -1;
        }
    }
}
