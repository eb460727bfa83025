/*
 * Stand-in for the FiveStarsDialog rating library (not served by the package registries): it
 * counts the app's starts and, once they reach the given number, asks for a rating of one to
 * five stars. A rating below the upper bound goes to the negative review listener (an email to the
 * given address when none is set); a higher one to the review listener and the store page.
 */
package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class FiveStarsDialog {
    private static final String PREFS = "fivestars";
    private final Context context;
    private final String supportEmail;
    private String rateText = "";
    private String title = "";
    private int upperBound = 4;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /** The dialog here has one step only, so forcing the store step changes nothing. */
    public FiveStarsDialog setForceMode(boolean forceMode) {
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        this.negativeReviewListener = listener;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener listener) {
        this.reviewListener = listener;
        return this;
    }

    /** Counts this start; shows the dialog from the given count on, until the user has rated. */
    public void showAfter(int numberOfAccess) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("disabled", false)) return;
        int count = prefs.getInt("numOfAccess", 0) + 1;
        prefs.edit().putInt("numOfAccess", count).apply();
        if (count >= numberOfAccess) show(prefs);
    }

    private void show(SharedPreferences prefs) {
        TextView text = new TextView(context);
        text.setText(rateText);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton("OK", (dialog, which) -> {
                    prefs.edit().putBoolean("disabled", true).apply();
                    rated((int) ratingBar.getRating());
                })
                .setNegativeButton("Not now", null)
                .show();
    }

    private void rated(int stars) {
        if (stars < upperBound) {
            if (negativeReviewListener != null) {
                negativeReviewListener.onNegativeReview(stars);
            } else {
                context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail)));
            }
        } else {
            if (reviewListener != null) reviewListener.onReview(stars);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        }
    }
}
