/*
 * Runnable that closes the stored runner's input box through FeedbackView.dismissBoxFrom, passing
 * its view, box and callback with flag false.
 */
package app.rating;

public class DismissCallback implements Runnable
{

    public void run()
    {
        DismissRunner runner = this.runner;
        FeedbackView.dismissBoxFrom(runner.runner, runner.inputBox, false, runner.callback);
    }

    DismissCallback(DismissRunner dismissrunner)
    {
        runner = dismissrunner;
        
    }

    final DismissRunner runner;
}
