/*
 * On click asks the converter to stop. When a follow-up is given, it waits until the converter
 * leaves STOPPING and then runs the follow-up; in every case it ends by refreshing the current
 * workspace.
 */
package app.audio;

import android.view.View;

import processing.Converter;
import processing.ProcessState;

final class StopClickListener implements View.OnClickListener {
    final WorkspaceManager context;
    final Converter converter;
    final Runnable next;

    StopClickListener(WorkspaceManager context, Converter converter, Runnable next) {
        this.context = context;
        this.converter = converter;
        this.next = next;
    }

    @Override
    public final void onClick(View view) {
        this.converter.stop();
        if (this.next != null) {
            // Polls every 300 ms and ends only once another thread moves the state past STOPPING;
            // an interrupt is printed and polling continues.
            while (converter.getState() == ProcessState.STOPPING) {
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            this.next.run();
        }

        this.context.refreshCurrentWorkspace();

    }
}
