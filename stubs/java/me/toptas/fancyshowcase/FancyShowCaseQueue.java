// Replacement for the FancyShowCaseView library's queue, which no reachable registry serves: it
// shows its views one at a time, the next one when the current one is tapped away.
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

public class FancyShowCaseQueue {
    private final Queue<FancyShowCaseView> views = new LinkedList<>();

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        views.add(view);
        return this;
    }

    public void show() {
        FancyShowCaseView next = views.poll();
        if (next == null) {
            return;
        }
        next.setOnDismiss(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
        next.show();
    }
}
