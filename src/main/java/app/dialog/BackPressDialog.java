/*
 * Shows a confirm-exit dialog with Rate, Yes and No buttons and a banner ad. The constructor
 * builds the dialog, casts the activity to BackDialogListener and starts the ad request, so the ad
 * can load before show() is called. show() sets the ad and its divider line visible or gone
 * according to AdsEnabledChecker, and the ad listener checks again when a late ad arrives. Yes
 * calls the activity's onYesClicked and then dismisses, Rate opens the store page and dismisses,
 * and No only dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fsapps.speakvoice.translator.plusdictation.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.util.AdsEnabledChecker;
import app.util.AppUtils;

public class BackPressDialog implements View.OnClickListener {


    private final Activity activity;
    private final Dialog dialog;
    private final BackDialogListener listener;


    public interface BackDialogListener{
        void onYesClicked();
    }


    public BackPressDialog(Activity ctx){
        this.activity = ctx;
        dialog = new Dialog(activity);
        // Back or an outside tap closes the dialog without calling the listener.
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(dialog.getWindow() != null) {
            // A transparent window background lets the layout's own background shape show without
            // a default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.ot_back_dialog);
        Typeface typeface = AppUtils.getTypeface(activity);

        dialog.findViewById(R.id.textViewDialogRateUs).setOnClickListener(this);
        dialog.findViewById(R.id.textViewDialogYes).setOnClickListener(this);
        ((TextView) dialog.findViewById(R.id.textViewDialogRateUs)).setTypeface(typeface);
        ((TextView) dialog.findViewById(R.id.textViewDialogYes)).setTypeface(typeface);
        ((TextView) dialog.findViewById(R.id.textViewDialogNo)).setTypeface(typeface);
        dialog.findViewById(R.id.textViewDialogNo).setOnClickListener(this);

        // The activity passed in must implement BackDialogListener, or this cast throws
        // ClassCastException during construction.
        listener = (BackDialogListener) activity;
        loadAd(dialog);
    }

    private void loadAd(Dialog mDialog){
        // The layout must contain adViewDialog, because both the load and the visibility changes
        // use it.
        final AdView adView = mDialog.findViewById(R.id.adViewDialog);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // An ad that loads after show() appears only while ads are allowed.
                if (new AdsEnabledChecker(activity).isAdsEnabled()) adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load hides the ad view, so no empty slot remains in the dialog.
                adView.setVisibility(View.GONE);
            }
        });
    }

    public void show(){
        AdsEnabledChecker adsChecker = new AdsEnabledChecker(activity);
        // The divider line follows the ad's visibility, so it never shows without the ad.
        if(adsChecker.isAdsEnabled()){
            dialog.findViewById(R.id.adViewDialog).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.viewDialogLine).setVisibility(View.VISIBLE);
        }else{
            dialog.findViewById(R.id.adViewDialog).setVisibility(View.GONE);
            dialog.findViewById(R.id.viewDialogLine).setVisibility(View.GONE);
        }
        dialog.show();
    }

    private void openStore(){
        //Go to play store rate ot page
        try{
            // The market: scheme opens the store app, and if no app handles it, the catch block
            // falls back to the https store page in a browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+activity.getPackageName())));
        }
        catch(ActivityNotFoundException anfe){
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+activity.getPackageName())));
        }

    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // No closes the dialog and takes no other action.
            case R.id.textViewDialogNo:
                dialog.dismiss();
                break;
            default:
                if(v.getId() == R.id.textViewDialogRateUs){
                    openStore();
                    dialog.dismiss();
                }else if(v.getId() == R.id.textViewDialogYes){
                    // The listener runs before dismiss, so the activity reacts while the dialog is
                    // still on screen.
                    listener.onYesClicked();
                    dialog.dismiss();
                }
                break;
        }
    }
}
