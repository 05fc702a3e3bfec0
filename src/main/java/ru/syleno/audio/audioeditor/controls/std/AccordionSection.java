/*
 * Pairs one accordion header with the content view it opens; the content is accepted as a
 * LinearLayout but stored as a View.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.view.View;
import android.widget.LinearLayout;

final class AccordionSection
{
    public AccordionHeader header;
    public View content;

    public AccordionSection(AccordionHeader header, LinearLayout content)
    {
        this.content = content;
        this.header = header;
    }

}
