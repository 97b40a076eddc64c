/*
 * Shows an overlay offering a yearly subscription purchase through the application's billing
 * client, with a rounded banner and a cancel button. The verified state is read once when the view
 * is created; dismiss compares it with the current state and, if the device became verified in
 * between, starts MainActivity before removing this fragment. Tapping cancel or the area outside
 * the dialog body both dismiss it.
 */
package com.fennolor.art.studio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import com.android.billingclient.api.BillingFlowParams;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.social.data.AppPreferences;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class BuyPremiumDialogFragment extends Fragment {

    /**
     * Captured in onCreateView, so dismiss depends on onCreateView having run first.
     */
    private FragmentActivity activity;
    /**
     * Verified state at view creation, which dismiss compares against to detect a purchase made
     * while the fragment was shown.
     */
    private boolean premium;
    private MainApplication application;

    public static BuyPremiumDialogFragment newInstance() {
        BuyPremiumDialogFragment fragment = new BuyPremiumDialogFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_premium_dialog, container, false);
        activity = getActivity();
        application = (MainApplication) activity.getApplication();
        premium = AppPreferences.isDeviceVerified(activity);

        // Without a billing client the purchase button keeps no click handler and its layout
        // label, while the rest of the view still works.
        if (application.billingClient == null) {
            Toast.makeText(activity, "Cannot connect to Google Play Billing. Please try again!",
                    Toast.LENGTH_LONG).show();

        } else {

            Button button1 = (Button) view.findViewById(R.id.btn_buy_premium_dialog_yearly);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launches the "remove_ad_yearly_pay" subscription flow; no purchase result is
                    // handled inside this fragment.
                    BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                            .setSku("remove_ad_yearly_pay")
                            .setType("subs");

                    application.billingClient.launchBillingFlow(activity, flowParams.build());
                }
            });
            // The button label is replaced by the application's adUnitId string only when that
            // string is non-empty.
            if (!TextUtils.isEmpty(application.adUnitId)) {
                button1.setText(application.adUnitId);
            }
        }

        view.findViewById(R.id.btn_buy_premium_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Root-view clicks dismiss, so the area around the dialog body acts as a close target.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Swallows clicks on the dialog body so they do not reach the dismissing root view
        view.findViewById(R.id.ll_buy_premium_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TextView textView = (TextView) view.findViewById(R.id.txt_buy_premium_dialog_title);
        MediaUtils.applyCustomFont(getActivity(), textView);

        // Only the top corners of the banner are rounded, using the list item radius and zero
        // margin.
        int radius = (int) getResources().getDimension(R.dimen.radius_item_main_list);
        ImageView imageView = (ImageView) view.findViewById(R.id.imv_buy_premium_dialog_banner);
        RequestCreator requestCreator = Picasso.with(getActivity()).load(R.drawable.buy_premium_bg);
        requestCreator.transform(new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.TOP));
        requestCreator.fit().centerCrop();
        requestCreator.into(imageView);

        return view;
    }

    /**
     * Always returns true. CLEAR_TOP brings an existing MainActivity to the front and drops
     * activities above it; commitAllowingStateLoss keeps removal from throwing after state has
     * been saved.
     */
    public boolean dismiss() {
        if (!premium) {
            if (AppPreferences.isDeviceVerified(activity)) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

        return true;
    }
}
