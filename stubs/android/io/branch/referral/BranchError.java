/* Stand-in for Branch's BranchError (a plain stand-in; the service is not rebuilt). */
package io.branch.referral;

/**
 * This stub has no error code, unlike Branch's BranchError, which has getErrorCode.
 */
public class BranchError {
    private final String message;

    BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
