// Stand-in for SuperNova-Emoji's EmojiconTextView (no registry here serves it). A plain TextView:
// emoji are always drawn by the system font, so setUseSystemDefault changes nothing.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
    }
}
