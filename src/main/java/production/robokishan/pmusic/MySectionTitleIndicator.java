/*
 * A fast-scroller section indicator from the recyclerviewfastscroller library whose sections are
 * plain strings. The constructors only forward to the library base class.
 */
package production.robokishan.pmusic;

import android.content.Context;
import android.util.AttributeSet;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class MySectionTitleIndicator extends SectionTitleIndicator<String> {

    // ================================================================================
    // Constructors
    // ================================================================================

    public MySectionTitleIndicator(Context context) {
        super(context);
    }

    public MySectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySectionTitleIndicator(Context context, AttributeSet attrs, int indicatorBackgroundColor) {
        super(context, attrs, indicatorBackgroundColor);
    }

    // ================================================================================
    // Abstract Methods
    // ================================================================================

    @Override
    public void setSection(String section) {
        // The section string is shown verbatim as the bubble title; for example a section of "A"
        // shows "A".
        setTitleText(section);
    }
}
