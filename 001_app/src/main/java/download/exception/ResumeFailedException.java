/*
 * Wraps a ResumeFailReason: the message embeds its string form, and the reason itself is kept.
 */
package download.exception;

import app.download.ResumeFailReason;

import java.io.IOException;

public class ResumeFailedException extends IOException {
    private final ResumeFailReason failureReason;

    public ResumeFailedException(ResumeFailReason reason) {
        super("Resume failed because of " + reason);
        this.failureReason = reason;
    }
}
