/*
 * Defers creating a page until it is needed. attach asks the owning PagerCore to instantiate the
 * page into the container, and detach destroys it; each call is ignored when the page is already
 * in that state.
 */
package app.pager;

import android.view.ViewGroup;

final class PageAttachment {
    final PagerCore owner;

    final ViewGroup container;

    private final PageState pageInfo;

    private final int position;

    private ViewGroup attachedView;

    PageAttachment(PagerCore pager, ViewGroup holder, PageState state, final int position) {
        super();
        this.owner = pager;
        this.container = holder;
        this.pageInfo = state;
        this.position = position;
    }

    final void attach() {
        if (attachedView != null) {
            return;
        }
        owner.instantiatePage(container, pageInfo, position);
        // Remembering the container marks the page attached, so repeated attach calls during
        // scrolling do not instantiate it twice.
        attachedView = container;
    }

    final void detach() {
        if (attachedView == null) {
            return;
        }
        owner.destroyPage(attachedView);
        attachedView = null;
    }
}
