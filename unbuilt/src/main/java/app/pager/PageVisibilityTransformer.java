/*
 * Uses ViewPager's transform callback to attach pages lazily once they come into view, looking up
 * each page view in the owner's attachments map. It does nothing while the owner pauses
 * transforms.
 */
package app.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

final class PageVisibilityTransformer implements ViewPager.PageTransformer {
    final PagerCore owner;

    PageVisibilityTransformer(PagerCore pager) {
        super();
        this.owner = pager;
    }

    @Override
    public final void transformPage(View view, float position) {
        if (owner.transformsPaused) {
            return;
        }
        // Positions strictly between -1 and 1 overlap the viewport; a page at exactly -1 or 1 is
        // off-screen.
        if (position > -1 && position < 1) {
            // активируем только видимые
            final PageAttachment attachment = (PageAttachment) owner.attachments.get(view);
            if (attachment != null) {
                attachment.attach();
            }
        }
    }
}
