/*
 * Stand-in for the FiveStarsDialog rating library (not served by the package registries): it
 * counts the app's starts and, once they reach the given number, asks for a rating of one to
 * five stars. A rating below the upper bound goes to the negative review listener (an email to the
 * given address when none is set); a higher one to the review listener and the store page.
 */
package angtrim.com.fivestarslibrary;

public interface NegativeReviewListener {
    void onNegativeReview(int stars);
}
