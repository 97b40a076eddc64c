/*
 * Full-screen purchase page offering yearly and monthly subscriptions through the application's
 * billing client, plus a close icon. It records the verified state when the view is created and,
 * on close, starts MainActivity only if the device became verified meanwhile, then removes itself.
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
import android.widget.TextView;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import com.android.billingclient.api.BillingFlowParams;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.social.data.AppPreferences;

public class BuyPremiumFragment extends Fragment {

    /**
     * Set in onCreateView; close relies on it, so it must not run before the view exists.
     */
    private FragmentActivity activity;
    private boolean premium;
    private MainApplication application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_premium, container, false);
        activity = getActivity();
        application = (MainApplication) activity.getApplication();
        premium = AppPreferences.isDeviceVerified(activity);

        // Without a billing client neither purchase button gets a handler or a label change.
        if (application.billingClient == null) {
            Toast.makeText(activity, "Cannot connect to Google Play Billing. Please try again!",
                    Toast.LENGTH_LONG).show();

        } else {

            // The yearly button launches "remove_ad_yearly_pay"; its label comes from adUnitId
            // when that is non-empty.
            Button button2 = (Button) view.findViewById(R.id.btn_buy_premium_yearly);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                            .setSku("remove_ad_yearly_pay")
                            .setType("subs");

                    application.billingClient.launchBillingFlow(activity, flowParams.build());
                }
            });
            if (!TextUtils.isEmpty(application.adUnitId)) {
                button2.setText(application.adUnitId);
            }

            // The monthly button launches "remove_ad_monthly"; its label comes from licenseKey
            // when that is non-empty.
            Button button1 = (Button) view.findViewById(R.id.btn_buy_premium_monthly);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                            .setSku("remove_ad_monthly")
                            .setType("subs");

                    application.billingClient.launchBillingFlow(activity, flowParams.build());
                }
            });
            if (!TextUtils.isEmpty(application.licenseKey)) {
                button1.setText(application.licenseKey);
            }
        }

        TextView textView = (TextView) view.findViewById(R.id.txt_fragment_buy_premium_title);
        MediaUtils.applyCustomFont(getActivity(), textView);

        view.findViewById(R.id.imv_buy_premium_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The description resource is used as a format string with the main_title string as its
        // argument.
        TextView descriptionText = (TextView) view.findViewById(R.id.txt_buy_premium_description);
        descriptionText.setText(String.format(getString(R.string.buy_premium_description),
                getString(R.string.main_title)));

        return view;
    }

    /**
     * Always returns true; commitAllowingStateLoss lets the removal go through even after state
     * has been saved.
     */
    public boolean close() {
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
