/*
 * Captures the view, input box and callback of one input box; running it posts a DismissCallback
 * through AppUtils.post, and that callback dismisses the box when it runs.
 */
package app.rating;

import util.AppUtils;

class DismissRunner
    implements Runnable
{
    public void run()
    {
        AppUtils.post(new DismissCallback(this));
    }

    final FeedbackView runner;
    final app.rating.FeedbackView.InputBox inputBox;
    final app.rating.FeedbackView.FeedbackCallback callback;

    DismissRunner(FeedbackView feedbackview, app.rating.FeedbackView.InputBox inputbox, app.rating.FeedbackView.FeedbackCallback feedbackcallback)
    {
        runner = feedbackview;
        inputBox = inputbox;
        callback = feedbackcallback;
        
    }
}
