package app.mapentity;

import com.taltavik.platform.ArrayList;

/**
 * A stack of event type ids kept in a static list; initHistory must run before push, popLast or
 * peekLast.
 */
public class EventHistory {
    public static int lastPopped = 0;
    public static ArrayList history = null;

    public static void initHistory() {
        history = new ArrayList();
        lastPopped = 0;
    }
    /**
     * Does nothing before initHistory has run.
     */
    public  static  void clearHistory(){
        if(history!=null)
            history.clear();

    }
    public static  int peekLast(){
        return (Integer) history.get(history.size()-1);
    }
    /**
     * Unlike initHistory, this leaves lastPopped unchanged.
     */
    public static void resetHistory() {
        history = new ArrayList();
    }

    /**
     * this function returns the EventType Last Added to History
     * @return returns 508 as no Event while there is no more to be removed
     */
    public static int popLast() {
        if (history.size() <= 0)  return 508;

        Integer t = (Integer) history.get(history.size() - 1);
        history.remove(t);
        // Remembered so that a later push whose previousEvent equals it is ignored.
        lastPopped = t;
        return t;
    }

    /**
     * this will add the supplied type of event
     * @param type event type
     * @param previousEvent nothing is added when it equals the type
     *                      or the last popped event
     */
    public static void push(int type, int previousEvent) {

        // Types 500, 506, 524 and 525 are never recorded.
        if(type==500 ||type==506||type==524||
                type==525 || previousEvent==type || lastPopped == previousEvent) return;

        if (history.contains(type)) {
            // already recorded: drop the entries after it
            int index = history.indexOf(type);
            for (int i = history.size() - 1; i > index; i--) {
                history.removeAt(i);
            }

        } else {
            history.add(type);
        }
    }
}
